/*
 * Plays chapter 3 from the level-0 menu through the stage whose class is Stage516, watching a
 * microphone image rise and sink and a volume meter fill. The first rise runs with Space up: it
 * lights two slots, leaves a bubble on its "wrong" animation and adds no try to the game bar. Four
 * more rises run with Space held: each lights 14 slots and raises the right and total counts by
 * one. The test then waits for the stage to change and checks the single result and the return to
 * the menu.
 */
package com.elrotro.l00py001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import cn.ayogame.utils.BaseSpine;
import cn.ayogame.utils.BaseStage;
import cn.ayogame.utils.Resource;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.elrotro.UI.GameBar;
import com.elrotro.widget.SpineGroup;

import org.junit.Test;

import java.util.function.Predicate;

/** A bubble stage (chapter 3) played from the menu: one quiet try, then four loud ones. */
public class BubbleStageTest extends LessonTest {

    /** Lit slots of the meter: its visible liang1 bars and dian1 dots, less the bottom dot. */
    private static int lit(Group meter) {
        // Starting at -1 takes the bottom dot off the count, so three visible matching slots give
        // 2.
        int lit = -1;
        for (Actor slot : meter.getChildren()) {
            TextureRegion r = region(slot);
            // String.matches tests the whole name, so only exactly liang1 or dian1 count; hidden
            // slots and non-atlas images are skipped.
            if (slot.isVisible() && r instanceof AtlasRegion && ((AtlasRegion) r).name.matches("liang1|dian1")) {
                lit++;
            }
        }
        return lit;
    }

    private Actor first(Predicate<Actor> condition) {
        // find walks the tree parent before children, so this returns the earliest match in that
        // order; iterator().next() throws if nothing matches.
        return find(stage().getRoot(), Actor.class).select(condition::test).iterator().next();
    }

    private static String anim(BaseSpine spine) {
        // Reads only track 0, the track whose animation name the test compares.
        return spine.getState().getCurrent(0).getAnimation().getName();
    }

    @Test
    public void chapterThreeBurstsFourBubblesAfterAQuietTry() {
        start(0);
        BaseStage menu = stage();
        tap(find(stage().getRoot(), SpineGroup.class).get(2));
        BaseStage game = stage();
        assertEquals("Stage516", game.getClass().getSimpleName());
        GameBar bar = find(game.getRoot(), GameBar.class).first();
        Object micTexture = Resource.getResource().get("common/pinyin/teachStage/img/hua_tong.png");
        Actor mic = first(a -> region(a) != null && region(a).getTexture() == micTexture);
        Group meter = (Group) first(a -> a.getClass().getSimpleName().equals("Volume"));

        // A top of 244 or more marks the mic as risen; the next second runs with Space up.
        waitUntil(20, () -> mic.getTop() >= 244);
        wait(1f);
        assertEquals("a quiet voice lights two slots", 2, lit(meter));
        waitUntil(5, () -> mic.getTop() <= 0);
        // The bubble is the first skeleton whose data has a "wrong" animation.
        BaseSpine bubble = (BaseSpine) first(a -> a instanceof BaseSpine && ((BaseSpine) a).getSkeleton().getData().findAnimation("wrong") != null);
        waitUntil(2, () -> anim(bubble).equals("wrong"));
        assertEquals(0, bar.getTimes());

        for (int i = 1; i <= 4; i++) {
            // Copied into a final local so the lambdas below can capture it.
            int right = i;
            waitUntil(20, () -> mic.getTop() >= 244);
            // The mocked input answers isKeyPressed(SPACE) from this field, so setting it acts as
            // holding the key.
            spaceHeld = true;
            waitUntil(2, () -> lit(meter) == 14);
            waitUntil(5, () -> mic.getTop() <= 0);
            // Released before the next rise so each try starts from a quiet voice.
            spaceHeld = false;
            waitUntil(2, () -> bar.getRightTimes() == right);
            assertEquals(right, bar.getTimes());
        }
        waitUntil(5, () -> stage() != game);
        assertEquals("[ch3 Stage516 100 []]", results.toString());
        assertSame(menu, stage());
    }
}
