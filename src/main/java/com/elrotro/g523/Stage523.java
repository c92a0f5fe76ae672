/*
 * Runs a nine-page review quiz: each page is an Exercise built by reflection from a registered
 * class and argument list, laid side by side and slid one screen left per answer. A shared ensure
 * button checks the current page, records the result in grade, plays a right or wrong animation
 * and sound, then advances or, after the last page, shows a Report. From the report a page marked
 * wrong can be reopened and retried until right. Input stays disabled while intro voice clips play
 * and while pages slide.
 */
package com.elrotro.g523;

import cn.ayogame.utils.Base;
import cn.ayogame.utils.BaseImage;
import cn.ayogame.utils.BaseMusic;
import cn.ayogame.utils.BaseSound;
import cn.ayogame.utils.BaseStage;
import cn.ayogame.utils.Resource;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.UI.GameBar;
import com.elrotro.l00py001.LessonConfig;
import com.elrotro.widget.SpineGroup;

public class Stage523 extends BaseStage {
    private GameBar bar;
    /**
     * Index of the active page: climbs by one per answer on the first pass, then is set by the
     * report's click when retrying.
     */
    private int current;
    /**
     * Entry i holds the constructor arguments for entry i of classes; addExercise keeps the two
     * lists aligned.
     */
    private Array<Object[]> args;
    private Array<Class<? extends Exercise>> classes;
    private Exercise[] exercises;
    /**
     * False during the first pass; set true once the last page is answered, which switches the
     * ensure handler into retry mode.
     */
    private boolean complete;
    /**
     * Fetched when the stage is constructed, before asyncLoad runs; it is the first argument of
     * every exercise.
     */
    private TextureAtlas atlas = (TextureAtlas) Resource.getResource().get("ch10/g523/img/exercise.atlas");
    private Report report;
    private BaseImage ensure;
    /**
     * One result per page, overwritten on each ensure click for that page; read by isSuccess,
     * getScore and the report.
     */
    private boolean[] grade;
    private BaseMusic[] begins;
    /**
     * Page indices at which the next clip in begins takes over: with {3, 6, 9}, clip 0 leads pages
     * 0 to 2, clip 1 pages 3 to 5 and clip 2 pages 6 to 8.
     */
    private int[] changeLvs;
    private int bmIndex;
    private BaseSound sound;


    public Stage523(String name) {
        super(name);
    }

