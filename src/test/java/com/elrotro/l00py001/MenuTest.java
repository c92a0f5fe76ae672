/*
 * Checks the chapter menu per level by listing each SpineGroup button as skin name @ x,y in tree
 * order. Levels 0 and 2 give the same three buttons; level -1 gives ten, with a default-skinned
 * one last at 1200,730. Tapping the first button at level 0 opens a TeachStage, and Escape returns
 * to the same menu stage.
 */
package com.elrotro.l00py001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import cn.ayogame.utils.BaseStage;

import com.badlogic.gdx.utils.Array;
import com.elrotro.widget.SpineGroup;

import org.junit.Test;

public class MenuTest extends LessonTest {

    private Array<String> buttons() {
        Array<String> skins = new Array<>();
        for (SpineGroup button : find(stage().getRoot(), SpineGroup.class)) {
            // The int casts truncate the position, so 220.7 would list as 220.
            skins.add(button.getSpine().getSkeleton().getSkin().getName() + "@" + (int) button.getX() + "," + (int) button.getY());
        }
        return skins;
    }

    @Test
    public void levelZeroShowsTheFirstThreeChapters() {
        start(0);
        assertEquals("[3@220,638, 1@573,448, 2@927,626]", buttons().toString());
    }

    @Test
    public void levelMinusOneShowsAllTenChapters() {
        start(-1);
        assertEquals(10, buttons().size);
        assertEquals("default@1200,730", buttons().peek());
    }

    @Test
    public void levelTwoShowsChaptersSevenToNine() {
        start(2);
        assertEquals("[3@220,638, 1@573,448, 2@927,626]", buttons().toString());
    }

    @Test
    public void aTapOnAButtonOpensItsChapter() {
        start(0);
        BaseStage menu = stage();
        tap(find(menu.getRoot(), SpineGroup.class).get(0));
        assertNotSame(menu, stage());
        assertEquals("TeachStage", stage().getClass().getSimpleName());
        pressBack();
        assertSame(menu, stage());
    }
}
