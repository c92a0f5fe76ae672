/*
 * Runs a four-round letter-picking game: each round shows five balloons on a scrolling background,
 * two carrying the round's right letter and three carrying other letters. Taps go through one
 * shared ClickListener. A right pick flies its letter to that round's slot, while a wrong pick
 * plays the balloon's wrong animation and counts against the score. When both right letters of a
 * round are in, attack() has the dog fire a shot that pops the round's balloons and then calls
 * nextLevel(), which scrolls the background on by one round or, after the fourth, ends the stage.
 * The field level indexes every per-round array, and only nextLevel() advances it.
 */
package com.elrotro.g517;

import cn.ayogame.actions.BoneBindAction;
import cn.ayogame.utils.BaseGroup;
import cn.ayogame.utils.BaseImage;
import cn.ayogame.utils.BaseMusic;
import cn.ayogame.utils.BaseSound;
import cn.ayogame.utils.BaseStage;
import cn.ayogame.utils.Resource;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.elrotro.UI.GameBar;
import com.elrotro.particleutil.CCParticleActor;
import com.elrotro.utils.RandomUtil;
import com.elrotro.widget.Prompt;
import com.elrotro.widget.Ribbon;
import com.elrotro.widget.SpineGroup;

public class Stage517 extends BaseStage {
    private BaseGroup bgs;

    private BaseImage[] ui;

    private SpineGroup[] arrows;

    private SpineGroup dog;

    /**
     * Five candidate balloon spots per round, with x in background-group coordinates and y
     * measured down from the top of the stage. Rows sit about 880 apart in x, matching the scroll
     * in nextLevel(): round 0 at x 1431 with the group at -750 lands at 681 on screen, and round 1
     * at x 2262 with the group at -1630 lands at 632.
     */
    private Vector2[][] choiceVec = {
            {new Vector2(1431, 334), new Vector2(1651, 299), new Vector2(1821, 405), new Vector2(1542, 541), new Vector2(1728, 607)},
            {new Vector2(2262, 306), new Vector2(2511, 312), new Vector2(2689, 444), new Vector2(2369, 540), new Vector2(2560, 573)},
            {new Vector2(3196, 283), new Vector2(3392, 325), new Vector2(3560, 295), new Vector2(3208, 559), new Vector2(3485, 537)},
            {new Vector2(4162, 357), new Vector2(4440, 357), new Vector2(4131, 585), new Vector2(4295, 523), new Vector2(4451, 613)},
    };

    /**
     * Balloons per round, five each; a balloon's user object is its letter image, and that image's
     * user object is a Boolean telling whether the letter is right.
     */
    private SpineGroup[][] choices;
    /**
     * Target centre (x, y) per round that picked letters fly to; both right letters of a round
     * land on the same point.
     */
    private float[] distVec = {556, 83, 685, 83, 814, 83, 942, 83};
    /**
     * Per-round id passed to setWrong on a wrong tap.
     */
    private String[] wrongId = {"py_alp0005", "py_alp0006", "py_alp0007", "py_alp0008"};
    private GameBar bar;
    private BaseImage bank;

    /**
     * Current round: 0 to 3 while playing, raised to 4 by nextLevel() when the stage ends.
     */
    private int level;
    /**
     * Right letters collected in the current round; reaching 2 finishes the round, and nextLevel()
     * resets it.
     */
    private int rightNum;
    /**
     * Wrong taps over the whole stage; each costs 3 points in getScore().
     */
    private int wrongTimes;

    private ClickListener listener;

    private BaseSound sound;
    private BaseMusic begin, start, end;

    private CCParticleActor effect;

    public Stage517(String name) {
        super(name);
    }

