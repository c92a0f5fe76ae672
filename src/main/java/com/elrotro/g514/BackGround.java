/*
 * Builds a horizontal strip from atlas images placed edge to edge, and grows the group to the
 * strip's total width and its tallest height. After the stage scrolls the strip, refreshVisible
 * hides the images that lie outside the stage.
 */
package com.elrotro.g514;

import cn.ayogame.utils.BaseGroup;
import cn.ayogame.utils.BaseImage;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

class BackGround extends BaseGroup{

    BaseImage[] imgs;

    public BackGround(TextureAtlas atlas, String[] imgName) {

        imgs = new BaseImage[imgName.length];

        for (int i=0;i<imgs.length;i++) {

            BaseImage img = new BaseImage(atlas.findRegion(imgName[i]));

            // Each image starts at the group's current width, so with widths 100 and 150 the
            // second lands at x = 100 and the group grows to 250 wide.
            img.setPosition(getWidth(), 0);

            addActor(img);

            setSize(img.getX(Align.right), Math.max(img.getHeight(), getHeight()));

            imgs[i] = img;

        }

    }

    /**
     * Adds the x of the actor and of each ancestor below the stage root, so the group must already
     * be on a stage before this is called.
     */
    private float getActorStageX(Actor target) {
        Actor parent = target.getParent();
        float x = target.getX();
        for(;parent!= getStage().getRoot();){
            x+=parent.getX();
            parent = parent.getParent();
        }
        return x;
    }

    public void refreshVisible() {

        for (BaseImage img : imgs) {

            float x = getActorStageX(img);

            // An image is hidden once its left edge is past the stage's right side or its right
            // edge is left of 0.
            if (x > getStage().getWidth() || x + img.getWidth() < 0) {
                img.setVisible(false);
            }else {
                img.setVisible(true);
            }

        }

    }

}
