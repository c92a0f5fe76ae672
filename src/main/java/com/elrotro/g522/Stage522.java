/*
 * A speaking game stage in which the player shouts to burst a rising bubble. asyncLoad picks four
 * syllable entries, shuffles them and builds the scene, sounds and speech callbacks; show then
 * schedules the first nextBubble. Each round runs nextBubble, then recordStart's voice prompt,
 * then speech.start, then the speech result, then recordOver, which either advances the round or
 * repeats the prompt. The speech volume callback drives the Volume meter and sets isExplode when
 * the level passes the meter's maximum. The callbacks share rightTimes, the index of the current
 * round, and isExplode, which decides success.
 */
package com.elrotro.g522;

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

public class Stage522 extends BaseStage {
    BaseSpine bubble;
    BaseSpine explode;
    Array<Data> data;
    BaseSound sound;
    /**
     * Number of bubbles burst so far, and the index into data of the current round.
     */
    int rightTimes = 0;
    /**
     * Misses in the current round; a nonzero value makes recordStart play the "again" prompt, and
     * nextBubble resets it.
     */
    private int wrongTimes = 0;
    private BaseSpeech speech = BaseSpeech.getInstance();
    /**
     * The maximum of 60 is also the burst threshold, so a reported volume above 60 bursts the
     * bubble.
     */
    Volume volumeBank = new Volume((TextureAtlas) Resource.getResource().get("ch9/g522/img/volume.atlas"), 60);
    /**
     * Set at most once per round by the volume callback; recordOver reads it to decide whether the
     * attempt succeeded.
     */
    boolean isExplode;
    BaseImage mic = new BaseImage("common/pinyin/teachStage/img/hua_tong.png");
    private BaseImage horn = new BaseImage("common/pinyin/teachStage/img/la_ba.png");
    private GameBar bar;
    private BaseImage bg;

    public Stage522(String name) {
        super(name);
    }

    public void asyncLoad() {
        data = new Array<Data>();
        // Each of the four slots picks one of two syllables, so data always holds exactly four
        // entries with distinct pyName values, which also serve as sound keys.
        data.add(MathUtils.randomBoolean() ?
                new Data("ge1", "5", "huang", "ch9/g522/sound/svo_ge1.mp3") :
                new Data("zhe1", "9", "lv", "ch9/g522/sound/svo_zhe1.mp3"));

        data.add(MathUtils.randomBoolean() ?
                new Data("ge2", "6", "hong", "ch9/g522/sound/svo_ge2.mp3") :
                new Data("zhe2", "10", "huang", "ch9/g522/sound/svo_zhe2.mp3"));

        data.add(MathUtils.randomBoolean() ?
                new Data("she3", "11", "hong", "ch9/g522/sound/svo_she3.mp3") :
                new Data("ke3", "13", "huang", "ch9/g522/sound/svo_ke3.mp3"));

        data.add(MathUtils.randomBoolean() ?
                new Data("she4", "12", "lv", "ch9/g522/sound/svo_she4.mp3") :
                new Data("ke4", "14", "huang", "ch9/g522/sound/svo_ke4.mp3"));
        data.shuffle();

        initBg();
        initSound();
        initSpeech();
    }

    private void initBg() {
        bg = new BaseImage("ch9/g522/img/rgb888_bg.png");
        BaseSpine vat = new BaseSpine("ch9/g522/anim/yaog.atlas");
        vat.playAnim("idle", true);
        vat.setPosition(getWidth() / 2, 70);

        CCParticleActor star = new CCParticleActor("ch9/g522/anim/star.plist");
        star.setPosition(getWidth() / 2, 150);

        // Uses the left offset as x when it exceeds 188, otherwise 188.
        volumeBank.setPosition(getOffset(Align.left) > 188 ? getOffset(Align.left) : 188, 34);
        bar = new GameBar(this, 0, 4);

        mic.setPosition(650, 0, Align.topLeft);
        horn.setPosition(1047, 0, Align.topLeft);
        addActors(bg, vat, star, volumeBank, bar, mic, horn);

        // Bubble and explode are not added here; nextBubble and the volume callback insert them
        // before volumeBank so they draw beneath the meter.
        bubble = new BaseSpine("ch9/g522/anim/qiu_e.atlas");
        bubble.setMixTime(0);

        explode = new BaseSpine("ch9/g522/anim/bao_fx.atlas");
        explode.setMixTime(0);
    }

    private void initSound() {
        sound = new BaseSound(this);
        sound.add("follow", "ch9/g522/sound/svo_follow.mp3");
        sound.add("mic", "ch9/g522/sound/sfx_mic.mp3");
        sound.add("horn", "ch9/g522/sound/sfx_horn.mp3");
        sound.add("in", "ch9/g522/sound/sfx_in.mp3");
        sound.add("explode", "ch9/g522/sound/sfx_explode.mp3");
        sound.add("wrong", "ch9/g522/sound/sfx_wrong.mp3");
        sound.add("again", "ch9/g522/sound/svo_again.mp3");
        // Registers each syllable's voice under its pyName, the key recordStart plays through
        // data.get(rightTimes).pyName.
        for (int i = 0; i < data.size; i++) {
            sound.add(data.get(i).pyName, data.get(i).soundPath);
        }
    }

