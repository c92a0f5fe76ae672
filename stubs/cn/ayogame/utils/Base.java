/*
 * Stand-in for the cn.ayogame framework, outside code that is not shipped with the lesson: a small
 * working replacement on libGDX with only the members the lesson calls.
 */
package cn.ayogame.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;

public final class Base {

    private Base() {
    }

    /** Puts the aligned point of the actor at (x, y), rounded to whole pixels. */
    public static void setPosInt(Actor actor, float x, float y, int align) {
        actor.setPosition(x, y, align);
        intPos(actor);
    }

    public static void intPos(Actor actor) {
        actor.setPosition(Math.round(actor.getX()), Math.round(actor.getY()));
    }
}
