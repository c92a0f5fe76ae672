package com.elrotro.g520;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.ayogame.utils.BaseImage;
import cn.ayogame.utils.BaseStage;

import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.UI.GameBar;
import com.elrotro.g521.Stage521;
import com.elrotro.l00py001.LessonTest;
import com.elrotro.widget.Prompt;
import com.elrotro.widget.SpineGroup;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import org.junit.Test;

public class Chapter8Test extends LessonTest {
    /** The words Stage521 asks, the choice that completes each and the id a wrong choice hands in. */
    private static final Array<String> WORDS = Array.with("ge1_0", "ge2_0", "zh1", "zh2", "sh4");
    private static final int[] RIGHT = {0, 1, 0, 1, 3};
    private static final String[] IDS = {"17", "18", "19", "20", "22"};
    private BaseStage menu;
    private Plane plane;
    private Array<Bubble> bubbles;

    /** Opens chapter 8 (the second button at level 2), waits out the intro and the drag prompt, then puts a finger on the plane. */
    private void open520() {
        start(2);
        menu = stage();
        tap(find(menu.getRoot(), SpineGroup.class).get(1));
        waitUntil(30, () -> find(stage().getRoot(), Prompt.class).size > 0);
        waitUntil(10, () -> find(stage().getRoot(), Prompt.class).size == 0);
        plane = find(stage().getRoot(), Plane.class).first();
        bubbles = find(stage().getRoot(), Bubble.class);
        touchDown(centre(plane).x, centre(plane).y);
    }

    /** Drags the plane on, the finger 60 px ahead, level with the bubble, until it is caught; other bubbles on the way are passed 200 px off. */
    private void catchBubble(Bubble target) {
        for (float t = 0; !target.isCatch; t += DELTA) {
            assertTrue("bubble not caught", t < 60);
            float front = plane.getSpine().getBoneVector2ToStage("bone8").x, y = centre(target).y;
            for (Bubble b : bubbles) {
                Vector2 c = centre(b);
                if (b != target && !b.isCatch && c.x > front - 60 && c.x < centre(target).x && Math.abs(c.y - y) < 120) {
                    y = c.y > 400 ? c.y - 200 : c.y + 200;
                }
            }
            touchDragged(centre(plane).x + 60, y);
            frame();
        }
    }

    /** The choices can be tapped and stand still in their slots. */
    private static boolean ready(Array<BaseImage> choices) {
        for (BaseImage choice : choices) {
            if (!choice.isTouchable() || choice.hasActions()) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void chapterEightPlaysThroughFromItsMenuButton() {
        open520();
        // the right bubble of each pair, and in the third pair the wrong one too
        for (int i = 0; i < 8; i++) {
            if (bubbles.get(i).index >= 0 || i / 2 == 2) {
                catchBubble(bubbles.get(i));
            }
        }
        touchUp(0, 0);
        int lost = 0;
        for (BaseImage heart : find(plane, BaseImage.class)) {
            lost += heart.getColor().a == 0 ? 1 : 0;
        }
        assertEquals(1, lost);
        waitUntil(20, () -> stage() instanceof Stage521);
        // the wrong bubble of the third pair, an a or an o, hands in the id of e3
        assertEquals("[ch8 Stage520 90 [py_alp0011]]", results.toString());

        Array<BaseImage> choices = new Array<>();
        for (BaseImage image : find(stage().getRoot(), BaseImage.class)) {
            if (image.getUserObject() instanceof Integer) {
                choices.add(image);
            }
        }
        SpineGroup machine = find(stage().getRoot(), SpineGroup.class).first();
        Bone cannon = machine.getSpine().getSkeleton().findBone("bone16");
        SpineGroup bank = find(stage().getRoot(), SpineGroup.class).get(1);
        GameBar bar = find(stage().getRoot(), GameBar.class).first();
        String firstWord = null;
        for (int q = 0; q < 5; q++) {
            waitUntil(20, () -> ready(choices));
            RegionAttachment word = (RegionAttachment) bank.getSpine().getSkeleton().getAttachment("zi01", "q02");
            int w = WORDS.indexOf(((FileTextureData) word.getRegion().getTexture().getTextureData())
                    .getFileHandle().nameWithoutExtension(), false);
            if (q == 0) {
                // one wrong choice, tapped twice: the cannon turns right onto it (the second time
                // it points there already), it is drawn in, comes back to its slot and the bar
                // stays as it was
                firstWord = IDS[w];
                BaseImage other = choices.get((RIGHT[w] + 1) % 4);
                Vector2 slot = centre(other);
                for (int k = 0; k < 2; k++) {
                    float aim = new Vector2(1, 0).angle(new Vector2(other.getX(Align.center) - cannon.getWorldX() - machine.getX(),
                            other.getY(Align.center) - cannon.getWorldY() - machine.getY()));
                    tap(other);
                    waitUntil(20, () -> ready(choices));
                    assertEquals(aim, cannon.getRotation(), 0.01);
                }
                assertEquals(slot, centre(other));
                assertEquals(0, bar.getTimes());
            }
            tap(choices.get(RIGHT[w]));
        }
        waitUntil(20, () -> stage() == menu);
        assertEquals("ch8 Stage521 94 [py_cpd00" + firstWord + ", py_cpd00" + firstWord + "]", results.get(1));
    }

    @Test
    public void threeLostHeartsResetTheRound() {
        open520();
        // the wrong bubbles of the first three pairs
        for (int i = 0; i < 6; i++) {
            if (bubbles.get(i).index < 0) {
                catchBubble(bubbles.get(i));
            }
        }
        touchUp(0, 0);
        waitUntil(20, () -> plane.getParent().getX() == 0 && plane.getX() == 150 && plane.isTouchable());
        frame();
        for (BaseImage heart : find(plane, BaseImage.class)) {
            assertEquals(1, heart.getColor().a, 0);
        }
        for (Bubble bubble : bubbles) {
            assertFalse(bubble.isCatch);
        }
        assertEquals(0, find(stage().getRoot(), GameBar.class).first().getTimes());
        assertEquals(0, stage().getScore());
        // and the plane flies again
        touchDown(centre(plane).x, centre(plane).y);
        touchDragged(centre(plane).x + 300, centre(plane).y);
        wait(1f);
        assertTrue(plane.getX() > 250);
        assertSame(Stage520.class, stage().getClass());
    }
}
