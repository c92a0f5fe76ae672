/*
 * Bank panel: a background image that sets the group's size, plus one target position and one
 * filled flag per word slot, which the stage reads and writes as collected words fly in.
 */
package com.elrotro.g514;

import cn.ayogame.utils.BaseGroup;
import cn.ayogame.utils.BaseImage;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;

class Bank extends BaseGroup {

    BaseImage bg;
    Vector2[] wordPos;
    /**
     * The index matches a word's user object; Stage514 sets a flag when the first copy of that
     * word lands.
     */
    boolean[] isComplete;

    public Bank(TextureAtlas atlas, String name, Vector2[] wordPos) {

        this.wordPos = wordPos;

        isComplete = new boolean[wordPos.length];

        bg = new BaseImage(atlas.findRegion(name));

        addActor(bg);

        setSize(bg.getWidth(), bg.getHeight());

    }

}
