/*
 * Stand-in for the cn.ayogame framework: binds an actor to a Spine bone.
 */
package cn.ayogame.actions;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.Bone;

public class BoneBindAction extends Action {
    private final Vector2 point = new Vector2();
    private Bone bone;
    private Actor spineOwner;
    private int align;
    private boolean bindRotation;

    /**
     * Keeps the actor's aligned point on the bone every frame until the action is removed. The
     * bone's world coordinates are taken in spineOwner's coordinates; with bindRotation the actor
     * also takes the bone's rotation.
     */
    public static BoneBindAction create(Bone bone, Actor spineOwner, int align, boolean bindRotation) {
        BoneBindAction action = new BoneBindAction();
        action.bone = bone;
        action.spineOwner = spineOwner;
        action.align = align;
        action.bindRotation = bindRotation;
        return action;
    }

    @Override
    public boolean act(float delta) {
        if (target.getParent() != null) {
            spineOwner.localToStageCoordinates(point.set(bone.getWorldX(), bone.getWorldY()));
            target.getParent().stageToLocalCoordinates(point);
            target.setPosition(point.x, point.y, align);
        }
        if (bindRotation) {
            target.setRotation(bone.getWorldRotationX());
        }
        return false;
    }
}
