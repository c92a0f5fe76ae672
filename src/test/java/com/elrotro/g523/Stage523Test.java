package com.elrotro.g523;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.spy;

import cn.ayogame.utils.BaseGroup;
import cn.ayogame.utils.BaseImage;
import cn.ayogame.utils.BaseStage;
import cn.ayogame.utils.Resource;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.elrotro.UI.GameBar;
import com.elrotro.l00py001.LessonTest;
import com.elrotro.widget.SpineGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class Stage523Test extends LessonTest {
    private Stage523 stage;

    /** Report.show() hands the result at once unless the app is Desktop, as the launcher's is. */
    @Before
    public void desktop() {
        Application desktop = spy(app);
        doReturn(Application.ApplicationType.Desktop).when(desktop).getType();
        Gdx.app = desktop;
    }

    @After
    public void headless() {
        Gdx.app = app;
    }

    private static String name(Actor actor) {
        return region(actor) instanceof AtlasRegion ? ((AtlasRegion) region(actor)).name : "";
    }

    /** Grabs the actor in its middle and lets go at the stage point. */
    private void drag(Actor actor, float x, float y) {
        Vector2 from = centre(actor);
        touchDown(from.x, from.y);
        touchDragged((from.x + x) / 2, (from.y + y) / 2);
        touchDragged(x, y);
        touchUp(x, y);
        wait(0.15f);
    }

    private Actor choice(Exercise page, String name) {
        for (Actor a : page.getChildren()) {
            if (name.equals(name(a)) && a.getListeners().size > 0) {
                return a;
            }
        }
        throw new AssertionError(name);
    }

    /** Exercise1: each tone into its slot (slot i at x 532 + 186 i, bottoms on y 360). */
    private void drop(Exercise page, String vowel) {
        for (int i = 0; i < 4; i++) {
            Actor c = choice(page, vowel + (i + 1));
            drag(c, 532 + 186 * i, 360 + c.getHeight() / 2);
        }
    }

    /** Exercise2: the picture cards, the four below, then the four above. */
    private static Array<Actor> cards(Exercise page) {
        Array<Actor> cards = new Array<>();
        for (Actor a : page.getChildren()) {
            if (a instanceof BaseGroup) {
                cards.add(a);
            }
        }
        return cards;
    }

    /** Links card i above to card (i + shift) below. */
    private void link(Exercise page, int shift) {
        for (int i = 0; i < 4; i++) {
            Actor below = cards(page).get((i + shift) % 4);
            drag(cards(page).get(4 + i), below.getX() + below.getWidth() / 2, below.getY() + below.getHeight() / 2);
        }
    }

    /** Exercise3: the choice named like each hidden letter into its gap. */
    private void fill(Exercise page) {
        Array<Actor> gaps = new Array<>();
        for (Actor a : page.getChildren()) {
            if (a.getColor().a == 0) {
                gaps.add(a);
            }
        }
        assertEquals(2, gaps.size);
        for (Actor gap : gaps) {
            Actor c = choice(page, name(gap));
            drag(c, gap.getX() + gap.getWidth() / 2, gap.getY() + c.getHeight() / 2);
        }
    }

    private void ensure() {
        tap(stage.getEnsure());
    }

    private void ready() {
        waitUntil(10, () -> stage.getEnsure().isTouchable());
    }

    /** The score's digits, then a tick (+) or a cross (x) per exercise. */
    private String report(Report report) {
        StringBuilder marks = new StringBuilder();
        for (BaseImage i : find(report, BaseImage.class)) {
            TextureRegion r = region(i);
            marks.append(r == null ? "" : r.getTexture() == Resource.getResource().get("ch10/g523/img/report/ui_correct.png")
                    ? "+" : r.getTexture() == Resource.getResource().get("ch10/g523/img/report/ui_wrong.png") ? "x"
                    : name(i).startsWith("s") ? name(i).substring(1) : "");
        }
        return marks.toString();
    }

    @Test
    public void chapterTenPlaysThroughItsReportAndHandsTheScoreOnExit() {
        start(3);
        BaseStage menu = stage();
        tap(find(menu.getRoot(), SpineGroup.class).first());
        stage = (Stage523) stage();
        Array<Exercise> pages = find(stage.getRoot(), Exercise.class);
        assertEquals(9, pages.size);

        ready();
        // a2 first into the first slot, then a1 takes it and sends a2 home
        drag(choice(pages.get(0), "a2"), 532, 435);
        drop(pages.get(0), "a");
        ensure();
        ready();
        ensure(); // o left unanswered: wrong
        ready();
        drop(pages.get(2), "e");
        ensure();
        ready();
        // the a2 card let go past the a1 card on their own row links nothing; the a1 card, under that
        // drag's path, can still be grabbed
        Actor a1 = cards(pages.get(3)).get(4), a2 = cards(pages.get(3)).get(5);
        drag(a2, a1.getX() + a1.getWidth() / 2 + Math.signum(a1.getX() - a2.getX()) * 50, a1.getY() + a1.getHeight() / 2);
        for (int i = 3; i < 6; i++) {
            ready();
            link(pages.get(i), i == 5 ? 1 : 0); // e linked each to its neighbour: wrong
            ensure();
        }
        for (int i = 6; i < 9; i++) {
            ready();
            fill(pages.get(i));
            ensure();
        }
        waitUntil(10, () -> find(stage.getRoot(), Report.class).size == 1);
        Report report = find(stage.getRoot(), Report.class).first();
        waitUntil(2, () -> !report.hasActions());
        assertEquals("77+x+++x+++", report(report));
        assertEquals(9, find(stage.getRoot(), GameBar.class).first().getTimes());
        assertEquals(0, results.size);

        // the crossed e links reopen; a wrong answer resets the page in place, a right one brings the report back
        tap(find(report, Image.class).select(i -> name(i).equals("t5")).iterator().next());
        waitUntil(1, () -> !report.isTouchable());
        assertEquals(0, report.getColor().a, 0);
        assertTrue(stage.getEnsure().isTouchable());
        link(pages.get(5), 1);
        ensure();
        ready();
        assertEquals(0, report.getColor().a, 0);
        link(pages.get(5), 0);
        ensure();
        waitUntil(5, () -> report.getColor().a == 1 && !report.hasActions());
        assertEquals("88+x+++++++", report(report));

        tap(find(report, Image.class).get(1)); // exit
        assertEquals("[ch10 Stage523 88 [py_rev0002, py_rev0006, py_rev0006]]", results.toString());
        assertSame(menu, stage());
    }
}