    @Override
    public void asyncLoad() {
        initSound();

        args = new Array<Object[]>();
        classes = new Array<Class<? extends Exercise>>();
        initExercises();

        // The bar is sized by the registered exercise count, so initExercises must run first.
        bar = new GameBar(this, 0, classes.size);
        loadExercise();
        // Page i starts at x = width × i, so page 0 fills the screen and later pages wait off to
        // the right; all start untouchable until show's intro clip ends.
        for (int i = 0; i < exercises.length; i++) {
            exercises[i].setPosition(getWidth() * i, 0);
            addActor(exercises[i]);
            exercises[i].setTouchable(Touchable.disabled);
        }
        // Sized from the built pages so every page index has a slot.
        grade = new boolean[exercises.length];
        report = new Report(this, grade);
        report.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        // The listener reads ensure, which is only assigned further down; this works because
        // clicks arrive after asyncLoad has returned.
        report.setIrListener(new Report.iReportListener() {
            @Override
            public void click(final int index) {
                // Pages already right are ignored; a wrong page is reset, moved to x 0 and brought
                // in front of every other page, with ensure and the report stacked above it, and
                // current points at it so ensure checks this page.
                if (!grade[index]) {
                    current = index;
                    exercises[index].reset();
                    exercises[index].setPosition(0, 0);
                    exercises[index].toFront();
                    ensure.toFront();
                    report.toFront();
                    // The page and ensure become touchable only after the 0.5 s fade. The report
                    // is then made untouchable so its transparent area does not swallow clicks.
                    report.addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            exercises[index].setTouchable(Touchable.enabled);
                            ensure.setTouchable(Touchable.enabled);
                        }
                    }), Actions.touchable(Touchable.disabled)));
                }
            }
        });
        Base.intPos(report);
        report.setColor(1, 1, 1, 0);
        ensure = new BaseImage("ch10/g523/img/ensure.png", Texture.TextureFilter.Linear);
        ensure.setPosition(1116, 650, Align.center);
        ensure.setOrigin(Align.center);
        ensure.setScale(0.4f);
        ensure.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Input is blocked until the feedback sequence decides what comes next; each
                // branch below either re-enables it or shows the report.
                setTouchable(false);
                ensure.setTouchable(Touchable.disabled);
                final boolean correct = exercises[current].isRight();
                if (!correct) {
                    setWrong(exercises[current].getWrongId());
                }
                final SpineGroup effect = new SpineGroup(correct ? "ch10/g523/anim/right.atlas" : "ch10/g523/anim/wrong.atlas");
                // Stored before the animation ends so the branches below and isSuccess see it; a
                // retry overwrites the earlier false.
                grade[current] = exercises[current].isRight();
                effect.setPosition(getWidth() / 2, getHeight() / 2);
                sound.play(exercises[current].isRight() ? "nike" : "wrong", false);
                // After the one-shot idle animation ends, the effect loops idle2 while the next
                // step runs.
                effect.playAnim("idle", false, new Runnable() {
                    @Override
                    public void run() {
                        effect.playAnim("idle2", true);
                        // Retry mode: a right answer returns to the report, a wrong one resets the
                        // same page for another try.
                        if (complete) {
                            effect.remove();
                            if (grade[current]) {
                                report.toFront();
                                report.show();
                                if (isSuccess()) {
                                    sound.play("success", false);
                                }
                            } else {
                                exercises[current].reset();
                                exercises[current].setTouchable(Touchable.enabled);
                                ensure.setTouchable(Touchable.enabled);
                            }
                        } else {
                            // First pass: a page counts as done whether right or wrong, and
                            // bar.addTimes is called with true each time.
                            current++;
                            bar.addTimes(true);
                            // After the ninth answer current equals exercises.length, so nothing
                            // slides and the report is added to the stage for the first time.
                            if (current == exercises.length) {
                                complete = true;
                                effect.remove();
                                if (isSuccess()) {
                                    sound.play("success", false);
                                } else {
                                    sound.play("prompt", false);
                                }
                                addActor(report);
                                report.show();
                            } else {
                                // All pages move one screen left over 2 s after a 1 s delay, which
                                // brings page current to x 0.
                                for (Exercise e : exercises) {
                                    e.addAction(Actions.delay(1, Actions.moveBy(-getWidth(), 0, 2)));
                                }
                                // Timed on ensure: at 0.9 s the change sound plays and the effect
                                // fades out; at 3.0 s, when the slide has ended, the next intro
                                // clip plays and input returns only when that clip finishes.
                                ensure.addAction(Actions.sequence(Actions.delay(0.9f), Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        sound.play("change", false);
                                        effect.addAction(Actions.sequence(Actions.alpha(0, 0.09f), Actions.removeActor()));
                                    }
                                }), Actions.delay(2.1f, Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        effect.remove();
                                        // Example: after the third answer current is 3, equal to
                                        // changeLvs[0], so bmIndex becomes 1 and begins[1] plays;
                                        // current 9 never reaches this branch, so bmIndex stays
                                        // within begins.
                                        if (current == changeLvs[bmIndex]) {
                                            bmIndex += 1;
                                        }
                                        begins[bmIndex].play(new Runnable() {
                                            @Override
                                            public void run() {
                                                setTouchable(true);
                                                ensure.setTouchable(Touchable.enabled);
                                            }
                                        });
                                    }
                                }))));
                            }
                        }
                    }
                });
                addActor(effect);
            }
        });
        ensure.setTouchable(Touchable.disabled);
        addActor(ensure);
        addActor(bar);
    }

    /**
     * True only when every page is marked right; an empty array also gives true.
     */
    private boolean isSuccess() {
        for (boolean b : grade) {
            if (!b) {
                return false;
            }
        }
        return true;
    }

    private void initSound() {
        // Paths come from replacing the index in a template: i = 1 gives lvo_begin2.mp3,
        // svo_a2.mp3, svo_o2.mp3 and svo_e2.mp3.
        begins = new BaseMusic[3];
        changeLvs = new int[]{3, 6, 9};
        for (int i = 0; i < 3; i++) {
            begins[i] = new BaseMusic(this, "ch10/g523/sound/lvo_begin1.mp3".replace("begin1", "begin" + (i + 1)));
        }
        sound = new BaseSound(this);
        // Each sound is then played by key, as play("wrong") and play("success") do in the ensure
        // handler.
        for (int i = 0; i < 4; i++) {
            sound.add("a" + (i + 1), "ch10/g523/sound/svo_a1.mp3".replace("a1", "a" + (i + 1)));
            sound.add("o" + (i + 1), "ch10/g523/sound/svo_o1.mp3".replace("o1", "o" + (i + 1)));
            sound.add("e" + (i + 1), "ch10/g523/sound/svo_e1.mp3".replace("e1", "e" + (i + 1)));
        }
        sound.add("pickUp", "ch10/g523/sound/sfx_button_in.mp3");
        sound.add("button", "ch10/g523/sound/sfx_button.mp3");
        sound.add("change", "ch10/g523/sound/sfx_change.mp3");
        sound.add("implant", "ch10/g523/sound/sfx_implant.mp3");
        sound.add("wrong", "ch10/g523/sound/sfx_cuowu.mp3");
        sound.add("nike", "ch10/g523/sound/sfx_nike.mp3");
        sound.add("success", "ch10/g523/sound/svo_success.mp3");
        sound.add("prompt", "ch10/g523/sound/svo_prompt.mp3");
    }

    /**
     * Keeps classes and args aligned by index for loadExercise.
     */
    private void addExercise(Class<? extends Exercise> clz, Object... args) {
        classes.add(clz);
        this.args.add(args);
    }

    private void initExercises() {
        // Registration order is page order: three pages per exercise type, each in a, o, e order
        // with its review id; bar, grade and changeLvs all assume nine entries.
        addExercise(Exercise1.class, atlas, "a", new String[]{"a1", "a2", "a3", "a4"}, LessonConfig.REV_A1);
        addExercise(Exercise1.class, atlas, "o", new String[]{"o1", "o2", "o3", "o4"}, LessonConfig.REV_O1);
        addExercise(Exercise1.class, atlas, "e", new String[]{"e1", "e2", "e3", "e4"}, LessonConfig.REV_E1);

        addExercise(Exercise2.class, atlas, "a", new String[]{"a1", "a2", "a3", "a4"}, LessonConfig.REV_A2);
        addExercise(Exercise2.class, atlas, "o", new String[]{"o1", "o2", "o3", "o4"}, LessonConfig.REV_O2);
        addExercise(Exercise2.class, atlas, "e", new String[]{"e1", "e2", "e3", "e4"}, LessonConfig.REV_E2);

        addExercise(Exercise3.class, atlas, "ch10/g523/a.json", "a", LessonConfig.REV_A3);
        addExercise(Exercise3.class, atlas, "ch10/g523/o.json", "o", LessonConfig.REV_O3);
        addExercise(Exercise3.class, atlas, "ch10/g523/e.json", "e", LessonConfig.REV_E3);
    }

    /**
     * Parameter types come from each argument's runtime class, so the target constructor must
     * declare exactly those types, such as (TextureAtlas, String, String[], String);
     * getConstructor does not match supertypes. A null argument throws at getClass, while a failed
     * lookup or construction only prints the trace and leaves that slot null.
     */
    private void loadExercise() {
        exercises = new Exercise[classes.size];
        for (int i = 0; i < classes.size; i++) {
            Class<?>[] types = new Class<?>[args.get(i).length];
            for (int j = 0; j < types.length; j++) {
                types[j] = args.get(i)[j].getClass();
            }
            try {
                exercises[i] = classes.get(i).getConstructor(types).newInstance(args.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches every page at once; ensure is switched separately by each caller.
     */
    private void setTouchable(boolean touchable) {
        for (Exercise e : exercises) {
            e.setTouchable(touchable ? Touchable.enabled : Touchable.disabled);
        }
    }

    public BaseImage getEnsure() {
        return ensure;
    }

    @Override
    public void show() {
        super.show();
        playBgm("ch10/g523/sound/bgm_ch10.mp3");
        begins[0].play(new Runnable() {
            @Override
            public void run() {
                setTouchable(true);
                ensure.setTouchable(Touchable.enabled);
            }
        });
    }

    @Override
    public int getScore() {
        int rightNum = 0;
        for (boolean t : grade) {
            if (t) {
                rightNum++;
            }
        }
        return rightNum * 100 / exercises.length;
    }
}
