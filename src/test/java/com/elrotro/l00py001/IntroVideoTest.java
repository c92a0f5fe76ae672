/*
 * Tests the intro video: with the firstStudy preference removed, a level-0 start shows a 1280-wide
 * VideoPlayer that leaves the stage within five seconds, and the next start shows none; a level-1
 * start shows none.
 */
package com.elrotro.l00py001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.elrotro.videoPlayer.VideoPlayer;

import org.junit.Test;

public class IntroVideoTest extends LessonTest {

    private void firstStudy() {
        // Removing the key undoes the false value that LessonTest's @Before has just written.
        Preferences prefs = Gdx.app.getPreferences("l00py001");
        prefs.remove("firstStudy");
        prefs.flush();
    }

    @Test
    public void theFirstStartAtLevelZeroPlaysTheVideoOverTheMenuOnce() {
        firstStudy();
        start(0);
        VideoPlayer player = find(stage().getRoot(), VideoPlayer.class).first();
        assertEquals(1280, player.getWidth(), 0);
        waitUntil(5, () -> player.getStage() == null);

        start(0);
        assertTrue(find(stage().getRoot(), VideoPlayer.class).isEmpty());
    }

    @Test
    public void otherLevelsHaveNoVideo() {
        firstStudy();
        start(1);
        assertTrue(find(stage().getRoot(), VideoPlayer.class).isEmpty());
    }
}