    public void asyncLoad() {
        bar = new GameBar(this, 0, 4);
        // Must run before initChoices(), which attaches this listener to every balloon.
        initListener();
        initSound();

        bgs = new BaseGroup();
        BaseImage bg1 = new BaseImage("ch5/g517/img/bg_1.png");
        BaseImage bg2 = new BaseImage("ch5/g517/img/bg_2.png");
        bg2.setPosition(710, 0);
        BaseImage bg3 = new BaseImage("ch5/g517/img/bg_3.png");
        bg3.setPosition(2133, 0);
        BaseImage bg4 = new BaseImage("ch5/g517/img/bg_4.png");
        bg4.setPosition(3555, 0);
        bgs.addActors(bg1, bg2, bg3, bg4);
        addActor(bgs);
        // Shifts the background group so that round 0's balloon spots are on screen.
        bgs.setPosition(-750, 0);

        // Needs bgs to exist, since balloons are added to it. The letter images added here come
        // before bank, ui, arrows, dog and bar in draw order.
        initChoices();

        bank = new BaseImage("ch5/g517/img/bank.png");
        bank.setPosition(304, 12);
        addActor(bank);

        // ui[0] starts visible and the other four start transparent; ui[level + 1] is revealed as
        // round level progresses.
        ui = new BaseImage[5];
        final float[] uiVec = {393, 750, 527, 750, 655, 752, 782, 752, 912, 750};
        for (int i = 0; i < 5; i++) {
            ui[i] = new BaseImage("ch5/g517/img/ui_o0.png".replace("o0", "o" + i), TextureFilter.Linear);
            // Like choiceVec, y values are measured from the top, so ui[0] ends at getHeight() -
            // 750.
            ui[i].setPosition(uiVec[i * 2], getHeight() - uiVec[i * 2 + 1]);
            if (i != 0) {
                ui[i].setColor(1, 1, 1, 0);
            }
            addActor(ui[i]);
        }

        arrows = new SpineGroup[4];
        final float[] arrowVec = {508, 90, 637, 90, 766, 90, 896, 90};
        for (int i = 0; i < 4; i++) {
            arrows[i] = new SpineGroup("ch5/g517/anim/jiant.atlas");
            arrows[i].setPosition(arrowVec[i * 2], arrowVec[i * 2 + 1]);
            // idle3 marks a round that is not current; show() and nextLevel() switch the current
            // round's arrow to idle2.
            arrows[i].playAnim("idle3", true);
            addActor(arrows[i]);
        }

        dog = new SpineGroup("ch5/g517/anim/feijigou2.atlas");
        dog.setPosition(300, 383);
        dog.playAnim("idle", true);
        addActor(dog);
        // Added last so the bar draws above everything else.
        addActor(bar);
    }

    private void initSound() {
        begin = new BaseMusic(this, "ch5/g517/sound/lvo_begin.mp3");
        start = new BaseMusic(this, "ch5/g517/sound/lvo_start.mp3");
        end = new BaseMusic(this, "ch5/g517/sound/lvo_end.mp3");

        sound = new BaseSound(this);
        // Keys o0 to o3 map to svo_o1 to svo_o4, so the listener's "o" + level plays the voice for
        // round level.
        for (int i = 0; i < 4; i++) {
            sound.add("o" + i, "ch5/g517/sound/svo_o1.mp3".replace("o1", "o" + (i + 1)));
        }
        sound.add("attack", "ch5/g517/sound/sfx_attack.mp3");
        sound.add("pickUp", "ch5/g517/sound/sfx_button_in.mp3");
        sound.add("wrong", "ch5/g517/sound/sfx_cuowu.mp3");
        sound.add("remove", "ch5/g517/sound/sfx_remove.mp3");
        sound.add("right", "ch5/g517/sound/sfx_right.mp3");
        sound.add("move", "ch5/g517/sound/sfx_move.mp3");
        sound.add("implant", "ch5/g517/sound/sfx_fangru.mp3");
    }

