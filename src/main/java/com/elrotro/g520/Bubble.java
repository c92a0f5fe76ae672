/*
 * Makes an atlas image that floats up and down around its home point until it is caught, then
 * shakes and shrinks, fades and speeds toward a target. playIdle queues one leg of the float plus
 * a run action that calls it again in the opposite direction, so the loop lasts until clearActions
 * ends it. playAtk clears the loop before starting the catch effects. reset acts only when isCatch
 * is set: it returns the bubble to its home point, restores alpha and scale, and restarts the
 * float. name picks the atlas region, and index is stored for callers.
 */
package com.elrotro.g520;

import cn.ayogame.actions.AccelerateAction;
import cn.ayogame.actions.AyoActions;
import cn.ayogame.utils.Base;
import cn.ayogame.utils.BaseImage;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

class Bubble extends BaseImage {
    String name;
    int index;
    boolean isCatch;
    private Vector2 pos;
    private final float SCALE = 0.8f;

    Bubble(TextureAtlas atlas, final Vector2 pos, String name, int index) {
        super(atlas.findRegion(name));

        this.pos = pos;
        this.name = name;
        this.index = index;

        setOrigin(Align.center);
        setScale(SCALE);

        Base.setPosInt(this, pos.x, pos.y, Align.center);
        playIdle(MathUtils.randomBoolean());
    }

    private void playIdle(final boolean isUp) {
        float x = pos.x;
        float y = pos.y;
        // Each leg heads to a point 15 to 30 px above or below the stored home point rather than
        // the current position, so the swings stay around pos.
        int random = MathUtils.random(15, 30);
        int i = isUp ? 1 : -1;

        addAction(Actions.sequence(
                AyoActions.conSpeed(this, new Vector2(x, y + i * random), Align.bottom, 40),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        playIdle(!isUp);
                    }
                })
        ));
    }

    void playAtk(final Vector2 dst) {
        clearActions();

        // 25 rounds of a 0.04 s up-and-down step give about 1 s of shaking, which runs alongside
        // the delayed effects below.
        addAction(Actions.repeat(25, Actions.sequence(
                Actions.moveBy(0, 10, 0.02f),
                Actions.moveBy(0, -10, 0.02f)
        )));

        // After 5/15 s (about 0.33 s), the bubble shrinks to absolute scale 0.4 by 0.24, fades out
        // and accelerates toward dst, all over 2 s.
        addAction(Actions.delay(5 / 15f, Actions.run(new Runnable() {
            @Override
            public void run() {
                addAction(Actions.scaleTo(0.5f * SCALE, 0.3f * SCALE, 2));
                addAction(Actions.fadeOut(2, Interpolation.sineIn));
                addAction(AccelerateAction.create(new Vector2(0, 0),dst,Align.center,0,2));
            }
        })));
    }

    void reset() {
        // Bubbles that were not caught keep their current float and are left as they are.
        if (isCatch) {
            isCatch = false;
            clearActions();

            Base.setPosInt(this, pos.x, pos.y, Align.center);

            addAction(Actions.parallel(Actions.fadeIn(0.3f),
                    Actions.scaleTo(SCALE, SCALE, 0.3f)));

            playIdle(MathUtils.randomBoolean());
        }
    }
}