    private void initSpeech() {
        BaseSpeech.OnResult result = speech.new OnResult(false, false) {
            @Override
            public void result(boolean pass, int score) {
                // pass and score are ignored: success depends only on isExplode. The meter is
                // zeroed, the mic lowered, and recordOver runs one second later.
                volumeBank.setVolume(0);
                mic.addAction(Actions.moveToAligned(mic.getX(), 0, Align.topLeft, 0.3f));
                mic.addAction(Actions.delay(1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        recordOver();
                    }
                })));
            }

            @Override
            public boolean onError() {
                // On a recognition error, the whole prompt sequence replays.
                recordStart();
                return true;
            }

            @Override
            public void onVolumeChanged(int volume) {
                // After a burst, later volume events neither move the meter nor trigger a second
                // explosion.
                if (!isExplode) {
                    volumeBank.setVolume(volume);
                    // Loud enough: the bubble bursts
                    if (volume > volumeBank.getMaxVolume()) {
                        isExplode = true;
                        sound.play("explode", false);
                        bubble.playAnim("idle2", false);
                        explode.setPosition(bubble.getX(), bubble.getY());
                        // rightTimes still points at the current round here, because recordOver
                        // increments it only afterwards.
                        explode.playAnim(data.get(rightTimes).animName, false);
                        getRoot().addActorBefore(volumeBank, explode);
                    }
                }
            }
        };
        speech.setOnResult(result);
    }

    private void nextBubble() {
        bubble.setSkin(data.get(rightTimes).skinName);
        bubble.setPosition(getWidth() / 2, 200);
        // Restores full opacity, since recordOver fades the previous bubble out.
        bubble.setColor(1, 1, 1, 1);
        sound.play("in", false);
        bubble.playAnim("in", false, bubble.animRun("idle1", true));
        // The bubble rises from y 200 to 500 over three seconds; only then is the round's state
        // reset and the prompt started.
        bubble.addAction(Actions.sequence(
                Actions.moveBy(0, 300, 3),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        isExplode = false;
                        wrongTimes = 0;
                        recordStart();
                    }
                })
        ));
        getRoot().addActorBefore(volumeBank, bubble);
    }

    /**
     * Waits three seconds while "again" or the first-round "follow" voice plays, otherwise none.
     * For example, round one on the first try (both counters 0) waits 3 s, while round two on the
     * first try waits 0 s. Then the horn sounds and slides down, the syllable plays, and 1.5 s
     * later the horn retracts, the mic drops in, and speech starts 0.2 s after.
     */
    final void recordStart() {
        float duration = 0;
        if (wrongTimes != 0) {
            sound.play("again", false);
            duration = 3;
        } else if (rightTimes == 0) {
            sound.play("follow", false);
            duration = 3;
        }
        horn.addAction(Actions.sequence(Actions.delay(duration), Actions.run(new Runnable() {
            @Override
            public void run() {
                sound.play("horn", false);
            }
        }), Actions.moveToAligned(horn.getX(), 240, Align.topLeft, 0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                sound.play(data.get(rightTimes).pyName, false);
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
            bar.addTimes(true);
            // Incremented only after the burst animation has used the old index.
            rightTimes++;
            bubble.addAction(Actions.fadeOut(0.2f));
            bubble.addAction(Actions.delay(2, Actions.run(new Runnable() {
                @Override
                public void run() {
                    // data holds four entries, so bar.getMaxTimes() must not exceed four for
                    // data.get(rightTimes) to stay in range.
                    if (rightTimes >= bar.getMaxTimes()) {
                        Ribbon.show(Stage522.this);
                        getOnFinish().run();
                    } else {
                        nextBubble();
                    }
                }
            })));
        } else {
            // A quiet attempt plays the wrong animation, returns to the idle loop, and restarts
            // the prompt with wrongTimes nonzero.
            wrongTimes++;
            sound.play("wrong", false);
            bubble.playAnim("wrong", false, new Runnable() {
                @Override
                public void run() {
                    bubble.playAnim("idle1", true);
                    recordStart();
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();
        playBgm("ch9/g522/sound/bgm_yinliang.mp3", 0.25f);
        // The intro voice starts one second after show, and the first bubble appears eight seconds
        // after that, nine seconds in total.
        bg.addAction(Actions.delay(1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                new BaseMusic(Stage522.this, "ch9/g522/sound/lvo_begin.mp3").play(false);
                bg.addAction(Actions.delay(8f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        nextBubble();
                    }
                })));
            }
        })));
    }

    /**
     * A vertical meter of fourteen segments that lights up from the bottom in proportion to the
     * last reported volume.
     */
    class Volume extends BaseGroup {
        private float currentVolume;
        private float targetVolume;
        private float maxVolume;
        private BaseImage[] lines_bg;
        private BaseImage[] lines_fg;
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

            // The first thirteen are bars at y 90, 115, up to 390; the last is the top dot at 415,
            // so a full level lights it too.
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
            // Covers the whole range in half a second; with a maximum of 60 that is 120 units per
            // second.
            speed = maxVolume / 0.5f;
        }

        void setVolume(float volume) {
            // Out-of-range input is clamped, so the shown level never exceeds the maximum or goes
            // below zero.
            targetVolume = MathUtils.clamp(volume, 0, maxVolume);
        }

        float getMaxVolume() {
            return maxVolume;
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            // Move the shown level toward the target at a fixed speed and light the bars below it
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
                // For example, a level of 30 out of 60 gives 0.5 × 14 = 7, lighting segments 0 to
                // 6 and showing the unlit art for the rest.
                int up = (int) (currentVolume / maxVolume * lines_bg.length);
                for (int i = 0; i < lines_bg.length; i++) {
                    lines_fg[i].setVisible(i < up);
                    lines_bg[i].setVisible(i >= up);
                }
            }
        }
    }

    /**
     * One round's syllable: its sound key, the bubble skin, the explosion animation name, and the
     * voice file path.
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
     * For example, with a maximum of 4 and 3 right answers this gives 25 × 3 = 75; the int cast
     * truncates any fraction.
     */
    public int getScore() {
        return (int) (100f / bar.getMaxTimes() * bar.getRightTimes());
    }
}
