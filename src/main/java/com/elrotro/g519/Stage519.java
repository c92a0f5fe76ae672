/*
 * A speech game stage: four syllables are picked and shuffled, and each becomes a balloon that
 * floats up. For each balloon a horn plays the model sound, then the mic slides in and speech
 * recognition starts. Volume callbacks drive the on-screen meter, and the balloon bursts once a
 * reading passes the meter's maximum. When the recognizer returns, recordOver counts a burst as a
 * success and moves to the next balloon; otherwise it replays the prompt. rightTimes indexes data,
 * isExplode marks a burst, and wrongTimes selects the retry prompt; all three are shared by these
 * steps.
 */
package com.elrotro.g519;

import cn.ayogame.utils.BaseGroup;
import cn.ayogame.utils.BaseImage;
import cn.ayogame.utils.BaseMusic;
import cn.ayogame.utils.BaseSound;
import cn.ayogame.utils.BaseSpeech;
import cn.ayogame.utils.BaseSpine;
import cn.ayogame.utils.BaseStage;
import cn.ayogame.utils.Resource;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.UI.GameBar;
import com.elrotro.particleutil.CCParticleActor;
import com.elrotro.widget.Ribbon;

public class Stage519 extends BaseStage {

    /**
     * One spine reused for every round; nextBubble resets its skin, position and color each time.
     */
    BaseSpine bubble;
    /**
     * Burst effect; it plays the current round's animName at the balloon's position.
     */
    BaseSpine explode;

    //一共需要录几次音
    Array<Data> data;

    /**
     * Holds the fixed cue names plus one entry per data item, keyed by its pyName.
     */
    BaseSound sound;

    //正确次数
    int rightTimes = 0;

    //答错次数
    private int wrongTimes = 0;

    //是否到达顶点也就是爆炸了
    boolean isExplode;

    //进度条
    private GameBar bar;

    //音量条
    Volume volumeBank = new Volume((TextureAtlas) Resource.getResource().get("ch6/g519/img/volume.atlas"), 60);

    /**
     * Starts at y 0 aligned top-left, slides to 245 while recording and back to 0 once a result
     * arrives.
     */
    BaseImage mic = new BaseImage("common/pinyin/teachStage/img/hua_tong.png");

    /**
     * Slides to 240 while the model sound plays and back to 0 before the mic comes in.
     */
    private BaseImage horn = new BaseImage("common/pinyin/teachStage/img/la_ba.png");

    /**
     * Shared instance; initSpeech installs the callback that drives each round.
     */
    private BaseSpeech speech = BaseSpeech.getInstance();

    /**
     * Also carries the timed intro actions queued in show().
     */
    private BaseImage bg;

    public Stage519(String name) {
        super(name);
    }


    @Override
    public void asyncLoad() {
        // data must be filled before initSound, which registers each item's sound under its
        // pyName.
        data = new Array<Data>();
        //确定随机的三个拼音
        data.add(MathUtils.randomBoolean() ?
                new Data("bo1", "5", "huang", "ch6/g519/sound/svo_bo1.mp3") :
                new Data("po1", "13", "lv", "ch6/g519/sound/svo_po1.mp3"));
        // With three coin flips and one fixed entry, data always has four items, one per round,
        // indexed by rightTimes.
        data.add(MathUtils.randomBoolean() ?
                new Data("bo2", "6", "hong", "ch6/g519/sound/svo_bo2.mp3") :
                new Data("mo2", "10", "huang", "ch6/g519/sound/svo_mo2.mp3"));
        data.add(new Data("mo3", "11", "hong", "ch6/g519/sound/svo_mo3.mp3"));
        data.add(MathUtils.randomBoolean() ?
                new Data("mo4", "12", "lv", "ch6/g519/sound/svo_mo4.mp3") :
                new Data("bo4", "8", "hong", "ch6/g519/sound/svo_bo4.mp3"));
        // Shuffling after selection randomizes the order of rounds as well as the choice.
        data.shuffle();

        initBg();
        initSound();
        initSpeech();
    }

