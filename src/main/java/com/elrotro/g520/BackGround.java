/*
 * Lays a row of images side by side from left to right to form one wide scrolling strip, and each
 * frame hides the images that lie wholly outside the stage. Both constructors place each new image
 * at the group's current width, then grow the group to end at that image's right edge and to the
 * tallest height so far. act runs the normal actions first and then refreshVisible, which finds
 * each image's stage x through getActorStageX. The group must be on a stage before act runs.
 */
package com.elrotro.g520;

import cn.ayogame.utils.BaseGroup;
import cn.ayogame.utils.BaseImage;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

/** 快速更新背景
 *
 */

class BackGround extends BaseGroup {
    private BaseImage[] imgs;

    /** 从atlas
     * @param atlas 图集
     * @param imgName 贴图名字 */
    BackGround(TextureAtlas atlas, String[] imgName) {
        imgs = new BaseImage[imgName.length];

        for (int i = 0; i < imgs.length; i++) {
            BaseImage img = new BaseImage(atlas.findRegion(imgName[i]));
            // Placing at getWidth() before resizing puts the first image at x 0 and each later one
            // at the previous right edge; widths 800 and 900 give x 0 and 800 and a group width of
            // 1700.
            img.setPosition(getWidth(), 0);
            addActor(img);

            setSize(img.getX(Align.right), Math.max(img.getHeight(), getHeight()));
            imgs[i] = img;
        }
    }

    /** 从png
     * @param imgPaths 贴图路径 */
    BackGround(String[] imgPaths) {
        imgs = new BaseImage[imgPaths.length];

        for (int i = 0; i < imgs.length; i++) {
            BaseImage img = new BaseImage(imgPaths[i]);
            img.setPosition(getWidth(), 0);
            addActor(img);

            setSize(img.getX(Align.right), Math.max(img.getHeight(), getHeight()));
            imgs[i] = img;
        }
    }

    private float getActorStageX(Actor target) {
        float targetStageX;

        Actor parent = target.getParent();
        targetStageX = target.getX();

        // Sums only x offsets, ignoring scale and rotation, and stops at this stage's root, so the
        // target must sit somewhere under that root.
        while (parent != getStage().getRoot()) {
            targetStageX += parent.getX();
            parent = parent.getParent();
        }

        return targetStageX;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        refreshVisible();
    }

    private void refreshVisible() {
        for (BaseImage img : imgs) {
            float x = getActorStageX(img);

            // An image stays visible while any part overlaps 0 to stage width; at x -900 with
            // width 900 the right edge is exactly 0, which is not below 0, so it is still shown.
            if (x > getStage().getWidth() || img.getWidth() + x < 0)
                img.setVisible(false);
            else
                img.setVisible(true);

        }
    }
}
