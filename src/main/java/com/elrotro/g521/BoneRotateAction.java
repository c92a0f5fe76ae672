/*
 * A scene2d action that turns a Spine bone from the rotation it had when the action was created to
 * a target rotation, interpolating linearly over a duration given directly or derived from a speed
 * in degrees per second.
 */
package com.elrotro.g521;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.Bone;

class BoneRotateAction extends Action {
	private Bone bone;
	private float originRot;
	private float rotation;
	private float duration;
	private float time;
	private boolean complete;

	/**
	 * @param duration s
	 */
	public static BoneRotateAction create(Bone bone, float rotation, float duration) {
		BoneRotateAction action = Actions.action(BoneRotateAction.class);
		action.bone = bone;
		action.originRot = bone.getRotation();
		action.rotation = rotation;
		action.duration = duration;
		return action;
	}

	/**
	 * @param speed 旋转速度 度/s
	 */
	public static BoneRotateAction create(Bone bone, float rotation, int speed) {
		// With speed, the duration comes from the angular distance: from 30 to 120 degrees at 180
		// deg/s gives 90 / 180 = 0.5 s.
		BoneRotateAction action = Actions.action(BoneRotateAction.class);
		action.bone = bone;
		action.originRot = bone.getRotation();
		action.rotation = rotation;
		action.duration = Math.abs(rotation - action.originRot) / speed;
        System.out.println(action.duration);
		return action;
	}


	@Override
    public boolean act(float delta) {
		System.out.println(complete);
		if(complete)
			return true;
        // The pool is detached while stepping and restored in finally, as libGDX's temporal
        // actions do.
        Pool<?> pool = getPool();
        setPool(null);
        try {
        	time += delta;
        	// At time 0.25 of 0.5 s from 30 to 120 degrees this sets 30 + 90 * 0.5 = 75; once time
        	// reaches the duration the exact target is set.
        	bone.setRotation(time < duration ? originRot + (rotation - originRot) * time / duration : rotation);
        	
        	// finishing is reported on the following frame
        	if(time > duration) {
        		complete = true;
        	}
        } finally {
            setPool(pool);
        }
        return false;
    }

	@Override
    public void restart () {
		super.restart();
		// The start rotation captured in create is kept, so a restart replays from that angle, not
		// from the bone's current one.
		complete = false;
		time = 0;
	}
}
