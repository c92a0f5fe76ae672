/*
 * Runs a drag-and-drop exercise: choice images start scattered and tilted below a fixed word
 * image, and the player drags them into four slots on the word's row. One shared ClickListener
 * handles every choice. touchDown locks input and lifts the piece, touchDragged moves it, and
 * touchUp either snaps it into a slot or sends it back. The bank array and each Choice's index
 * record slot occupancy from both sides and must stay in step. After each drop, check() recomputes
 * the right flag, which is true only when every choice sits in the slot equal to its position in
 * choiceNames.
 */
package com.elrotro.g523;

import cn.ayogame.utils.BaseImage;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.utils.RandomUtil;

/**
 * 练习1，拖拽题
 */
public class Exercise1 extends Exercise {
    private static final float wordX = 293, wordY = 360;// 单词图片固定位置
    private BaseImage bg, word;
    /**
     * bank[slot] holds the choice in that slot, or null; whenever a choice's index is not -1, bank
     * at that index points back to it.
     */
    private Choice[] choices, bank;
    private BaseImage imgL, imgR;
    private ClickListener listener;
    // 选择题的初始位置
    private Vector2[] initVec = {
            new Vector2(354, 112),
            new Vector2(578, 134),
            new Vector2(827, 108),
            new Vector2(1055, 130)};
    // 选择题正常位置
    private Vector2[] distVec = {
            new Vector2(532, wordY),
            new Vector2(718, wordY),
            new Vector2(904, wordY),
            new Vector2(1090, wordY)};
    // 随机工具类
    private RandomUtil<Integer> util = new RandomUtil<Integer>(new Integer[]{0, 1, 2, 3});
    private TextureAtlas atlas;
    private String[] choiceNames;// 选项资源的名称
    private String wordName;// 单词图片的名称

    public Exercise1(TextureAtlas atlas, String wordName, String[] choiceNames, String wrongId) {
        this.atlas = atlas;
        this.choiceNames = choiceNames;
        this.wordName = wordName;
        setWrongId(wrongId);
        initListener(); // 拖拽监听器
        bg = new BaseImage("ch10/g523/img/bg.png");
        addActor(bg);
        word = new BaseImage(atlas.findRegion(wordName));
        word.setPosition(wordX, wordY);
        addActor(word);
        initChoice(); // 初始化选项题
        bank = new Choice[4];
    }

    /**
     * 初始化选择题
     */
    private void initChoice() {
        choices = new Choice[choiceNames.length];
        for (int i = 0; i < choiceNames.length; i++) {
            choices[i] = new Choice(atlas.findRegion(choiceNames[i]));
            choices[i].setRightIndex(i);
            // The start point is drawn through util from the four scatter points; the same Vector2
            // stays as the choice's home for every later return animation.
            Vector2 vec = initVec[util.getListRandom()];
            choices[i].setPosition(vec.x, vec.y, Align.center);
            choices[i].setOrigin(Align.center);
            // The tilt, between -30 and 30 degrees, is also saved in rot so that a returning
            // choice turns back to it, since touchDown straightens it to 0.
            float rot = MathUtils.random(-30, 30);
            choices[i].setRotation(rot);
            choices[i].setRot(rot);
            choices[i].setInitVec(vec);
            choices[i].addListener(listener);
            addActor(choices[i]);
        }
    }

    /**
     * 选项题监听器
     */
    private void initListener() {
        listener = new ClickListener() {
            Vector2 initVec = new Vector2(); // 用于拖拽处理

            // 按下
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                boolean result = false;
                // Only the first pointer (0, or a mouse) starts a drag; returning true routes the
                // following drag and up events to this listener, and other fingers are ignored.
                if (event.getPointer() <= 0) { // 处理多点触控
                    getSound().play("pickUp", false); // 拾起声音
                    // Input on all choices and on the ensure actor stays off until a drop
                    // animation's closing Runnable turns it back on.
                    Exercise1.this.setTouchable(false);
                    Choice c = (Choice) event.getListenerActor();
                    // The spoken clip is keyed by the correct slot, so rightIndex 2 plays wordName
                    // + "3".
                    getSound().play(wordName + (c.getRightIndex() + 1), false); // 选项声音
                    c.toFront();
                    c.addAction(Actions.rotateTo(0, 0.2f));
                    // Stores the grab point in the choice's own coordinates, so the same spot
                    // stays under the finger while dragging.
                    initVec.set(x, y);
                    result = true;
                }
                return result;
            }

            // 拖拽
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                Actor actor = event.getListenerActor();
                Vector2 v = actor.localToParentCoordinates(new Vector2(x, y));
                // The new bottom-left is the touch in parent coordinates minus the grab offset:
                // grabbed at (20, 30) with the finger at (600, 400), the choice moves to (580,
                // 370).
                actor.setPosition(v.x - initVec.x, v.y - initVec.y);
            }

