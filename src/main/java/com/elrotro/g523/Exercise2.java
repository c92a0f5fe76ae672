/*
 * Runs a line-matching exercise: a top row of picture cards and a bottom row of numbered cards,
 * each spread over four columns chosen through util, are joined by dragging from a card to a card
 * in the other row. A shared listener draws a temporary line during the drag. On release over a
 * column of the opposite row, it drops any existing links of both cards and adds a new line. Each
 * link is stored on both cards together with the one line actor they share. check() sets the right
 * flag only when every top card is linked to the bottom card with the same index.
 */
package com.elrotro.g523;

import cn.ayogame.utils.BaseGroup;
import cn.ayogame.utils.BaseImage;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.elrotro.utils.RandomUtil;

/**
 * 第二个练习类，连线题
 */
public class Exercise2 extends Exercise {
    // 选项位置Y坐标
    private static final float aboveY = 392, belowY = 35;
    /**
     * A column starts at x = startX + marginX * column, so column 2 starts at 743; each card is
     * width by height, which leaves a 57-unit gap between columns.
     */
    private static final float startX = 213, marginX = 265, width = 208, height = 217; // 选项坐标几何参数
    private BaseImage bg, line;
    private Item[] itemBelow, itemAbove;
    private ClickListener listener;
    private String wordName;

    public Exercise2(TextureAtlas atlas, String wordName, String[] regionName, String wrongId) {
        this.wordName = wordName;
        setWrongId(wrongId);
        initListener();
        bg = new BaseImage("ch10/g523/img/game2/bg1.png");
        addActor(bg);
        // A 1x8 image is stretched to the drag length. Alpha 0 hides it until a drag starts, the
        // left origin makes it rotate about its start point, and linear filtering smooths its
        // rotated edges. It takes no touches, or the hidden line would swallow a grab along it.
        line = new BaseImage(1, 8);
        line.setColor(0, 0, 0, 0);
        line.setTouchable(Touchable.disabled);
        line.setOrigin(Align.left);
        ((TextureRegionDrawable) line.getDrawable()).getRegion().getTexture()
                .setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        addActor(line);
        itemBelow = new Item[4];
        itemAbove = new Item[4];
        // Each card's column comes from this util; index is the card's identity within its row,
        // and rightIndex holds the column it was placed in.
        RandomUtil<Integer> util = new RandomUtil<Integer>(new Integer[]{0, 1, 2, 3});
        int i;
        for (i = 0; i < regionName.length; i++) {
            // Swaps the file name for each card, so i = 2 loads the ui3 image.
            itemBelow[i] = new Item("ch10/g523/img/game2/ui1.png".replace("ui1", "ui" + (i + 1)));
            int index = util.getListRandom();
            itemBelow[i].setPosition(startX + marginX * index, belowY);
            itemBelow[i].setIndex(i);
            itemBelow[i].setRightIndex(index);
            itemBelow[i].addListener(listener);
            itemBelow[i].setAbove(false);
            addActor(itemBelow[i]);
        }
        for (i = 0; i < regionName.length; i++) {
            itemAbove[i] = new Item("ch10/g523/img/game2/bank1.png");
            BaseImage img = new BaseImage(atlas.findRegion(regionName[i]));
            ((TextureRegionDrawable) img.getDrawable()).getRegion().getTexture()
                    .setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            img.setOrigin(Align.bottom);
            img.setScale(0.56f);
            // The picture is scaled to 0.56 about its bottom and stands on a point 37% up the
            // card, centred across it.
            img.setPosition(itemAbove[i].getWidth() / 2f, itemAbove[i].getHeight() * 0.37f,
                    Align.bottom);
            img.setTouchable(Touchable.disabled);
            itemAbove[i].addActor(img);
            int index = util.getListRandom();
            itemAbove[i].setPosition(startX + marginX * index, aboveY);
            itemAbove[i].setIndex(i);
            itemAbove[i].setAbove(true);
            itemAbove[i].setRightIndex(index);
            itemAbove[i].addListener(listener);
            addActor(itemAbove[i]);
        }
    }

