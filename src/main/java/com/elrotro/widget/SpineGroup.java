package com.elrotro.widget;

import cn.ayogame.utils.BaseGroup;
import cn.ayogame.utils.BaseSpine;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;

/**
 * A group around a Spine actor, so the skeleton can take a size, children and listeners.
 */
public class SpineGroup extends BaseGroup {
    private final BaseSpine spine;

    public SpineGroup(String atlasPath) {
        spine = new BaseSpine(atlasPath);
        addActor(spine);
    }

    public BaseSpine getSpine() {
        return spine;
    }

    public void playAnim(String name, boolean loop) {
        spine.playAnim(name, loop);
    }

    public void playAnim(String name, boolean loop, Runnable onComplete) {
        spine.playAnim(name, loop, onComplete);
    }

    public Runnable animRun(String name, boolean loop) {
        return spine.animRun(name, loop);
    }

    public Runnable animRun(String name, boolean loop, Runnable onComplete) {
        return spine.animRun(name, loop, onComplete);
    }

    public Runnable animRun(String name, boolean loop, int track, Runnable onComplete) {
        return spine.animRun(name, loop, track, onComplete);
    }

    /** Mirrors the skeleton about the middle of the group. */
    public void setFlipX(boolean flip) {
        spine.setOriginX(getWidth() / 2);
        spine.setScaleX(flip ? -1 : 1);
    }

    /** Sizes the group to the skeleton's bounds in its current pose. */
    public void setSizeToSpine() {
        Vector2 offset = new Vector2(), size = new Vector2();
        spine.getSkeleton().getBounds(offset, size, new FloatArray());
        setSize(size.x, size.y);
    }
}
