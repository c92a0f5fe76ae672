package com.elrotro.l00py001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.ayogame.actions.BoneBindAction;
import cn.ayogame.utils.BaseImage;
import cn.ayogame.utils.BaseStage;

import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.elrotro.widget.Prompt;
import com.elrotro.widget.SpineGroup;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import org.junit.Test;

import java.util.Map;

public class Chapter5Test extends LessonTest {
    /** The word the machine shows, and the choice that answers it. */
    private static final Map<String, Integer> ANSWER = Map.of("b0", 0, "m1", 1, "m3", 3, "m3_1", 3);

    /** The balloons or choices open to taps whose letter is (or is not) marked with that value. */
    private Array<SpineGroup> open(Object mark, boolean is) {
        Array<SpineGroup> out = new Array<>();
        for (SpineGroup g : find(stage().getRoot(), SpineGroup.class)) {
            if (g.getUserObject() instanceof BaseImage && g.isTouchable()
                    && (mark == null || is == mark.equals(((BaseImage) g.getUserObject()).getUserObject()))) {
                out.add(g);
            }
        }
        return out;
    }

    private Array<SpineGroup> open() {
        return open(null, true);
    }

    /** The skeleton with that bone nearest to the point (the machine, or the arm whose hand is nearest). */
    private SpineGroup nearest(String bone, Vector2 at) {
        SpineGroup best = null;
        for (SpineGroup g : find(stage().getRoot(), SpineGroup.class)) {
            if (g.getSpine().getSkeleton().findBone(bone) != null && (best == null
                    || g.getSpine().getBoneVector2ToStage(bone).dst(at) < best.getSpine().getBoneVector2ToStage(bone).dst(at))) {
                best = g;
            }
        }
        return best;
    }

    private static String shown(SpineGroup machine, String slot) {
        RegionAttachment a = (RegionAttachment) machine.getSpine().getSkeleton().findSlot(slot).getAttachment();
        return a.getRegion().getTexture() == null ? "" : ((FileTextureData) a.getRegion().getTexture().getTextureData())
                .getFileHandle().nameWithoutExtension();
    }

    /** Taps the letter the user sees; the tap falls through to the balloon under it. */
    private void pick(SpineGroup choice, int openAfter) {
        tap((BaseImage) choice.getUserObject());
        waitUntil(20, () -> open().size == openAfter);
    }

    @Test
    public void chapterFivePlaysThroughWithOneWrongPickInEachStage() {
        start(1);
        BaseStage menu = stage();
        tap(find(menu.getRoot(), SpineGroup.class).get(1));
        assertEquals("Stage517", stage().getClass().getSimpleName());
        waitUntil(5, () -> open().size == 5);
        Prompt prompt = find(stage().getRoot(), Prompt.class).first();
        // the hand's finger tip points at a right balloon
        assertTrue(open(true, true).contains((SpineGroup) stage().hit(prompt.getX(), prompt.getTop(), true), true));
        for (int level = 0; level < 4; level++) {
            waitUntil(20, () -> open().size == 5);
            SpineGroup first = open(true, false).first();
            if (level == 0) {
                pick(open(true, false).first(), 5);
            }
            Array<SpineGroup> right = open(true, true);
            pick(right.first(), 5);
            if (level == 0) {
                // the picked balloon, tapped again as it fades out, lets the tap go
                wait(1f);
                tap(right.first());
            }
            pick(right.peek(), 0);
            // a level ends once its balloons have burst
            waitUntil(20, () -> first.getStage() == null);
        }
        waitUntil(20, () -> stage().getClass().getSimpleName().equals("Stage518"));
        ObjectSet<SpineGroup> arms = new ObjectSet<>();
        for (int round = 0; round < 4; round++) {
            // the choices have flown in
            waitUntil(20, () -> open().size == 4 && !open().select(Actor::hasActions).iterator().hasNext());
            SpineGroup machine = nearest("zi01", Vector2.Zero);
            int answer = ANSWER.get(shown(machine, "zi01"));
            if (round == 0) {
                pick(open(answer, false).first(), 4);
            }
            SpineGroup caught = open(answer, true).first();
            Vector2 at = centre(caught);
            pick(caught, 0);
            // the hand reaches the choice before it is bound to it
            waitUntil(5, () -> caught.getActions().size > 0 && caught.getActions().first() instanceof BoneBindAction);
            SpineGroup arm = nearest("wu", at);
            assertEquals(0, arm.getSpine().getBoneVector2ToStage("wu").dst(at), 1);
            arms.add(arm);
            // swung over the machine, it drops through the clipped pane
            waitUntil(5, () -> caught.getParent() != stage().getRoot());
            assertEquals(0, centre(caught).dst(700, 428), 1);
            waitUntil(5, () -> shown(machine, "zi03").equals("o" + answer));
        }
        assertEquals(2, arms.size);
        waitUntil(20, () -> stage() == menu);
        assertEquals("ch5 Stage517 97 [py_alp0005]", results.get(0));
        assertTrue(results.get(1), results.get(1).matches("ch5 Stage518 97 \\[py_cpd001[124]]"));
        assertEquals(2, results.size);
    }
}