    /**
     * 从一个点到另一个点画线
     */
    private void drawLine(Vector2 origin, Vector2 dist) {
        // Brought to the front so the drag line draws over the cards. Width sets the length and
        // rotation the direction: from (100, 100) to (200, 200) gives a length of about 141.4 and
        // 45 degrees, since the angle from (1, 0) works out as atan2 of the vector's y and x.
        line.toFront();
        line.setPosition(origin.x, origin.y, Align.left);
        float distance = origin.dst(dist);
        line.setWidth(distance);
        float rotate = new Vector2(1, 0).angle(new Vector2(dist.x - origin.x, dist.y - origin.y));
        line.setRotation(rotate);
        line.setColor(0, 0, 0, 0.8f);
    }

    /**
     * 从一个点到另一个点画线
     */
    private BaseImage drawLinkLine(Vector2 origin, Vector2 dist) {
        // Builds a separate, lasting line for one link and adds it to this group; the caller
        // stores it on both linked cards so that either one can remove it.
        BaseImage l = new BaseImage(1, 8);
        l.setOrigin(Align.left);
        l.setPosition(origin.x, origin.y, Align.left);
        float distance = origin.dst(dist);
        l.setWidth(distance);
        float rotate = new Vector2(1, 0).angle(new Vector2(dist.x - origin.x, dist.y - origin.y));
        l.setRotation(rotate);
        l.setColor(0, 0, 0, 0.8f);
        ((TextureRegionDrawable) l.getDrawable()).getRegion().getTexture()
                .setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        addActor(l);
        return l;
    }


