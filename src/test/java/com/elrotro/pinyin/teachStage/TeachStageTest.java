/*
 * Plays chapter 1 from the level-0 menu: it waits for the first try with Space up, then holds
 * Space until one result arrives, scored 75 with one wrong id, and expects the menu back within a
 * second.
 */
package com.elrotro.pinyin.teachStage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import cn.ayogame.utils.BaseStage;

import com.elrotro.UI.GameBar;
import com.elrotro.l00py001.LessonTest;
import com.elrotro.widget.SpineGroup;

import org.junit.Test;

public class TeachStageTest extends LessonTest {

    @Test
    public void chapterOneTeachesFourTonesAndScoresTheReadOnes() {
        start(0);
        BaseStage menu = stage();
        tap(find(menu.getRoot(), SpineGroup.class).first());
        GameBar bar = find(stage().getRoot(), GameBar.class).first();
        // The first try stays quiet, the other three are read aloud.
        waitUntil(20, () -> bar.getTimes() == 1);
        spaceHeld = true;
        waitUntil(60, () -> results.size == 1);
        assertEquals("ch1 TeachStage 75 [py_alp0001]", results.first());
        waitUntil(1, () -> stage() == menu);
        assertSame(menu, stage());
    }
}