    private void initBg() {
        bg = new BaseImage("ch6/g519/img/rgb888_bg.png");

        BaseSpine vat = new BaseSpine("ch6/g519/anim/yaog.atlas");
        vat.playAnim("idle", true);
        vat.setPosition(getWidth() / 2, 70);

        CCParticleActor star = new CCParticleActor("ch6/g519/anim/star.plist");
        star.setPosition(getWidth() / 2, 150);

        // The meter's x is the left screen offset or 188, whichever is larger: an offset of 100
        // gives 188, and one of 250 gives 250.
        volumeBank.setPosition(getOffset(Align.left) > 188 ? getOffset(Align.left) : 188, 34);

        // recordOver and getScore read this bar's max times to end the stage and to compute the
        // score.
        bar = new GameBar(this, 0, 4);

        mic.setPosition(650, 0, Align.topLeft);
        horn.setPosition(1047, 0, Align.topLeft);

        // Add order sets draw order; bubble and explode are inserted before volumeBank later, so
        // they draw above bg, vat and star but under the meter, mic and horn.
        addActors(bg, vat, star, volumeBank, bar, mic, horn);

        bubble = new BaseSpine("ch6/g519/anim/qiu_o.atlas");
        // With zero mix time, switches between in, idle1, idle2 and wrong cut over at once.
        bubble.setMixTime(0);

        explode = new BaseSpine("ch6/g519/anim/bao_fx.atlas");
        explode.setMixTime(0);
    }

    private void initSound() {
        sound = new BaseSound(this);
        sound.add("follow", "ch6/g519/sound/svo_follow.mp3");
        sound.add("mic", "ch6/g519/sound/sfx_mic.mp3");
        sound.add("horn", "ch6/g519/sound/sfx_horn.mp3");
        sound.add("in", "ch6/g519/sound/sfx_in.mp3");
        sound.add("explode", "ch6/g519/sound/sfx_explode.mp3");
        sound.add("wrong", "ch6/g519/sound/sfx_wrong.mp3");
        sound.add("again", "ch6/g519/sound/svo_again.mp3");
        // recordStart plays these model sounds by pyName.
        for (int i = 0; i < data.size; i++) {
            sound.add(data.get(i).pyName, data.get(i).soundPath);
        }
    }