    private void initChoices() {
        choices = new SpineGroup[4][5];
        RandomUtil<Integer> util = new RandomUtil<Integer>(new Integer[]{0, 1, 2, 3, 4});
        String[] imgName = new String[]{"o1", "o2", "o3", "o4", "a1", "a2", "a3", "a4", "e1", "e2", "e3", "e4"};
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 5; j++) {
                choices[i][j] = new SpineGroup("ch5/g517/anim/feixq.atlas");
                // An empty TextureRegion has zero width and height, so this blanks the f01 art in
                // the zimu slot and only the bound letter image shows.
                changeAttachment(choices[i][j], "zimu", "f01", null);
                choices[i][j].setSizeToSpine();
                final BaseImage img;
                // the first two choices of each level are the right ones, the rest get any other letter
                if (j < 2) {
                    // imgName[i] is o1 to o4, so round i's right letter is o(i + 1).
                    img = new BaseImage("ch5/g517/img/a1.png".replace("a1", imgName[i]), TextureFilter.Linear);
                    img.setUserObject(true);
                } else {
                    String name;
                    // MathUtils.random(0, 11) includes both ends; the loop retries until it gets
                    // any letter but this round's right one, so wrong letters may repeat.
                    do {
                        name = imgName[MathUtils.random(0, 11)];
                    } while (name.equals(imgName[i]));
                    img = new BaseImage("ch5/g517/img/a1.png".replace("a1", name), TextureFilter.Linear);
                    img.setUserObject(false);
                }
                choices[i][j].setUserObject(img);
                // The image stays a stage child but follows the balloon's zimu bone, so it moves
                // with the balloon when bgs scrolls.
                img.addAction(BoneBindAction.create(choices[i][j].getSpine().getSkeleton().findBone("zimu"),
                        choices[i][j], Align.center, false));
                // Lets taps pass through to the balloon that carries the listener.
                img.setTouchable(Touchable.disabled);

                Vector2 v = choiceVec[i][util.getListRandom()];
                choices[i][j].setPosition(v.x, getHeight() - v.y);
                choices[i][j].playAnim("idle", true);
                // Staggers the idle loop phase (0, 0.3, 0.6, 0.9 and 1.2 s for j = 0 to 4) so the
                // balloons do not bob in unison.
                choices[i][j].getSpine().getState().getCurrent(0).setTrackTime(0.3f * j);
                choices[i][j].addListener(listener);
                // Balloons start untouchable; show() enables round 0 after the intro voice.
                choices[i][j].setTouchable(Touchable.disabled);
                bgs.addActors(choices[i][j]);
                addActor(img);
            }
        }
    }

    private void changeAttachment(SpineGroup group, String slotName, String attachmentName, String regionPath) {
        changeAttachment(group, slotName, attachmentName, regionPath, 1.0f, new Vector2(0, 0));
    }

    /**
     * Overwrites an attachment's region, sizes it from that region and applies scale and offset.
     * updateOffset() then recomputes the attachment's geometry from those values, without which
     * the old shape would still be drawn. A null path gives a zero-size region; otherwise the
     * texture is looked up in Resource by path and switched to linear filtering.
     */
    private void changeAttachment(SpineGroup group, String slotName, String attachmentName, String regionPath, float scale, Vector2 offset) {
        TextureRegion region;
        if (regionPath == null) {
            region = new TextureRegion();
        } else {
            Texture texture = (Texture) Resource.getResource().get(regionPath);
            texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
            region = new TextureRegion(texture);
        }
        RegionAttachment attachment = (RegionAttachment) group.getSpine().getSkeleton().getAttachment(slotName, attachmentName);
        attachment.setWidth(region.getRegionWidth());
        attachment.setHeight(region.getRegionHeight());
        attachment.setRegion(region);
        attachment.setScaleX(scale);
        attachment.setScaleY(scale);
        attachment.setX(offset.x);
        attachment.setY(offset.y);
        attachment.updateOffset();
    }

    private void initListener() {
        listener = new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // One listener serves every balloon; getListenerActor() yields the balloon it was
                // attached to.
                final SpineGroup choice = (SpineGroup) event.getListenerActor();
                final BaseImage img = (BaseImage) choice.getUserObject();
                boolean right = (Boolean) img.getUserObject();
                // Locks the whole current round while this pick resolves, so a second tap cannot
                // start during the animations.
                setTouchable(false);
                if (right) {
                    // A picked balloon takes no more taps while it fades out.
                    choice.removeListener(this);
                    // Plays the right animation once, then loops out.
                    choice.playAnim("right", false, choice.animRun("out", true));
                    // After 0.4 s the letter is detached from the balloon, which then waits 1.6 s,
                    // fades over 0.5 s and is removed.
                    choice.addAction(Actions.sequence(Actions.delay(0.4f), Actions.run(new Runnable() {

                        @Override
                        public void run() {
                            // Dropping the actions stops the bone binding so the letter can move
                            // freely; toFront() draws it above the bank and ui while it travels.
                            img.clearActions();
                            img.toFront();
                            // After 0.25 s the letter glides for 0.5 s to its slot centre, runs
                            // the scoring step below and is then removed from the stage.
                            img.addAction(Actions.sequence(Actions.delay(0.25f),
                                    Actions.moveToAligned(distVec[level * 2], distVec[level * 2 + 1], Align.center, 0.5f),
                                    Actions.run(new Runnable() {

                                        @Override
                                        public void run() {
                                            sound.play("right", false);
                                            rightNum++;
                                            // Second right letter: the round is complete. The bar
                                            // gains a tick, the round's ui image is shown fully
                                            // and pulsed to 1.2x, the round's voice plays, and
                                            // then attack() runs. Touch stays off until
                                            // nextLevel() turns it back on.
                                            if (rightNum == 2) {
                                                bar.addTimes(true);
                                                ui[level + 1].setColor(1, 1, 1, 1);
                                                ui[level + 1].setOrigin(Align.center);
                                                ui[level + 1].addAction(Actions.sequence(
                                                        Actions.delay(0.3f),
                                                        Actions.scaleTo(1.2f, 1.2f, 0.3f),
                                                        Actions.run(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                sound.play("o" + level, false);
                                                            }
                                                        }),
                                                        Actions.scaleTo(1, 1, 0.2f),
                                                        Actions.delay(0.3f),
                                                        Actions.run(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                attack();
                                                            }
                                                        })
                                                ));
                                            } else {
                                                // First right letter: the ui image shows at half
                                                // alpha as partial progress, and the round is
                                                // reopened for the second pick.
                                                ui[level + 1].setColor(1, 1, 1, 0.5f);
                                                setTouchable(true);
                                                ui[level + 1].setOrigin(Align.center);
                                                ui[level + 1].addAction(Actions.sequence(
                                                        Actions.delay(0.3f),
                                                        Actions.run(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                sound.play("o" + level, false);
                                                            }
                                                        }),
                                                        Actions.scaleTo(1.3f, 1.3f, 0.3f),
                                                        Actions.scaleTo(1.0f, 1.0f, 0.2f),
                                                        Actions.run(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                setTouchable(true);
                                                            }
                                                        })
                                                ));
                                            }
                                        }
                                    }),
                                    Actions.removeActor()
                            ));
                        }
                    }), Actions.delay(1.6f), Actions.alpha(0, 0.5f), Actions.removeActor()));
                } else {
                    // A wrong pick leaves the balloon in play; it only counts against the score.
                    setWrong(wrongId[level]);
                    wrongTimes++;
                    sound.play("wrong", false);
                    // Once the wrong animation ends, the balloon resumes its idle loop and the
                    // round accepts taps again.
                    choice.playAnim("wrong", false, new Runnable() {

                        @Override
                        public void run() {
                            choice.playAnim("idle", true);
                            setTouchable(true);
                        }
                    });
                }
            }
        };
    }

    /**
     * Called only after a round's second right letter. The dog's attack animation plays at once;
     * at 1.05 s a bullet appears at (470, 377) and moves 500 px right in 0.6 s. Its arrival pops
     * the round and, one second later, starts nextLevel(). The dog turns happy 0.3 s after the
     * bullet appears.
     */
    private void attack() {
        sound.play("attack", false);
        dog.playAnim("attack", false, dog.animRun("idle", true));
        dog.addAction(Actions.sequence(
                Actions.delay(1.05f),
                Actions.run(new Runnable() {

                    @Override
                    public void run() {
                        final BaseImage bullet = new BaseImage("ch5/g517/img/boom.png");
                        bullet.setPosition(470, 377);
                        addActor(bullet);
                        bullet.addAction(Actions.sequence(
                                Actions.moveBy(500, 0, 0.6f),
                                Actions.run(new Runnable() {

                                    @Override
                                    public void run() {
                                        final SpineGroup effect = new SpineGroup("ch5/g517/anim/ddbz.atlas");
                                        // The burst is centred where the bullet stopped, and it
                                        // removes itself when its animation finishes.
                                        effect.setPosition(bullet.getX(Align.center), bullet.getY(Align.center));
                                        effect.playAnim("idle", false, new Runnable() {

                                            @Override
                                            public void run() {
                                                effect.remove();
                                            }
                                        });
                                        addActor(effect);

                                        int index = 0;
                                        // Visits all five balloons of the round, staggered by
                                        // index * 0.1 s, so the fifth starts 0.4 s after the
                                        // first.
                                        for (final SpineGroup c : choices[level]) {
                                            c.addAction(Actions.sequence(Actions.delay(index * 0.1f), Actions.run(new Runnable() {

                                                @Override
                                                public void run() {
                                                    sound.play("remove", false);
                                                    c.playAnim("die", false, new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            c.remove();
                                                        }
                                                    });
                                                    final BaseImage img = (BaseImage) c.getUserObject();
                                                    // The letter is removed 0.195 s after its balloon
                                                    // starts dying; clearing actions first ends the bone
                                                    // binding.
                                                    img.addAction(Actions.sequence(Actions.delay(0.195f), Actions.run(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            img.clearActions();
                                                            img.remove();
                                                        }
                                                    })));
                                                }
                                            })));
                                            index++;
                                        }
                                    }
                                }),
                                Actions.alpha(0),
                                Actions.delay(1),
                                Actions.run(new Runnable() {

                                    @Override
                                    public void run() {
                                        nextLevel();
                                    }
                                }),
                                Actions.removeActor()
                        ));
                    }
                }),
                Actions.delay(0.3f),
                Actions.run(dog.animRun("happy", false, dog.animRun("idle", true)))
        ));
    }

    /**
     * Increments level first, so arrows[level - 1] is the finished round's arrow. At level 4 it
     * shows the ribbon and plays the end voice, which then runs getOnFinish(). That branch never
     * calls setTouchable(), since choices has only four rows. Otherwise, after 0.5 s the dog walks
     * while bgs scrolls 880 px left over 3 s (from -750 to -1630 after round 0); then the new
     * round's arrow, the dog's idle loop and touch are restored.
     */
    private void nextLevel() {
        level++;
        arrows[level - 1].playAnim("idle3", true);
        if (level == 4) {
            Ribbon.show(this);
            end.play(getOnFinish());
        } else {
            rightNum = 0;
            bgs.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {

                @Override
                public void run() {
                    dog.playAnim("move", true);
                    sound.play("move", false);
                }
            }), Actions.moveBy(-880, 0, 3), Actions.run(new Runnable() {

                @Override
                public void run() {
                    arrows[level].playAnim("idle2", true);
                    dog.playAnim("idle", true);
                    setTouchable(true);
                }
            })));
        }
    }

    /**
     * Acts only on the current round's balloons, so level must be 0 to 3 when it is called.
     */
    private void setTouchable(boolean touchable) {
        for (SpineGroup c : choices[level]) {
            c.setTouchable(touchable ? Touchable.enabled : Touchable.disabled);
        }
    }

    /**
     * Plays the background music and the begin voice, then the start voice. The click prompt
     * appears as start begins; touch and the first arrow wait until start finishes.
     */
    @Override
    public void show() {
        super.show();
        playBgm("ch5/g517/sound/bgm.mp3");
        begin.play(new Runnable() {

            @Override
            public void run() {
                start.play(new Runnable() {

                    @Override
                    public void run() {
                        arrows[0].playAnim("idle2", true);
                        setTouchable(true);
                    }
                });
                Vector2 target = new Vector2();
                // Since balloons 0 and 1 of each round are the right ones, this stops at index 0.
                // The target is choices[0][0]'s centre in stage coordinates, so it includes the
                // bgs offset.
                for (int i = 0; i < choices[0].length; i++) {
                    if ((Boolean) ((BaseImage) choices[0][i].getUserObject()).getUserObject()) {
                        target = choices[0][i].localToStageCoordinates(new Vector2(choices[0][i].getWidth() / 2, choices[0][i].getHeight() / 2));
                        break;
                    }
                }
                Prompt prompt = new Prompt(Prompt.PromptType.click, target);
                addActor(prompt);
            }
        });
    }

    /**
     * Percent of bar ticks, using integer division, minus 3 per wrong tap, floored at 0. For
     * example, 4 of 4 ticks with 2 wrong taps gives 100 - 6 = 94; 3 of 4 gives 75; and 4 of 4 with
     * 35 wrong taps gives -5, which is returned as 0.
     */
    public int getScore() {
        return (bar.getTimes() * 100) / bar.getMaxTimes() - wrongTimes * 3 >= 0
                ? (bar.getTimes() * 100) / bar.getMaxTimes() - wrongTimes * 3
                : 0;
    }
}