    private void initListener() {
        listener = new ClickListener() {
            Vector2 origin = new Vector2();

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                boolean result = false;
                // Only the first pointer starts a drag, and returning true routes the following
                // drag and up events here.
                if (event.getPointer() <= 0) { // 多点触控
                    setTouchable(false);
                    Item item = (Item) event.getListenerActor();
                    getSound().play(wordName + (item.getIndex() + 1), false); // 拖拽选项声音
                    // The drag start is kept in stage coordinates, the same space touchDragged and
                    // touchUp use.
                    Vector2 v = item.localToStageCoordinates(new Vector2(x, y));
                    origin.set(v);
                    getSound().play("pickUp", false); // 拾起
                    // Grabbing a linked card first undoes its link on both sides; line and link
                    // are set and cleared together throughout this class, so a line implies a
                    // linked card.
                    if (item.getLine() != null) { // 选项有连线时，移除原来的连线
                        item.getLine().remove();
                        Item linked = item.getLink();
                        linked.setLine(null);
                        linked.setLink(null);
                        item.setLink(null);
                        item.setLine(null);
                    }
                    result = true;
                }
                return result;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                Actor actor = event.getListenerActor();
                Vector2 v = actor.localToStageCoordinates(new Vector2(x, y));
                drawLine(origin, v);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                Item item = (Item) event.getListenerActor();
                Vector2 v = item.localToStageCoordinates(new Vector2(x, y));
                float startY; // 根据选项位置（是在上面还是下面）确定合法点击范围
                // A card can only be linked to the opposite row, so the hit box's lower edge comes
                // from the other row's y.
                if (item.isAbove()) {
                    startY = belowY;
                } else {
                    startY = aboveY;
                }

                line.setColor(0, 0, 0, 0);// 隐藏拖拽中的线条

                // 判断是否合法放置选项
                int index = (int) ((v.x - startX) / marginX);
                // The column is the offset from startX divided by marginX and cut to an int. The
                // checks reject a drop left of the first column (where cutting toward zero would
                // still give 0), past column 3, inside the 57-unit gap, or outside the row's
                // height. For example, a drop at (760, 100) from a top card gives column 2,
                // remainder 17, and y inside 35 to 252, so it hits.
                if (v.x < startX || index >= 4 || (v.x - startX) % marginX >= width || v.y <= startY || v.y >= (startY + height)) {
                    setRight(check());
                    setTouchable(true);
                } else {
                    // Finds the card of the opposite row that sits in the hit column by matching
                    // its rightIndex.
                    int jIndex = -1; // 放置位置上的选项序号
                    for (int i = 0; i < 4; i++) {
                        Item in;
                        if (item.isAbove()) {
                            in = itemBelow[i];
                        } else {
                            in = itemAbove[i];
                        }
                        if (in.getRightIndex() == index) {
                            jIndex = i;
                            break;
                        }
                    }
                    Item in;
                    if (item.isAbove()) {
                        in = itemBelow[jIndex];
                    } else {
                        in = itemAbove[jIndex];
                    }
                    // A target that is already linked loses that link, so each card holds at most
                    // one link.
                    if (in.getLink() != null) { // 若当前位置有连线 则移除
                        BaseImage oldLine = in.getLine();
                        Item linked = in.getLink();
                        oldLine.remove();
                        linked.setLine(null);
                        in.setLine(null);
                        linked.setLink(null);
                        in.setLink(null);
                    }
                    // 绘制新连线
                    BaseImage line = drawLinkLine(new Vector2(item.getX() + item.getOffset().x, item.getY() + item.getOffset().y),
                            new Vector2(in.getX() + in.getOffset().x, in.getY() + in.getOffset().y));
                    // The new line runs between the two cards' offset anchors; both cards point to
                    // each other and share that line, which the unlink code in touchDown, touchUp
                    // and reset relies on.
                    in.setLink(item);
                    in.setLine(line);
                    item.setLink(in);
                    item.setLine(line);
                    setRight(check());
                    getSound().play("implant", false); // 连线完成声音
                    setTouchable(true);
                }
            }
        };
    }

    // 重置界面
    @Override
    public void reset() {
        // Every link joins a top card to a bottom one, so walking itemAbove reaches every line;
        // the cards keep their columns and only the links are cleared.
        for (Item i : itemAbove) {
            if (i.getLine() != null) {
                i.getLine().remove();
                i.setLine(null);
                Item link = i.getLink();
                i.setLink(null);
                link.setLink(null);
                link.setLine(null);
            }
        }
    }

    // 设置可触控性
    @Override
    public void setTouchable(boolean touchable) {
        super.setTouchable(touchable);
        for (Item i : itemAbove) {
            i.setTouchable(touchable ? Touchable.enabled : Touchable.enabled);
        }
        for (Item i : itemBelow) {
            i.setTouchable(touchable ? Touchable.enabled : Touchable.enabled);
        }
    }

    /**
     * 检查是否完成并且全部连线
     */
    private boolean check() {
        // A top card with no link, or one linked to a bottom card with a different index, makes
        // this false.
        for (Item item : itemAbove) {
            Item link = item.getLink();
            if (link == null || item.getIndex() != link.getIndex()) {
                return false;
            }
        }
        return true;
    }

    // 连线选项类
    private class Item extends BaseGroup {
        boolean above;
        private int index;
        /**
         * This is the column 0 to 3 the card occupies, not a target; correctness is judged by
         * index.
         */
        private int rightIndex;
        private Item link;
        private BaseImage line;
        /**
         * Anchor point for link lines, relative to the card's bottom-left corner.
         */
        private Vector2 offset = new Vector2();

        public Item(String imgPath) {
            super(imgPath);
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getRightIndex() {
            return rightIndex;
        }

        public void setRightIndex(int rightIndex) {
            this.rightIndex = rightIndex;
        }

        public Item getLink() {
            return link;
        }

        public void setLink(Item link) {
            this.link = link;
        }

        public boolean isAbove() {
            return above;
        }

        public void setAbove(boolean above) {
            // Top cards anchor 17 above their bottom edge and bottom cards 17 below their top
            // edge, so lines run between the rows' facing edges; the anchor uses the card's size
            // at the time of this call.
            this.above = above;
            if (above) {
                offset.set(getWidth() / 2f, 17);
            } else {
                offset.set(getWidth() / 2f, getHeight() - 17);
            }
        }

        public BaseImage getLine() {
            return line;
        }

        public void setLine(BaseImage line) {
            this.line = line;
        }

        public Vector2 getOffset() {
            return offset;
        }
    }
}