    private void initSpeech() {
        BaseSpeech.OnResult result = speech.new OnResult(false, false) {
            @Override
            public void result(boolean pass, int score) {
                // pass and score are not used; success is judged only by whether the balloon
                // burst, and the meter is emptied for the next try.
                volumeBank.setVolume(0);
                mic.addAction(Actions.moveToAligned(mic.getX(), 0, Align.topLeft, 0.3f));

                // The one-second wait lets the mic finish sliding away before recordOver plays its
                // result.
                mic.addAction(Actions.delay(1, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        recordOver();
                    }
                })));
            }

            @Override
            public boolean onError() {
                // After an error the whole prompt sequence replays; wrongTimes is not changed, so
                // the same opening cue plays again.
                recordStart();
                return true;
            }

            @Override
            public void onVolumeChanged(int volume) {
                // isExplode latches, so each balloon bursts at most once, and the meter stops
                // following the voice until nextBubble clears it.
                if (!isExplode) {
                    volumeBank.setVolume(volume);
                    // The raw reading is compared, not the clamped one: with a max of 60, a
                    // reading of 61 bursts the balloon, while 60 only fills the meter.
                    if (volume > volumeBank.getMaxVolume()) {
                        isExplode = true;
                        sound.play("explode", false);
                        bubble.playAnim("idle2", false);
                        explode.setPosition(bubble.getX(), bubble.getY());
                        explode.playAnim(data.get(rightTimes).animName, false);
                        getRoot().addActorBefore(volumeBank, explode);
                    }
                }
            }
        };

        speech.setOnResult(result);
    }

    /**
     * The balloon rises 300 units over 3 seconds, and only then are the round's flags reset and
     * recording started; volume readings before that are ignored.
     */
    private void nextBubble() {
        bubble.setSkin(data.get(rightTimes).skinName);
        bubble.setPosition(getWidth() / 2, 200);
        // Restores full opacity after the previous round's fadeOut.
        bubble.setColor(1, 1, 1, 1);
        sound.play("in", false);
        bubble.playAnim("in", false, bubble.animRun("idle1", true));
        bubble.addAction(Actions.sequence(Actions.moveBy(0, 300, 3), Actions.run(new Runnable() {
            @Override
            public void run() {
                isExplode = false;
                wrongTimes = 0;
                recordStart();
            }
        })));

        // Places the balloon under the meter; on the first round this also adds it to the stage.
        getRoot().addActorBefore(volumeBank, bubble);
    }

    final void recordStart() {
        // The lead-in is 3 seconds after a failed try ("again") or on the very first try of the
        // first round ("follow"), and otherwise 0.
        float duration = 0;
        if (wrongTimes != 0) {
            sound.play("again", false);
            duration = 3;
        } else if (rightTimes == 0) {
            sound.play("follow", false);
            duration = 3;
        }
        // Timeline for the first try: after 3 s the horn cue plays, at 3.3 s the model sound, at
        // 4.8 s the mic cue, and after the 0.3 s slide and 0.2 s pause speech.start runs at 5.3 s.
        horn.addAction(Actions.sequence(Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                sound.play("horn", false);
            }
        }), Actions.moveToAligned(horn.getX(), 240, Align.topLeft, 0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                sound.play(data.get(rightTimes).pyName, false);
                // The 1.5 s wait lets the model sound play before the mic is brought in.
                bubble.addAction(Actions.delay(1.5f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        sound.play("mic", false);
                        horn.addAction(Actions.moveToAligned(horn.getX(), 0, Align.topLeft, 0.3f));
                        mic.addAction(Actions.sequence(Actions.moveToAligned(mic.getX(), 245, Align.topLeft, 0.3f), Actions.delay(0.2f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                speech.start();
                            }
                        })));
                    }
                })));
            }
        })));
    }

    final void recordOver() {
        if (isExplode) {
            // The bar is updated before rightTimes is advanced, so the burst used the finished
            // round's data.
            bar.addTimes(true);
            rightTimes++;
            bubble.addAction(Actions.fadeOut(0.2f));
            // The fade takes 0.2 s, and the 2 s delay gives the burst animation time before the
            // next step.
            bubble.addAction(Actions.delay(2, Actions.run(new Runnable() {
                @Override
                public void run() {
                    // rightTimes is checked only after it is incremented, so reaching the bar's
                    // max times ends the stage before data is indexed again.
                    if (rightTimes >= bar.getMaxTimes()) {
                        Ribbon.show(Stage519.this);
                        getOnFinish().run();
                    } else {
                        nextBubble();
                    }
                }
            })));
        } else {
            // A non-zero wrongTimes makes the next recordStart open with the "again" cue.
            wrongTimes++;
            sound.play("wrong", false);
            bubble.playAnim("wrong", false, new Runnable() {
                @Override
                public void run() {
                    // Waits for the wrong animation to finish before looping idle1 and prompting
                    // again.
                    bubble.playAnim("idle1", true);
                    recordStart();
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();

        // The background music plays at a quarter of full volume under the voice cues.
        playBgm("ch6/g519/sound/bgm_yinliang.mp3", 0.25f);
        // The opening narration starts after 1 s and the first balloon after 8 more seconds, 9 s
        // after show.
        bg.addAction(Actions.delay(1, Actions.run(new Runnable() {
            @Override
            public void run() {
                new BaseMusic(Stage519.this, "ch6/g519/sound/lvo_begin.mp3").play(false);
                bg.addAction(Actions.delay(8, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        nextBubble();
                    }
                })));
            }
        })));
    }

    @Override
    public int getScore() {
        // The score is truncated toward zero: with 4 max times and 3 right it is 75; with 3 and 2
        // it is 66.
        return (int) (100f / bar.getMaxTimes() * bar.getRightTimes());
    }

    /**
     * One round's assets: pyName is the sound key, skinName the balloon skin, animName the burst
     * animation and soundPath the model sound file.
     */
    class Data {
        String pyName, skinName, animName, soundPath;

        Data(String pyName, String skinName, String animName, String soundPath) {
            this.pyName = pyName;
            this.skinName = skinName;
            this.animName = animName;
            this.soundPath = soundPath;
        }
    }

    /**
     * A meter of 14 cells: 13 bars at x 25 and y 90 to 390 in steps of 25, and a dot at y 415 as
     * the top cell. Each cell has a lit and an unlit image, and lit images start hidden.
     */
    class Volume extends BaseGroup {
        private BaseImage[] lines_bg;
        private BaseImage[] lines_fg;

        private float maxVolume;
        private float targetVolume;
        private float currentVolume;

        private float speed;

        Volume(TextureAtlas atlas, float maxVolume) {
            this.maxVolume = maxVolume;
            BaseImage bg = new BaseImage(atlas.findRegion("bg"));
            setSize(bg.getWidth(), bg.getHeight());

            BaseImage point1 = new BaseImage(atlas.findRegion("dian1"));
            BaseImage point2 = new BaseImage(atlas.findRegion("dian2"));

            point1.setPosition(17, 28);
            point2.setPosition(17, 415);

            addActors(bg, point1, point2);

            lines_bg = new BaseImage[14];
            lines_fg = new BaseImage[14];
            for (int i = 0; i < lines_bg.length; i++) {
                if (i == lines_bg.length - 1) {
                    lines_bg[i] = new BaseImage(atlas.findRegion("dian2"));
                    lines_bg[i].setPosition(17, 415);
                    lines_fg[i] = new BaseImage(atlas.findRegion("dian1"));
                    lines_fg[i].setPosition(17, 415);
                } else {
                    lines_bg[i] = new BaseImage(atlas.findRegion("liang2"));
                    lines_bg[i].setPosition(25, i * 25 + 90);
                    lines_fg[i] = new BaseImage(atlas.findRegion("liang1"));
                    lines_fg[i].setPosition(25, i * 25 + 90);
                }
                lines_fg[i].setVisible(false);
                addActors(lines_bg[i], lines_fg[i]);
            }
            // The meter crosses its full range in half a second: a max of 60 gives 120 units per
            // second.
            speed = maxVolume / 0.5f;
        }

        void setVolume(float volume) {
            // Only the target is set here; act moves the display toward it over the following
            // frames.
            targetVolume = MathUtils.clamp(volume, 0, maxVolume);
        }

        float getMaxVolume() {
            return maxVolume;
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            // currentVolume moves toward the target by speed times delta and is snapped to it on
            // overshoot, so it never passes the target.
            if (currentVolume != targetVolume) {
                if (currentVolume > targetVolume) {
                    currentVolume -= speed * delta;
                    if (currentVolume < targetVolume) {
                        currentVolume = targetVolume;
                    }
                } else {
                    currentVolume += speed * delta;
                    if (currentVolume > targetVolume) {
                        currentVolume = targetVolume;
                    }
                }
                //点亮的格数
                int up = (int) (currentVolume / maxVolume * lines_bg.length);
                // The number of lit cells is the filled fraction times 14, truncated: 30 of 60
                // lights cells 0 to 6, and only a full 60 lights the top dot.
                for (int i = 0; i < lines_bg.length; i++) {
                    lines_fg[i].setVisible(i < up);
                    lines_bg[i].setVisible(i >= up);
                }
            }
        }

    }
}
