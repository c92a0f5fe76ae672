/*
 * Stand-in for the cn.ayogame framework: a move under constant acceleration.
 */
package cn.ayogame.actions;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class AccelerateAction extends TemporalAction {
    private final Vector2 velocity = new Vector2(), end = new Vector2(), start = new Vector2(), acceleration = new Vector2();
    private int align;

    /**
     * Moves the actor's aligned point from where it is, starting at startVelocity, to the target,
     * reached after duration seconds with constant acceleration; the move begins after delay.
     */
    public static Action create(Vector2 startVelocity, Vector2 target, int align, float delay, float duration) {
        AccelerateAction action = new AccelerateAction();
        action.velocity.set(startVelocity);
        action.end.set(target);
        action.align = align;
        action.setDuration(duration);
        return delay > 0 ? Actions.delay(delay, action) : action;
    }

    @Override
    protected void begin() {
        start.set(target.getX(align), target.getY(align));
        float duration = getDuration();
        // end = start + velocity * t + acceleration * t^2 / 2 at t = duration
        acceleration.set(end).sub(start).mulAdd(velocity, -duration).scl(2 / (duration * duration));
    }

    @Override
    protected void update(float percent) {
        float t = percent * getDuration();
        target.setPosition(start.x + velocity.x * t + acceleration.x * t * t / 2,
                start.y + velocity.y * t + acceleration.y * t * t / 2, align);
    }
}
