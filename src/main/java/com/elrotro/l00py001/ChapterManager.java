/*
 * Builds the chapter for a numbered menu slot and hands it to the current screen. Chapters 1, 4
 * and 7 each run a TeachStage driven by a json script under that chapter's folder; the others run
 * one or two game stages in the order they are added. A number outside 1 to 10 matches no case, so
 * the screen keeps its current chapter.
 */
package com.elrotro.l00py001;

import cn.ayogame.utils.BaseChapter;
import cn.ayogame.utils.BaseScreen;

import com.elrotro.g514.Stage514;
import com.elrotro.g515.Stage515;
import com.elrotro.g516.Stage516;
import com.elrotro.g517.Stage517;
import com.elrotro.g518.Stage518;
import com.elrotro.g519.Stage519;
import com.elrotro.g520.Stage520;
import com.elrotro.g521.Stage521;
import com.elrotro.g522.Stage522;
import com.elrotro.g523.Stage523;
import com.elrotro.pinyin.teachStage.TeachStage;

public class ChapterManager extends com.elrotro.widget.ChapterManager {
    
    /**
     * Chapter ids; they match the folder prefixes of the asset paths, such as ch1/teach/teach.json
     * here and the ch10 paths used by Stage523.
     */
    public static final String CH_1 = "ch1";
    public static final String CH_2 = "ch2";
    public static final String CH_3 = "ch3";
    public static final String CH_4 = "ch4";
    public static final String CH_5 = "ch5";
    public static final String CH_6 = "ch6";
    public static final String CH_7 = "ch7";
    public static final String CH_8 = "ch8";
    public static final String CH_9 = "ch9";
    public static final String CH_10 = "ch10";
    
    @Override
    public void gotoChapter(int chapter) {
        BaseScreen screen = BaseScreen.getScreen();
        switch (chapter) {
            // 教学关
            case 1: {
                BaseChapter chapter1 = new BaseChapter(CH_1);
                // The teach stage gets the chapter id plus the path of its script, while game
                // stages get only the id.
                chapter1.addStage(TeachStage.class, chapter1.getChapterId(), "ch1/teach/teach.json");
                screen.setChapter(chapter1);
            }
            break;
            case 2: {
                BaseChapter chapter2 = new BaseChapter(CH_2);
                // Stages are added in play order, Stage514 before Stage515.
                chapter2.addStage(Stage514.class, chapter2.getChapterId());
                chapter2.addStage(Stage515.class, chapter2.getChapterId());
                screen.setChapter(chapter2);
            }
            break;
            case 3: {
                BaseChapter chapter3 = new BaseChapter(CH_3);
                chapter3.addStage(Stage516.class, chapter3.getChapterId());
                screen.setChapter(chapter3);
            }
            break;
            // 教学关
            case 4: {
                BaseChapter chapter4 = new BaseChapter(CH_4);
                chapter4.addStage(TeachStage.class, chapter4.getChapterId(), "ch4/teach/teach.json");
                screen.setChapter(chapter4);
            }
            break;
            case 5: {
                BaseChapter chapter5 = new BaseChapter(CH_5);
                chapter5.addStage(Stage517.class, chapter5.getChapterId());
                chapter5.addStage(Stage518.class, chapter5.getChapterId());
                screen.setChapter(chapter5);
            }
            break;
            case 6: {
                BaseChapter chapter6 = new BaseChapter(CH_6);
                chapter6.addStage(Stage519.class, chapter6.getChapterId());
                screen.setChapter(chapter6);
            }
            break;
            // 教学关
            case 7: {
                BaseChapter chapter7 = new BaseChapter(CH_7);
                chapter7.addStage(TeachStage.class, chapter7.getChapterId(), "ch7/teach/teach.json");
                screen.setChapter(chapter7);
            }
            break;
            case 8: {
                BaseChapter chapter8 = new BaseChapter(CH_8);
                chapter8.addStage(Stage520.class, chapter8.getChapterId());
                chapter8.addStage(Stage521.class, chapter8.getChapterId());
                screen.setChapter(chapter8);
            }
            break;
            case 9: {
                BaseChapter chapter9 = new BaseChapter(CH_9);
                chapter9.addStage(Stage522.class, chapter9.getChapterId());
                screen.setChapter(chapter9);
            }
            break;
            case 10: {
                BaseChapter chapter10 = new BaseChapter(CH_10);
                // Chapter 10 holds only the review quiz, Stage523.
                chapter10.addStage(Stage523.class, chapter10.getChapterId());
                screen.setChapter(chapter10);
            }
            break;
        }
    }
}
