/*
 * Stand-in for the cn.ayogame framework: extra scene2d actions.
 */
package cn.ayogame.actions;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;

public final class AyoActions {

    private AyoActions() {
    }

    /** Moves the actor's aligned point to the target at a constant speed in px/s. */
    public static MoveToAction conSpeed(Actor actor, Vector2 target, int align, final float speed) {
        MoveToAction action = new MoveToAction() {
            @Override
            protected void begin() {
                super.begin();
                setDuration(Vector2.dst(getStartX(), getStartY(), getX(), getY()) / speed);
            }
        };
        action.setTarget(actor);
        action.setPosition(target.x, target.y, align);
        return action;
    }
}
