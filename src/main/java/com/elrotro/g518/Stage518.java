/*
 * Runs a four-round matching game in which two jointed spine arms fetch a chosen floating piece
 * and feed it to a central machine spine. asyncLoad builds the actors and picks the first
 * question, and show plays the intro and flies the four choices into their slots. A single shared
 * click listener either scores a wrong tap or starts a long callback chain. That chain runs move,
 * CatchAction bone posing, bone binding, the machine's eat animation and then nextLevel, which
 * restores the used choice and asks a new question. While that chain runs, all choices stay
 * untouchable, and touch comes back only when a prompt or the wrong animation finishes.
 */
package com.elrotro.g518;

import cn.ayogame.actions.BoneBindAction;
import cn.ayogame.utils.BaseGroup;
import cn.ayogame.utils.BaseImage;
import cn.ayogame.utils.BaseMusic;
import cn.ayogame.utils.BaseSound;
import cn.ayogame.utils.BaseStage;
import cn.ayogame.utils.Resource;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.elrotro.UI.GameBar;
import com.elrotro.utils.RandomUtil;
import com.elrotro.widget.Ribbon;
import com.elrotro.widget.SpineGroup;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class Stage518 extends BaseStage {
    /**
     * Shared rest point of both arms, below the stage bottom, where they start and return after
     * each catch.
     */
    private static final float startX = 700;
    private static final float startY = -120;
    /**
     * Shoulder points: an arm is moved here before posing, and CatchAction measures its reach from
     * the same point, so the two must stay in step.
     */
    private static final float leftX = 530;
    private static final float leftY = 106;
    private static final float rightX = 870;
    private static final float rightY = 106;
    /**
     * Segment lengths for the two-bone reach; a target is reachable only between 24.4 and 915.6
     * units from the shoulder.
     */
    private static final float upperArmLength = 445.6f;
    private static final float foreArmLength = 470f;
    /**
     * Spine bone names: the first two are posed by CatchAction, the third is where a caught choice
     * is bound.
     */
    private static final String leftName1 = "bone16";
    private static final String leftName2 = "bone17";
    private static final String leftName3 = "wu";
    private static final String rightName1 = "bone24";
    private static final String rightName2 = "bone25";
    private static final String rightName3 = "wu";

    private BaseImage bg;
    private SpineGroup rightArm;
    private SpineGroup leftArm;
    private SpineGroup machine;
    /**
     * Four choices, indexed 0 to 3; the index equals the letter image number and the value
     * compared with rightIndex.
     */
    private SpineGroup choices[];
    /**
     * Choice index that answers the current question, copied from its voiceIndex.
     */
    private int rightIndex;
    private int current;//当前题目下标
    private Question questions[];
    /**
     * Supplies question indices 0 to 3 for randomQuestion.
     */
    private RandomUtil<Integer> util = new RandomUtil<Integer>(new Integer[]{0, 1, 2, 3});
    private ClickListener listener;
    /**
     * Container inside the scroll pane; a swallowed choice is moved in here so the pane's clipping
     * hides it as it slides down.
     */
    private BaseGroup widget;
    private GameBar bar;
    private int level;//当前关卡
    /**
     * Counts wrong taps; each costs 3 points in getScore.
     */
    private int wrongTimes;
    private BaseSound sound;
    private BaseMusic begin;
    private BaseMusic end;
    private ScrollPane pane;

    /**
     * Off-stage start points as x, y pairs per choice index, used with bottom alignment, e.g.
     * choice 1 starts at (975, 900).
     */
    private float startVec[] = {1600, 380, 975, 900, 414, 850, -200, 384};
    /**
     * Slot points as x, y pairs, with y measured from the stage top: choice 0 rests at x 1081, y
     * getHeight() - 458.
     */
    private float choiceVec[] = {1081, 458, 879, 261, 582, 293, 346, 534};

    public Stage518(String name) {
        super(name);
    }

    /**
     * Builds every actor in draw order: background, both arms, machine, choices, clipping pane,
     * then the bar on top; the listener must exist before initChoice attaches it.
     */
    @Override
    public void asyncLoad() {
        bar = new GameBar(this, 0, 4);
        initSound();
        initListener();
        initQuestion();
        bg = new BaseImage("ch5/g518/img/bg.png");
        addActor(bg);

        leftArm = new SpineGroup("ch5/g518/anim/shoubi_L.atlas");
        leftArm.setPosition(startX, startY);
        leftArm.playAnim("idle", true);
        addActor(leftArm);

        rightArm = new SpineGroup("ch5/g518/anim/shoubi_R.atlas");
        rightArm.setPosition(startX, startY);
        rightArm.playAnim("idle", true);
        addActor(rightArm);

        machine = new SpineGroup("ch5/g518/anim/feiji.atlas");
        machine.setPosition(getWidth() / 2, 0);
        machine.playAnim("idle", true);
        addActor(machine);

        initChoice();

        // Fills the machine's slots for the first question before show plays the first prompt.
        randomQuestion();

        widget = new BaseGroup();
        pane = new ScrollPane(widget);
        pane.setBounds(540, 250, 300, 300);
        addActor(pane);
        addActor(bar);
    }

    /**
     * Voice prompts are keyed "sound0" to "sound3" by question index, so "sound" + current plays
     * the current question's prompt.
     */
    private void initSound() {
        begin = new BaseMusic(this, "ch5/g518/sound/lvo_begin.mp3");
        end = new BaseMusic(this, "ch5/g518/sound/lvo_end.mp3");
        sound = new BaseSound(this);
        sound.add("wrong", "ch5/g518/sound/svo_wrong.mp3");
        for (int i = 0; i < 4; i++) {
            sound.add("sound" + i, "ch5/g518/sound/svo_sound0.mp3".replace("sound0", "sound" + i));
        }

        sound.add("wrong1", "ch5/g518/sound/sfx_cuowu.mp3");
        sound.add("right", "ch5/g518/sound/sfx_right.mp3");
        sound.add("implant", "ch5/g518/sound/sfx_implant.mp3");
        sound.add("catch", "ch5/g518/sound/sfx_catch.mp3");
    }

    /**
     * Each choice shows its letter as a separate image that follows the spine bone "zimu", whose
     * own attachment is emptied.
     */
    private void initChoice() {
        choices = new SpineGroup[4];
        for (int i = 0; i < 4; i++) {
            choices[i] = new SpineGroup("ch5/g518/anim/feixq.atlas");
            choices[i].setSizeToSpine();
            choices[i].setPosition(startVec[i * 2], startVec[i * 2 + 1], Align.bottom);
            // A null path gives the slot an empty region, so only the bound letter image is
            // visible.
            changeAttachment(choices[i], "zimu", "f01", null);
            BaseImage img = new BaseImage("ch5/g518/img/or_0.png".replace("or_0", "or_" + i));
            img.addAction(BoneBindAction.create(choices[i].getSpine().getSkeleton().findBone("zimu"), choices[i], Align.center, false));
            choices[i].addActor(img);
            // Chain read back by the listener: choice to its image to the Integer index.
            choices[i].setUserObject(img);
            img.setUserObject(i);
            img.setTouchable(Touchable.disabled);
            choices[i].playAnim("idle", true);
            choices[i].addListener(listener);
            // Choices start untouchable; show enables them once the intro music ends.
            choices[i].setTouchable(Touchable.disabled);
            addActor(choices[i]);
        }
    }

    /**
     * Each entry holds the word image, the letter image, the correct choice index and the id
     * passed to setWrong; entries 2 and 3 share answer 3.
     */
    private void initQuestion() {
        questions = new Question[4];
        questions[0] = new Question("ch5/g518/img/b0.png", "ch5/g518/img/b.png", 0, "py_cpd0014");
        questions[1] = new Question("ch5/g518/img/m1.png", "ch5/g518/img/m.png", 1, "py_cpd0011");
        questions[2] = new Question("ch5/g518/img/m3.png", "ch5/g518/img/m.png", 3, "py_cpd0012");
        questions[3] = new Question("ch5/g518/img/m3_1.png", "ch5/g518/img/m.png", 3, "py_cpd0012");
    }

    /**
     * Sets current and rightIndex together, and shows the question's word and letter in slots zi01
     * and zi02 while zi03 stays empty until the answer is caught.
     */
    private void randomQuestion() {
        current = util.getListRandom();
        rightIndex = questions[current].getVoiceIndex();
        changeAttachment(machine, "zi01", "q02", questions[current].getWord());
        changeAttachment(machine, "zi02", "q02", questions[current].getLetter1());
        changeAttachment(machine, "zi03", "q02", null);
    }


    /**
     * One listener instance serves all four choices; the tapped one is found through
     * getListenerActor.
     */
    private void initListener() {
        listener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                final SpineGroup choice = (SpineGroup) event.getListenerActor();
                BaseImage img = (BaseImage) choice.getUserObject();
                int index = (Integer) img.getUserObject();
                // Blocks further taps at once; touch returns after the wrong animation or after
                // the next question's open animation.
                setTouchable(false);
                if (index == rightIndex) {
                    bar.addTimes(true);
                    // A choice left of the stage midline is fetched by rightArm standing at (870,
                    // 106), the same shoulder CatchAction uses when isLeft is true.
                    final boolean isLeft = choice.getX(Align.center) < getWidth() / 2;
                    final SpineGroup group = isLeft ? rightArm : leftArm;

                    // Arm moves in for 1 s, then CatchAction poses its bones toward the choice's
                    // centre over 1 s, using bg only as the actor that ticks the action.
                    group.addAction(sequence(moveTo(isLeft ? rightX : leftX, isLeft ? rightY : leftY, 1), run(new Runnable() {
                        @Override
                        public void run() {
                            sound.play("catch", false);
                            CatchAction action = new CatchAction(new Vector2(choice.getX(Align.center), choice.getY(Align.center)), 1);
                            bg.addAction(sequence(action, Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    group.playAnim("idle1", false, new Runnable() {
                                        @Override
                                        public void run() {
                                            group.playAnim("idle", true);
                                            if (isLeft) {
                                                // Binding the choice to bone "wu" makes it ride the
                                                // hand through the next swing.
                                                choice.addAction(BoneBindAction.create(group.getSpine().getSkeleton().findBone(rightName3), group, Align.center, false));
                                            } else {
                                                choice.addAction(BoneBindAction.create(group.getSpine().getSkeleton().findBone(leftName3), group, Align.center, false));
                                            }
                                        }
                                    });
                                }
                            }), delay(1), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // Swings the holding arm toward (700, 428) over 1 s; isLeft is
                                    // passed explicitly so the same arm is posed whichever side of
                                    // the midline that point falls on.
                                    CatchAction action = new CatchAction(new Vector2(startX, 428), 1, isLeft);
                                    machine.addAction(sequence(action, Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Removes the bone binding so the choice stops
                                            // following the hand before it is reparented.
                                            choice.clearActions();
                                            // Converts the stage position into widget coordinates,
                                            // so the choice keeps its place on screen when it
                                            // moves into the clipped pane.
                                            Vector2 v = widget.stageToLocalCoordinates(new Vector2(choice.getX(),choice.getY()));
                                            choice.setPosition(v.x,v.y);
                                            widget.addActor(choice);
                                            // After 0.3 s it slides 200 units down over 0.3 s and
                                            // is removed, dropping out of the pane's 300 by 300
                                            // clip at (540, 250).
                                            choice.addAction(sequence(delay(0.3f), moveBy(0, -200, 0.3f), Actions.removeActor()));
                                            machine.playAnim("eat", false, new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Swings the arm up to a point about 587 pixels from
                                                    // its shoulder, e.g. right shoulder (870, 106) to
                                                    // (910, 692). The arm then slides back to its rest
                                                    // point.
                                                    CatchAction action = new CatchAction(isLeft ?new Vector2(910,692): new Vector2(470,692), 0.5f, isLeft);
                                                    bg.addAction(action);
                                                    group.addAction(moveTo(startX,startY,1));
                                                    // The caught letter now appears in the machine's
                                                    // third slot, e.g. rightIndex 3 loads o3.png.
                                                    changeAttachment(machine, "zi03", "q02", "ch5/g518/img/o0.png".replace("o0", "o" + rightIndex));
                                                    // The 4 s delay counts from this run step, not from
                                                    // the end of the "right" animation, so nextLevel
                                                    // comes 4.2 s after eat ends.
                                                    machine.addAction(sequence(delay(0.2f), Actions.run(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            sound.play("right", false);
                                                            machine.playAnim("right", false, new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    sound.play("sound" + current, false);
                                                                    machine.playAnim("idle2", true);
                                                                }
                                                            });
                                                        }
                                                    }), delay(4), Actions.run(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            nextLevel();
                                                        }
                                                    })));

                                                }
                                            });
                                        }
                                    })));
                                }
                            })));
                        }
                    })));
                } else {
                    // A wrong tap gives no bar progress and lowers the score through wrongTimes.
                    wrongTimes++;
                    setWrong(questions[current].getWrongId());
                    sound.play("wrong1", false);
                    sound.play("wrong", false);
                    // Touch is re-enabled only when the wrong animation completes.
                    choice.playAnim("wrong", false, new Runnable() {
                        @Override
                        public void run() {
                            setTouchable(true);
                            choice.playAnim("idle", true);
                        }
                    });
                }
            }
        };
    }

    /**
     * level counts correct answers from 0, so the fourth correct answer shows the ribbon and the
     * end music, which then runs getOnFinish.
     */
    private void nextLevel() {
        level++;
        if (level == 4) {
            Ribbon.show(this);
            end.play(getOnFinish());
        } else {
            // Only the caught choice left the stage, so only it is reset to its start point and
            // flown back to its slot over 2 s, then re-added to the stage.
            final SpineGroup c = choices[rightIndex];
            c.setPosition(startVec[rightIndex * 2], startVec[rightIndex * 2 + 1], Align.bottom);
            c.addAction(sequence(moveToAligned(choiceVec[rightIndex * 2], getHeight() - choiceVec[rightIndex * 2 + 1], Align.bottom, 2), run(new Runnable() {
                @Override
                public void run() {
                    sound.play("implant", false);
                }
            })));
            addActor(c);
            machine.playAnim("close", false, new Runnable() {
                @Override
                public void run() {
                    // Posts the question change to the next frame instead of running it inside the
                    // close animation's completion callback.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            machine.playAnim("idle", true);
                            randomQuestion();
                            // After 0.4 s the machine opens, then the new prompt plays and taps
                            // are allowed again.
                            machine.addAction(delay(0.4f, Actions.run(machine.animRun("open", false, new Runnable() {
                                @Override
                                public void run() {
                                    sound.play("sound" + current, false);
                                    setTouchable(true);
                                    machine.playAnim("idle2", true);
                                }
                            }))));
                        }
                    });
                }
            });
        }
    }


    /**
     * Shortcut with scale 1 and no offset.
     */
    private void changeAttachment(SpineGroup group, String slotName, String attachmentName, final String regionPath) {
        changeAttachment(group, slotName, attachmentName, regionPath, 1, new Vector2(0, 0));
    }

    /**
     * Replaces a named attachment's image with a whole texture from Resource, sized to the
     * texture's pixel size times scale.
     */
    private void changeAttachment(SpineGroup group, String slotName, String attachmentName, final String regionPath, float scale, Vector2 offset) {
        TextureRegion skeletonRegion;
        // With no path the region has zero width and height, which hides the slot.
        if (regionPath == null) {
            skeletonRegion = new TextureRegion();
        } else {
            Texture texture = (Texture) Resource.getResource().get(regionPath);
            texture.setFilter(Texture.TextureFilter.Linear,
                    Texture.TextureFilter.Linear);
            skeletonRegion = new TextureRegion(texture);
        }

        RegionAttachment attachment = (RegionAttachment) group.getSpine().getSkeleton()
                .getAttachment(slotName, attachmentName);
        attachment.setWidth(skeletonRegion.getRegionWidth());
        attachment.setHeight(skeletonRegion.getRegionHeight());
        attachment.setRegion(skeletonRegion);
        attachment.setScaleX(scale);
        attachment.setScaleY(scale);
        attachment.setX(offset.x);
        attachment.setY(offset.y);
        // Recomputes the attachment's vertex offsets; without it the changed size, scale and
        // position would not show.
        attachment.updateOffset();
    }

    /**
     * Toggles all four choices together; nothing lets one choice be tapped alone.
     */
    private void setTouchable(boolean touchable) {
        for (SpineGroup c : choices) {
            c.setTouchable(touchable ? Touchable.enabled : Touchable.disabled);
        }
    }

    /**
     * Starts the background music and intro voice; the question prompt and tapping wait for the
     * intro to finish, while the machine opens and the choices fly in at the same time.
     */
    @Override
    public void show() {
        super.show();
        playBgm("ch5/g518/sound/bgm_o_ch2_2.mp3");
        begin.play(new Runnable() {
            @Override
            public void run() {
                sound.play("sound" + current, false);
                setTouchable(true);
            }
        });
        machine.playAnim("open", false, new Runnable() {
            @Override
            public void run() {
                machine.playAnim("idle2", true);
            }
        });
        // A local picker, so the field used by randomQuestion is not advanced here.
        RandomUtil<Integer> util = new RandomUtil<Integer>(new Integer[]{0, 1, 2, 3});
        for (int i = 0; i < choices.length; i++) {
            // Each choice waits a picked value of 0 to 3 times 0.3 s, then glides over 2 s to its
            // slot, with y flipped from choiceVec's top-based value.
            choices[i].addAction(sequence(delay(util.getListRandom() * 0.3f), moveToAligned(choiceVec[i * 2], getHeight() - choiceVec[i * 2 + 1], Align.bottom, 2), run(new Runnable() {
                @Override
                public void run() {
                    sound.play("implant", false);
                }
            })));
        }
    }

    /**
     * Plain holder for one question's images, answer index and wrong id.
     */
    private class Question {
        String word;
        String letter1;
        int voiceIndex;
        String wrongId;

        public Question(String word, String letter1, int voiceIndex, String wrongId) {
            this.word = word;
            this.letter1 = letter1;
            this.voiceIndex = voiceIndex;
            this.wrongId = wrongId;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public String getLetter1() {
            return letter1;
        }

        public void setLetter1(String letter1) {
            this.letter1 = letter1;
        }

        public int getVoiceIndex() {
            return voiceIndex;
        }

        public void setVoiceIndex(int voiceIndex) {
            this.voiceIndex = voiceIndex;
        }

        public String getWrongId() {
            return wrongId;
        }

        public void setWrongId(String wrongId) {
            this.wrongId = wrongId;
        }
    }

    /**
     * Poses a two-bone spine arm so its tip reaches a stage point, blending both bone rotations
     * from their values at construction to the computed ones over the duration.
     */
    private class CatchAction extends Action {
        private boolean isLeft;
        private float time;
        private float totalTime;
        private Vector2 target;
        private float distRotation1;
        private float distRotation2;
        private Bone bone1;
        private Bone bone2;
        private float originRotation1;
        private float originRotation2;
        private boolean complete;

        /**
         * Picks the arm from which half of the stage the target lies in.
         */
        public CatchAction(Vector2 target, float duration) {
            this(target, duration, target.x < getWidth() / 2);
        }

        /**
         * Rotations are computed and the start rotations captured here, so the action should be
         * created just before it runs.
         */
        public CatchAction(Vector2 target, float duration, boolean isLeft) {
            this.target = target;
            this.isLeft = isLeft;
            this.totalTime = duration;
            cal();
        }

        // Two-bone arm: target bone rotations from the law of cosines
        private void cal() {
            // isLeft false poses leftArm from shoulder (530, 106); isLeft true poses rightArm from
            // (870, 106).
            if (!isLeft) {
                bone1 = leftArm.getSpine().getSkeleton().findBone(leftName1);
                bone2 = leftArm.getSpine().getSkeleton().findBone(leftName2);
                originRotation1 = bone1.getRotation();
                originRotation2 = bone2.getRotation();
                // d must lie between 24.4 and 915.6; outside that range the cosine leaves [-1, 1]
                // and Math.acos returns NaN, and at d = 0 the division fails.
                float d = target.dst(new Vector2(leftX, leftY));
                float cos = (d * d + upperArmLength * upperArmLength - foreArmLength * foreArmLength) / (2f * d * upperArmLength);
                float rot = (float) Math.acos(cos);
                System.out.println("rot : " + rot * MathUtils.radiansToDegrees);
                System.out.println(new Vector2(1, 0).angle(target));
                // Shoulder angle is the target's direction from the shoulder, counterclockwise
                // from +x, plus the law-of-cosines angle; the right arm subtracts it so the elbow
                // bends the other way.
                distRotation1 = rot * MathUtils.radiansToDegrees + new Vector2(1, 0).angle(new Vector2(target.x - leftX, target.y - leftY));
                // Interior elbow angle from the same triangle; the relative bone rotation is its
                // difference from a straight 180.
                float cos1 = (upperArmLength * upperArmLength + foreArmLength * foreArmLength - d * d) / (2 * foreArmLength * upperArmLength);
                float rot1 = (float) Math.acos(cos1);
                distRotation2 = rot1 * MathUtils.radiansToDegrees - 180;
            } else {
                bone1 = rightArm.getSpine().getSkeleton().findBone(rightName1);
                bone2 = rightArm.getSpine().getSkeleton().findBone(rightName2);
                originRotation1 = bone1.getRotation();
                originRotation2 = bone2.getRotation();
                float d = target.dst(new Vector2(rightX, rightY));
                float cos = (d * d + upperArmLength * upperArmLength - foreArmLength * foreArmLength) / (2f * d * upperArmLength);
                float rot = (float) Math.acos(cos);
                System.out.println("rot : " + rot * MathUtils.radiansToDegrees);
                System.out.println(new Vector2(1, 0).angle(target));
                // For target (910, 692), direction is about 86.1 and d about 587.4, so the inner
                // angle is about 52.0 and distRotation1 is about 34.1.
                distRotation1 = new Vector2(1, 0).angle(new Vector2(target.x - rightX, target.y - rightY)) - rot * MathUtils.radiansToDegrees;
                float cos1 = (upperArmLength * upperArmLength + foreArmLength * foreArmLength - d * d) / (2 * foreArmLength * upperArmLength);
                float rot1 = (float) Math.acos(cos1);
                // Same example: the elbow interior is about 79.8, so distRotation2 is about 100.2.
                distRotation2 = 180 - rot1 * MathUtils.radiansToDegrees;
            }
        }

        @Override
        public boolean act(float delta) {
            if (complete) {
                return true;
            }
            this.time += delta;
            // The blend ratio stops at 1, so on the frame that passes totalTime the bones take their
            // target rotations. That frame still returns false and true comes one call later, so the
            // next action in a sequence starts a frame after the pose is reached.
            float ratio = Math.min(time / totalTime, 1);
            float rotation2 = (distRotation2 - originRotation2) * ratio + originRotation2;
            bone2.setRotation(rotation2);
            float rotation1 = (distRotation1 - originRotation1) * ratio + originRotation1;
            bone1.setRotation(rotation1);
            // Strictly greater, so a frame landing exactly on totalTime does not yet complete.
            if (time > totalTime) {
                complete = true;
            }
            return false;
        }
    }

    /**
     * Percentage of bar progress with integer division, minus 3 per wrong tap, floored at 0: 4 of
     * 4 with 5 wrong taps gives 100 - 15 = 85, and 3 of 4 with none gives 75.
     */
    public int getScore() {
        return (bar.getTimes() * 100 / bar.getMaxTimes()) - wrongTimes * 3 >= 0 ? bar.getTimes() * 100 / bar.getMaxTimes() - wrongTimes * 3 : 0;
    }

}
