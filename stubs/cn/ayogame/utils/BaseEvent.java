/*
 * Stand-in for the cn.ayogame framework: the link to the host app that loads the lesson. The host
 * implements it and hands it to the game.
 */
package cn.ayogame.utils;

import com.badlogic.gdx.utils.Array;

public interface BaseEvent {

    /** The lesson id, e.g. "l00py001". */
    String getClassId();

    /** The level the host opens the menu at, -1 for all chapters. */
    int getLevel();

    /** Takes the result of a finished stage. */
    void onResult(String chapterId, String stage, int score, Array<String> wrongIds);
}
