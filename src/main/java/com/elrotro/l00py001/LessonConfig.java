/*
 * Supplies this lesson's menu setup and the record ids its stages use. The constants are fixed id
 * strings, such as the REV ids that Stage523 gives its nine review pages. The constructor fills
 * the inherited menu fields: background and music paths, ten button atlases, skins and positions,
 * one for each chapter ChapterManager can open, with a layout chosen by pyLevel. On a first study
 * at level 0 it may also set the intro video path.
 */
package com.elrotro.l00py001;

import cn.ayogame.utils.BaseGame;

import com.badlogic.gdx.math.Vector2;
import com.elrotro.access.Config;

public class LessonConfig extends Config {
    /**
     * Three review ids per sound: ids 1, 2 and 3 go with the Exercise1, Exercise2 and Exercise3
     * pages in Stage523.
     */
    public static final String REV_A1 = "py_rev0001";
    public static final String REV_A2 = "py_rev0004";
    public static final String REV_A3 = "py_rev0007";

    public static final String REV_O1 = "py_rev0002";
    public static final String REV_O2 = "py_rev0005";
    public static final String REV_O3 = "py_rev0008";

    public static final String REV_E1 = "py_rev0003";
    public static final String REV_E2 = "py_rev0006";
    public static final String REV_E3 = "py_rev0009";

    public static final String ID_ALP_A1 = "py_alp0001";
    public static final String ID_ALP_A2 = "py_alp0002";
    public static final String ID_ALP_A3 = "py_alp0003";
    public static final String ID_ALP_A4 = "py_alp0004";

    public static final String ID_ALP_O1 = "py_alp0005";
    public static final String ID_ALP_O2 = "py_alp0006";
    public static final String ID_ALP_O3 = "py_alp0007";
    public static final String ID_ALP_O4 = "py_alp0008";

    public static final String ID_ALP_E1 = "py_alp0009";
    public static final String ID_ALP_E2 = "py_alp0010";
    public static final String ID_ALP_E3 = "py_alp0011";
    public static final String ID_ALP_E4 = "py_alp0012";

    public static final String ID_CPD_MA1 = "py_cpd0001";
    public static final String ID_CPD_MA2 = "py_cpd0002";
    public static final String ID_CPD_MA3 = "py_cpd0003";
    public static final String ID_CPD_MA4 = "py_cpd0004";

    public static final String ID_CPD_BA1 = "py_cpd0005";
    public static final String ID_CPD_BA2 = "py_cpd0006";
    public static final String ID_CPD_BA3 = "py_cpd0007";
    public static final String ID_CPD_BA4 = "py_cpd0008";

    public static final String ID_CPD_BO2 = "py_cpd0009";
    public static final String ID_CPD_BO4 = "py_cpd0010";

    public static final String ID_CPD_MO2 = "py_cpd0011";
    public static final String ID_CPD_MO4 = "py_cpd0012";

    public static final String ID_CPD_PO1 = "py_cpd0015";
    public static final String ID_CPD_MO3 = "py_cpd0016";

    public static final String ID_CPD_BO1 = "py_cpd0014";
    public static final String ID_CPD_GE1 = "py_cpd0017";
    public static final String ID_CPD_GE2 = "py_cpd0018";
    public static final String ID_CPD_ZHE1 = "py_cpd0019";
    public static final String ID_CPD_ZHE2 = "py_cpd0020";
    public static final String ID_CPD_SHE2 = "py_cpd0021";
    public static final String ID_CPD_SHE4 = "py_cpd0022";
    public static final String ID_CPD_KE3 = "py_cpd0023";
    public static final String ID_CPD_KE4 = "py_cpd0024";


    public LessonConfig() {
        bgPath = "claz/mainStage/image/rgb888_bg.png";

        bgmPath = "claz/mainStage/music/bgm_py_menu.mp3";

        pyChapters = new int[]{0, 3, 6, 9, 10};
        // buttonPath, skinName and both chapterPos layouts hold ten entries each, one per chapter
        // of ChapterManager, so adding a chapter means extending all of them.
        buttonPath = new String[]{"claz/mainStage/anim/a.atlas", "claz/mainStage/anim/a.atlas", "claz/mainStage/anim/a.atlas",
                "claz/mainStage/anim/o.atlas", "claz/mainStage/anim/o.atlas", "claz/mainStage/anim/o.atlas",
                "claz/mainStage/anim/e.atlas", "claz/mainStage/anim/e.atlas", "claz/mainStage/anim/e.atlas",
                "claz/mainStage/anim/dianshi.atlas"};
        skinName = new String[]{"3", "1", "2", "3", "1", "2", "3", "1", "2", "default"};
        // firstStudy reads as true until it is saved, so this check runs until the flag is written
        // false here or by FinishVideoTask.
        if (pyLevel == 0 && BaseGame.PREF.getBoolean("firstStudy", true)) {
            try {
                // The class name is built from the event's class id; if the class or its field is
                // missing, the trace is printed, logoMp4Path is not set here and firstStudy stays
                // true, so the check repeats on the next launch.
                Class<?> clz = BaseGame.getLessonLoader().loadClass("com.elrotro." + BaseGame.EVENT.getClassId() + ".LessonConfig");
                try {
                    // only play the intro video when the lesson's config supports it
                    clz.getField("logoMp4Path");
                    logoMp4Path = "videos/l00py001_ch1_0.mp4";
                    // Saved at once, so the video is offered only once even if playback never
                    // completes.
                    BaseGame.PREF.putBoolean("firstStudy", false);
                    BaseGame.PREF.flush();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // pyLevel -1 uses a five-by-two grid, 300 apart, in rows at y 430 and 730; otherwise three
        // positions repeat for each group of three chapters, with the tenth set apart at (573,
        // 348).
        if (pyLevel == -1) {
            chapterPos = new Vector2[]{
                    new Vector2(0, 430), new Vector2(300, 430), new Vector2(600, 430), new Vector2(900, 430), new Vector2(1200, 430),
                    new Vector2(0, 730), new Vector2(300, 730), new Vector2(600, 730), new Vector2(900, 730), new Vector2(1200, 730),
            };
        } else {
            chapterPos = new Vector2[]{
                    new Vector2(220, 638), new Vector2(573, 448), new Vector2(927, 626),
                    new Vector2(220, 638), new Vector2(573, 448), new Vector2(927, 626),
                    new Vector2(220, 638), new Vector2(573, 448), new Vector2(927, 626),
                    new Vector2(573, 348)
            };
        }
    }
}
