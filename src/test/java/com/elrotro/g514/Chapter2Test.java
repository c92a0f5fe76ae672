/*
 * Plays chapter 2 through the LessonTest helpers. The first test plays Stage514 by timing one tap
 * to the train's jump, then Stage515 coach by coach, reading the right choice from the picture
 * attached to the coach at the answer spot. It checks the result recorded for each stage. The
 * other tests check that a speed set after the start ramp holds, and that back returns to the menu
 * with no result and a fresh first stage.
 */
package com.elrotro.g514;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.ayogame.utils.BaseImage;
import cn.ayogame.utils.BaseStage;
import cn.ayogame.utils.Resource;

import com.badlogic.gdx.utils.Align;
import com.elrotro.g515.Stage515;
import com.elrotro.l00py001.LessonTest;
import com.elrotro.widget.SpineGroup;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class Chapter2Test extends LessonTest {

    private BaseStage openChapter2() {
        start(0);
        BaseStage menu = stage();
        // Taps the second chapter button on the level 0 menu, which opens chapter 2.
        tap(find(menu.getRoot(), SpineGroup.class).get(1));
        return menu;
    }

    private BaseImage word(String name) {
        for (BaseImage img : find(stage().getRoot(), BaseImage.class)) {
            if (name.equals(img.getName())) {
                return img;
            }
        }
        // Throwing with the name makes a failure report which word was missing.
        throw new AssertionError(name);
    }

    @Test
    public void chapterTwoPlaysThroughAndTheMenuReturns() {
        BaseStage menu = openChapter2();
        Train train = find(stage().getRoot(), Train.class).first();
        waitUntil(10, train::isRunning);
        // A tap while the first word is 100 px ahead of the head: the jump catches it.
        BaseImage a0 = word("a0");
        // Waits until the word a0's centre is less than 100 px ahead of the train head, then taps.
        waitUntil(20, () -> a0.getX(Align.center) - train.getTrainToParentCoordinate().x < 100);
        tap(900, 600);
        // The jump has caught the word once its parent is a Bank.
        waitUntil(1, () -> a0.getParent() instanceof Bank);
        waitUntil(80, () -> stage() instanceof Stage515);
        // Stage514 should score 100 with no wrong ids.
        assertEquals("[ch2 Stage514 100 []]", results.toString());
        // Stage515: each open coach shows a picture whose digit names the right choice; the first
        // coach gets one wrong tap first.
        String wrongId = null;
        for (int coach = 0; coach < 4; coach++) {
            waitUntil(20, () -> choice(0).isTouchable() && openCoachPicture() != null);
            String picture = openCoachPicture();
            // The picture's digit is the right choice. For example, b2 gives charAt(1) of '2', so
            // choice 2 is right.
            int right = picture.charAt(1) - '0';
            if (coach == 0) {
                // PICTURES and IDS line up by index, so b0 maps to py_cpd0005.
                wrongId = IDS.get(PICTURES.indexOf(picture));
                // Adding 1 modulo 4 always picks a different choice. For example, right 3 gives 0.
                tap(choice((right + 1) % 4));
                // Right after a wrong tap the choices are locked, and they should unlock within 5
                // s.
                assertFalse(choice(0).isTouchable());
                waitUntil(5, () -> choice(0).isTouchable());
            }
            tap(choice(right));
        }
        waitUntil(20, () -> stage() == menu);
        // With one wrong tap across the four coaches, Stage515 should score 97 and list that
        // coach's id.
        assertEquals("[ch2 Stage514 100 [], ch2 Stage515 97 [" + wrongId + "]]", results.toString());
    }

    @Test
    public void aSpeedSetOnTheRunningTrainHoldsOnceTheStartRampIsOver() {
        openChapter2();
        Train train = find(stage().getRoot(), Train.class).first();
        waitUntil(10, train::isRunning);
        // the ramp to speed 6 takes 5 s
        wait(5.5f);
        train.setSpeed(3);
        wait(1f);
        assertEquals(3, train.getSpeed(), 0.01);
    }

    @Test
    public void backLeavesTheChapterForTheMenuWithoutAResult() {
        BaseStage menu = openChapter2();
        BaseStage first = stage();
        Train train = find(first.getRoot(), Train.class).first();
        waitUntil(10, train::isRunning);
        pressBack();
        assertSame(menu, stage());
        // Waiting a second shows that no delayed transition pulls the game off the menu.
        wait(1f);
        assertSame(menu, stage());
        assertEquals(0, results.size);
        // The chapter starts again from its first stage.
        tap(find(menu.getRoot(), SpineGroup.class).get(1));
        assertTrue(stage() instanceof Stage514);
        // A new Stage514 instance shows the chapter restarted instead of resuming.
        assertNotSame(first, stage());
    }

    private static final List<String> PICTURES = Arrays.asList("b0", "b1", "b2", "b3", "m0", "m1");
    private static final List<String> IDS = Arrays.asList("py_cpd0005", "py_cpd0006", "py_cpd0007", "py_cpd0008",
            "py_cpd0001", "py_cpd0002");

    private BaseImage choice(int index) {
        for (BaseImage img : find(stage().getRoot(), BaseImage.class)) {
            // Comparing from the Integer side stays false when the user object is null.
            if (Integer.valueOf(index).equals(img.getUserObject())) {
                return img;
            }
        }
        throw new AssertionError(index);
    }

    /** The picture in slot a01 of the coach standing at the answer spot, if one stands there. */
    private String openCoachPicture() {
        for (SpineGroup coach : find(stage().getRoot(), SpineGroup.class)) {
            // A coach counts only within 1 px of x 750, and only if its skeleton has slot a01.
            if (Math.abs(coach.getX() - 750) < 1 && coach.getSpine().getSkeleton().findSlot("a01") != null) {
                RegionAttachment a01 = (RegionAttachment) coach.getSpine().getSkeleton().getAttachment("a01", "q08a");
                for (String picture : PICTURES) {
                    // The picture is named by the texture's identity: the attachment must hold the
                    // same texture object that Resource holds for that path.
                    if (a01.getRegion().getTexture() == Resource.getResource().get("ch2/g515/img/" + picture + ".png")) {
                        return picture;
                    }
                }
            }
        }
        return null;
    }
}
