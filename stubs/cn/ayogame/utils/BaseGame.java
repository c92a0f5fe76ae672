/*
 * Stand-in for the cn.ayogame framework: the lesson's libGDX game, made by the host with its event.
 */
package cn.ayogame.utils;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class BaseGame extends Game {
    public static BaseEvent EVENT;
    public static Preferences PREF;
    private static ClassLoader lessonLoader;

    public BaseGame(BaseEvent event) {
        EVENT = event;
        lessonLoader = getClass().getClassLoader();
    }

    /** The class loader the lessons come from; on desktop, the one that loaded the game. */
    public static ClassLoader getLessonLoader() {
        return lessonLoader;
    }

    @Override
    public void create() {
        PREF = Gdx.app.getPreferences(EVENT.getClassId());
    }
}
