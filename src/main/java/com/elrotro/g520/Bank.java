/*
 * Builds a panel from a background image, one image that is always shown, and further images that
 * start transparent at half scale and are revealed one at a time. showPy animates one of them in
 * and counts the reveal, isAllComplete compares that count with the number of hidden images, and
 * reset fades them all back out and zeroes the count.
 */
package com.elrotro.g520;

import cn.ayogame.utils.BaseGroup;
import cn.ayogame.utils.BaseImage;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

class Bank extends BaseGroup {
    BaseImage[] pys;
    private int current;

    Bank(TextureAtlas atlas, String bgName, String[] pyNames, Vector2[] wordPos) {
        BaseImage bg = new BaseImage(atlas.findRegion(bgName));
        addActor(bg);

        setSize(bg.getWidth(), bg.getHeight());

        BaseImage py = new BaseImage(atlas.findRegion(pyNames[0]));
        py.setPosition(wordPos[0].x, wordPos[0].y);
        addActor(py);

        // Entry 0 of pyNames and wordPos is the always-visible image, so pys[i] takes pyNames[i +
        // 1] and wordPos[i + 1]; wordPos needs at least as many entries as pyNames.
        pys = new BaseImage[pyNames.length - 1];

        for (int i = 0; i < pys.length; i++) {
            pys[i] = new BaseImage(atlas.findRegion(pyNames[i + 1]));
            pys[i].setPosition(wordPos[i + 1].x, wordPos[i + 1].y);

            pys[i].setOrigin(Align.center);

            pys[i].setColor(1, 1, 1, 0);
            pys[i].setScale(0.5f);

            addActor(pys[i]);
        }
    }

    void reset() {
        current = 0;
        for (BaseImage py : pys) {
            py.clearActions();
            py.addAction(Actions.parallel(Actions.fadeOut(0.2f),
                    Actions.scaleTo(0.5f, 0.5f, 0.2f)));
        }
    }

    void showPy(int index) {
        // The count rises on every call, not per distinct index, so revealing the same index twice
        // also counts toward isAllComplete.
        current++;

        pys[index].clearActions();
        pys[index].addAction(Actions.parallel(Actions.fadeIn(0.3f),
                Actions.scaleTo(1, 1, 0.2f)));
    }

    boolean isAllComplete() {
        return current >= pys.length;
    }
}