            // 松手
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                final Choice c = (Choice) event.getListenerActor();
                // The drop is judged by the bottom-centre point, which is also the point placed on
                // distVec when the choice snaps into a slot.
                Vector2 v = new Vector2(c.getX(Align.bottom), c.getY(Align.bottom));
                int index;
                // A drop counts only if that point is within 40 of the word row at y 360.
                if (Math.abs(v.y - wordY) < 40) { // 判断选项是否在单词一行
                    index = -1;
                    for (int i = 0; i < 4; i++) {
                        // Slot centres are 186 apart, so 93 is half the spacing and the columns do
                        // not overlap; for example, a bottom x of 620 is 88 from 532 and lands in
                        // slot 0.
                        if (Math.abs(v.x - distVec[i].x) < 93) { // 列的判断
                            index = i;
                            break;
                        }
                    }
                } else {
                    index = -1;
                }
                if (index == -1) { // index=-1表示松手位置不在单词一行或不在某一列，就是没有完成有效拖拽
                    if (c.getIndex() != -1) { // index!=-1表示之前放在正常位置
                        bank[c.getIndex()] = null; // 当前从正常位置删除
                        c.setIndex(-1); // 标记为没有在正常位置
                    }
                    // Clearing actions first stops the rotate-to-0 begun in touchDown from
                    // competing with the rotation back to rot.
                    Vector2 v1 = new Vector2(c.getX(Align.center), c.getY(Align.center));
                    // Return time grows with distance at 2000 units per second, so a choice 500
                    // away takes 0.25 s.
                    float duration = v1.dst(c.getInitVec()) / 2000f;
                    // 移动到初始位置并且回旋
                    c.clearActions();
                    c.addAction(Actions.sequence(Actions.parallel(Actions.moveToAligned(c.getInitVec().x,
                            c.getInitVec().y, Align.center, duration), Actions.rotateTo(c.getRot(), duration)),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    getSound().play("implant", false);// 放置声音
                                    // On a miss, the right flag and input are updated only once
                                    // the choice is home again.
                                    setRight(check());
                                    setTouchable(true);
                                }
                            })));
                } else if (bank[index] != null && bank[index] != c) { // 之前有选项占据当前栏且不为自己
                    // The displaced choice goes home at the same speed but with no Runnable, so
                    // input comes back through the dropped choice's own animation.
                    Choice ch = bank[index];
                    ch.setIndex(-1);
                    Vector2 v1 = new Vector2(ch.getX(Align.center), ch.getY(Align.center));
                    float duration = v1.dst(ch.getInitVec()) / 2000f;
                    // 占据栏的选项回到初始位置
                    ch.addAction(Actions.sequence(Actions.parallel(Actions.moveToAligned(ch.getInitVec().x,
                            ch.getInitVec().y, Align.center, duration), Actions.rotateTo(ch.getRot(), duration))));
                    // If the dropped choice came from another slot, that slot is freed, so the two
                    // choices do not trade places and the old slot is left empty.
                    if (c.getIndex() != -1) {
                        bank[c.getIndex()] = null;// 当前选项移除
                    }
                    // 去占据当前栏
                    bank[index] = c;
                    c.setIndex(index);
                    // The right flag is set at once from the new occupancy, before the 0.1 s snap
                    // finishes.
                    setRight(check());
                    c.addAction(Actions.sequence(
                            Actions.moveToAligned(distVec[index].x, distVec[index].y, Align.bottom, 0.1f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    getSound().play("implant", false);
                                    setTouchable(true);
                                }
                            })));
                } else { // 当前栏没有其他选项占用
                    // This branch also covers dropping a choice back onto its own slot: the slot
                    // is cleared and then taken again by the same choice.
                    if (c.getIndex() != -1) { // 当前位置置空
                        bank[c.getIndex()] = null;
                    }
                    // 占据当前栏
                    bank[index] = c;
                    c.setIndex(index);
                    setRight(check());
                    // 移动到其所在位置
                    c.addAction(Actions.sequence(
                            Actions.moveToAligned(distVec[index].x, distVec[index].y, Align.bottom, 0.1f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    getSound().play("implant", false);
                                    setTouchable(true);
                                }
                            })));
                }
            }
        };
    }

    // 初始化界面状态
    @Override
    public void reset() {
        // Choices are rebuilt rather than moved, so each gets a new start point and tilt; bank is
        // then emptied, which drops its references to the removed choices.
        for (Choice c : choices) {
            c.remove();
        }
        initChoice();
        for (int i = 0; i < bank.length; i++) {
            bank[i] = null;
        }
    }

    /**
     * Any choice whose slot differs from its rightIndex, including one at -1, makes this false;
     * with no choices the result is true.
     */
    private boolean check() {
        for (int i = 0; i < choices.length; i++) {
            if (choices[i].getIndex() != choices[i].getRightIndex()) { // 存在一个选项没有在正确位置就不算完成
                return false;
            }
        }
        return true;
    }

    @Override
    public void setTouchable(boolean touchable) {
        // Extends the base toggle, which affects only the stage's ensure actor, to every choice.
        super.setTouchable(touchable);
        for (Choice c : choices) {
            c.setTouchable(touchable ? Touchable.enabled : Touchable.disabled);
        }
    }

    // 选择题内部类
    private class Choice extends BaseImage {
        /**
         * -1 means the choice is in no slot; otherwise it is the slot 0 to 3 that bank points back
         * from.
         */
        int index = -1; // 选项当前栏的位置
        Vector2 initVec; // 初始位置
        int rightIndex; // 其正确位置
        float rot; // 其初始旋转角度

        public Choice(TextureRegion textureRegion) {
            super(textureRegion);
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public Vector2 getInitVec() {
            return initVec;
        }

        public void setInitVec(Vector2 initVec) {
            this.initVec = initVec;
        }

        public float getRot() {
            return rot;
        }

        public void setRot(float rot) {
            this.rot = rot;
        }

        public int getRightIndex() {
            return rightIndex;
        }

        public void setRightIndex(int rightIndex) {
            this.rightIndex = rightIndex;
        }
    }
}
