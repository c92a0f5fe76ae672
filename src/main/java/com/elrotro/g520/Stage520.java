/*
 * Runs a side-scrolling mini-game in which the player drags a spine character across a wide
 * background to catch floating bubbles. Each pair of bubbles holds one correct item for a slot in
 * the bank panel and one decoy. asyncLoad builds the background, sounds, character, bubbles and
 * touch listener, and sets isAttack so input stays locked until the intro in show ends. Touch
 * events set a target point, act moves the character toward it and scrolls the background, and
 * catchBubble tests proximity and runs the right or wrong outcome. Three wrong catches call
 * resetGame, and filling the bank ends the stage through getOnFinish.
 */
package com.elrotro.g520;

import cn.ayogame.actions.AyoActions;
import cn.ayogame.utils.Base;
import cn.ayogame.utils.BaseMusic;
import cn.ayogame.utils.BaseSound;
import cn.ayogame.utils.BaseStage;
import cn.ayogame.utils.Resource;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.UI.GameBar;
import com.elrotro.widget.Prompt;
import com.elrotro.widget.Ribbon;

public class Stage520 extends BaseStage {
    private BackGround bg;
    private GameBar bar;
    private Bank bank;
    private int wrongTimes;
    private BaseSound sound;

    /**
     * These are the offsets returned by getOffset for the left and right alignments; act keeps the
     * background x between rightX - bg width and leftX.
     */
    private float leftX, rightX;

    private TextureAtlas atlas = (TextureAtlas) Resource.getResource().get("ch8/g520/img/packer.atlas");

    private Plane plane;
    private Bubble[] bubbles;
    /**
     * When true, drag movement is ignored. It is set during loading, the intro, each catch and
     * resets, and it is cleared only by the prompt callback, the end of a catch outcome, or the
     * end of the reset scroll.
     */
    private boolean isAttack;
    private Vector2 direction;
    private boolean isRunning;

    public Stage520(String name) {
        super(name);
    }

    @Override
    public void asyncLoad() {
        // The order matters: bubbles and the character are added into bg, and Plane keeps the
        // sound reference, so both must already exist.
        initBg();
        initSound();
        initPlaneAndBubble();
        initListener();

        isAttack = true;
    }

    private void initBg() {
        leftX = getOffset(Align.left);
        rightX = getOffset(Align.right);
        bg = new BackGround(new String[]{"ch8/g520/img/rgb888_bg_1.png",
                "ch8/g520/img/rgb888_bg_2.png",
                "ch8/g520/img/rgb888_bg_3.png",
                "ch8/g520/img/rgb888_bg_4.png",
                "ch8/g520/img/rgb888_bg_5.png"});

        bg.setPosition(leftX, 0);

        // ui_e0 is always shown, while ui_e1 to ui_e4 become bank.pys[0..3], which match bubble
        // indices 0 to 3.
        bank = new Bank(atlas, "bank",
                new String[]{"ui_e0", "ui_e1", "ui_e2", "ui_e3", "ui_e4"},
                new Vector2[]{new Vector2(87, 38), new Vector2(218, 32),
                        new Vector2(349, 32), new Vector2(478, 31), new Vector2(606, 33)});

        bank.setPosition(290, 11);

        bar = new GameBar(this, 0, 4);

        addActors(bg, bank, bar);
    }

    private void initPlaneAndBubble() {
        Vector2[] bubbleV = new Vector2[]{new Vector2(806, 522), new Vector2(1216, 162), new Vector2(1685, 451),
                new Vector2(2176, 276), new Vector2(2839, 479), new Vector2(3273, 140), new Vector2(3612, 445),
                new Vector2(4190, 486)};

        // The eight points form four pairs along the background: bubbles[2i] and bubbles[2i+1]
        // belong to round i.
        bubbles = new Bubble[8];

        Array<String> pyName = new Array<>(new String[]{"a", "o"});

        // A random flag decides which slot in the pair gets the correct "e(i+1)" with index i;
        // isRight flips after each slot, so the other slot gets the decoy "a(i+1)" or "o(i+1)"
        // with index -1. For example, for i = 2 with isRight false, bubbles[4] is "a3" or "o3" at
        // (2839, 479) and bubbles[5] is "e3" with index 2 at (3273, 140).
        for (int i = 0; i < 4; i++) {
            pyName.shuffle();
            boolean isRight = MathUtils.randomBoolean();

            for (int j = 0; j < 2; j++) {
                bubbles[i * 2 + j] = new Bubble(atlas, bubbleV[i * 2 + j], isRight ? "e" + (i + 1) : pyName.get(0) + (i + 1), isRight ? i : -1);
                bg.addActor(bubbles[i * 2 + j]);

                isRight = !isRight;
            }
        }

        plane = new Plane(sound);
        plane.playIdle();
        // The character is added after the bubbles so it draws above them; resetGame puts the
        // bubbles back before it to keep that order.
        bg.addActor(plane);
    }

    private void initSound() {
        sound = new BaseSound(this);
        sound.add("e1", "ch8/g520/sound/svo_e1.mp3");
        sound.add("e2", "ch8/g520/sound/svo_e2.mp3");
        sound.add("e3", "ch8/g520/sound/svo_e3.mp3");
        sound.add("e4", "ch8/g520/sound/svo_e4.mp3");
        sound.add("wrong", "ch8/g520/sound/svo_wrong.mp3");

        sound.add("catch", "ch8/g520/sound/sfx_catch.mp3");
        sound.add("click", "ch8/g520/sound/sfx_click.mp3");
        sound.add("dead", "ch8/g520/sound/sfx_dead.mp3");
        sound.add("life", "ch8/g520/sound/sfx_life.mp3");
        sound.add("move", "ch8/g520/sound/sfx_move.mp3");
        sound.add("right", "ch8/g520/sound/sfx_right.mp3");
        sound.add("sfx_wrong", "ch8/g520/sound/sfx_wrong.mp3");
        sound.add("show", "ch8/g520/sound/sfx_show.mp3");
    }

    private void initListener() {
        plane.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the first pointer can start a drag, and only while input is unlocked;
                // returning true makes this listener receive the matching touchDragged and
                // touchUp.
                if (pointer <= 0 && !isAttack) {
                    sound.play("click", false);
                    isRunning = true;
                    // The first target is the character's own center, so act does not move it
                    // until a drag pulls the target more than 50 px away.
                    direction = plane.localToStageCoordinates(new Vector2(plane.getWidth() / 2,
                            plane.getHeight() / 2));

                    plane.playMove();

                    return true;
                }

                return false;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                isRunning = false;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // Drag coordinates are local to the character, so they are turned into stage
                // coordinates to keep the target fixed while the character moves.
                direction = plane.localToStageCoordinates(new Vector2(x, y));
            }
        });
    }

    private void resetGame() {
        wrongTimes = 0;
        bank.reset();

        // The bar and the character fade out and stop taking touches; everything is rebuilt only
        // after the character's 0.3 s fade ends.
        bar.addAction(Actions.fadeOut(0.3f));
        bar.setTouchable(Touchable.disabled);

        plane.setTouchable(Touchable.disabled);
        plane.addAction(Actions.sequence(Actions.fadeOut(0.3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        bar.remove();

                        // A fresh bar is made, so the right-catch count starts again from zero,
                        // and it accepts touches only after its fade-in.
                        bar = new GameBar(Stage520.this, 0, 4);
                        addActor(bar);
                        bar.setTouchable(Touchable.disabled);
                        bar.setColor(1, 1, 1, 0);
                        bar.addAction(Actions.sequence(Actions.fadeIn(0.3f),
                                Actions.touchable(Touchable.enabled)));


                        plane.reset();
                        plane.addAction(Actions.sequence(Actions.fadeIn(0.3f),
                                Actions.touchable(Touchable.enabled)));
                        plane.playIdle();

                        // reset changes only caught bubbles; each bubble is then re-added in front
                        // of no one but behind the character so it draws beneath it.
                        for (Bubble bubble : bubbles) {
                            bubble.reset();
                            bubble.remove();
                            bg.addActorBefore(plane, bubble);
                        }

                        // Input unlocks only after the background has scrolled back to (0, 0).
                        bg.addAction(Actions.sequence(AyoActions.conSpeed(bg, new Vector2(0, 0), Align.bottomLeft, 1000),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        isAttack = false;
                                    }
                                })));
                    }
                })));
    }

    @Override
    public void act(float delta) {
        if (isRunning && !isAttack) {
            Vector2 deltaV = plane.localToStageCoordinates(new Vector2(plane.getWidth() / 2,
                    plane.getHeight() / 2));

            // deltaV becomes the target minus the character's center, with both points in stage
            // coordinates.
            deltaV.scl(-1).add(direction);

            float len = deltaV.len();

            // Inside a 50 px dead zone the character stands still. Outside it, the step is scaled
            // to 200 px per second, so delta 0.016 gives 3.2 px per frame.
            if (len > 50) {
                plane.setFlipX(deltaV.x < 0);
                deltaV.scl(200 * delta / len);

                // The character is a child of bg, so it is clamped to bg's local bounds.
                Base.setPosInt(plane,
                        MathUtils.clamp(plane.getX() + deltaV.x, 0, bg.getWidth() - plane.getWidth()),
                        MathUtils.clamp(plane.getY() + deltaV.y, 0, bg.getHeight() - plane.getHeight()),
                        Align.bottomLeft);

                // The background shifts so the character's center sits at half the stage width,
                // clamped so the strip's edges never pass leftX or rightX.
                bg.setPosition(MathUtils.clamp(getWidth() / 2 - plane.getX(Align.center), rightX - bg.getWidth(), leftX), 0);

                // Catches are checked only on frames when the character actually moved.
                catchBubble(deltaV);
            }
        }

        super.act(delta);
    }

    private void catchBubble(Vector2 deltaV) {
        Vector2 dst = plane.getSpine().getBoneVector2ToStage("bone8");
        // The stage position of the "bone8" bone is moved into bg-local coordinates so it can be
        // compared with bubble centers, which are children of bg.
        dst.sub(bg.getX(), bg.getY());

        for (final Bubble bubble : bubbles) {
            if (bubble.isCatch) continue;

            Vector2 src = new Vector2(bubble.getX(Align.center), bubble.getY(Align.center));

            // A bubble is caught when its center is within 40 px of dst vertically and 0 to 150 px
            // ahead of it in the direction of travel. Moving right with dst at (1000, 300), a
            // bubble at (1100, 320) is caught, while one at (950, 320) is not.
            if (src.y - 40 < dst.y && src.y + 40 > dst.y) {
                if (deltaV.x >= 0 && src.x > dst.x && src.x - 150 < dst.x) {
                    bubble.isCatch = true;
                } else if (deltaV.x < 0 && src.x < dst.x && src.x + 150 > dst.x) {
                    bubble.isCatch = true;
                }

                // The first catch locks input and breaks out of the loop, so at most one bubble is
                // caught per frame.
                if (bubble.isCatch) {
                    isAttack = true;
                    bubble.toFront();
                    bubble.playAtk(dst);

                    sound.play("catch", false);

                    plane.playAtk(new Runnable() {
                        @Override
                        public void run() {
                            if (bubble.index == -1) { // 错
                                wrongTimes++;
                                // A wrong a or o bubble of round i hands in the id of e(i+1).
                                switch (bubble.name.replace('o', 'a')) {
                                    case "a1":
                                        setWrong("py_alp0009");
                                        break;
                                    case "a2":
                                        setWrong("py_alp0010");
                                        break;
                                    case "a3":
                                        setWrong("py_alp0011");
                                        break;
                                    case "a4":
                                        setWrong("py_alp0012");
                                        break;
                                }

                                sound.play("wrong", false);
                                sound.play("life", false);
                                plane.subLife();

                                // The outcome waits until the next frame through postRunnable. At
                                // zero lives, the dead clip plays and then resetGame runs;
                                // otherwise the wrong clip plays and movement resumes.
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (plane.isGameOver()) {
                                            sound.play("dead", false);
                                            plane.playDead(new Runnable() {
                                                @Override
                                                public void run() {
                                                    resetGame();
                                                }
                                            });
                                        } else {
                                            sound.play("sfx_wrong", false);
                                            plane.playWrong(new Runnable() {
                                                @Override
                                                public void run() {
                                                    plane.playMove();
                                                    isAttack = false;
                                                }
                                            });
                                        }
                                    }
                                });


                            } else {
                                plane.playIdle();
                                bar.addTimes(true);

                                // Sound keys "e1" to "e4" match the correct bubble names
                                // registered in initSound.
                                sound.play(bubble.name, false);
                                sound.play("show", false);
                                bank.showPy(bubble.index);
                                // After the last reveal, input stays locked: 1 s later the ribbon
                                // and ending voice play, then the happy clip, and then the
                                // character drives off to the right before getOnFinish runs.
                                if (bank.isAllComplete()) {
                                    bg.addAction(Actions.delay(1, Actions.run(new Runnable() {
                                        public void run() {
                                            Ribbon.show(Stage520.this);

                                            new BaseMusic(Stage520.this, "ch8/g520/sound/lvo_end.mp3").play(false);

                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    plane.playEnd(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            plane.setFlipX(false);
                                                            Vector2 dst = plane.localToStageCoordinates(new Vector2(0, 0));

                                                            // The target moves the character's origin from its
                                                            // current stage x to rightX + 100, which means 100
                                                            // px past the right edge.
                                                            plane.addAction(Actions.sequence(AyoActions.conSpeed(plane,
                                                                    new Vector2(rightX - dst.x + 100 + plane.getX(), plane.getY()), Align.bottomLeft, 300),
                                                                    Actions.run(getOnFinish())));
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    })));

                                } else {
                                    isAttack = false;
                                    plane.playMove();
                                }
                            }
                        }
                    });

                    break;
                }
            }
        }
    }

    @Override
    public void show() {
        playBgm("ch8/g520/sound/bgm.mp3");

        // Timeline: the start voice plays at 1 s; 10.5 s later each pys image is revealed 1.2 s
        // apart with its voice; after a further 1 + 4 × 1.2 = 5.8 s the bank is hidden again and a
        // drag prompt appears, and its callback unlocks input.
        bg.addAction(Actions.delay(1, Actions.run(new Runnable() {
            @Override
            public void run() {
                new BaseMusic(Stage520.this, "ch8/g520/sound/lvo_begin.mp3")
                        .play(false);

                bg.addAction(Actions.delay(10.5f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < bank.pys.length; i++) {
                            final int index = i + 1;
                            bank.pys[i].addAction(Actions.delay(i * 1.2f, Actions.parallel(Actions.fadeIn(0.3f),
                                    Actions.scaleTo(1, 1, 0.2f),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            sound.play("e" + index, false);
                                            sound.play("show", false);
                                        }
                                    }))));
                        }

                        bg.addAction(Actions.delay(1 + bank.pys.length * 1.2f, Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                bank.reset();

                                Prompt prompt = new Prompt(Prompt.PromptType.drag,
                                        new Vector2(plane.getX(Align.center), plane.getY(Align.center)),
                                        new Vector2(plane.getX(Align.center) + 400, plane.getY(Align.center)),
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                isAttack = false;
                                            }
                                        });
                                bg.addActor(prompt);
                            }
                        })));
                    }
                })));

            }
        })));
    }

    @Override
    public int getScore() {
        // Each right catch is worth 100 / max times, and each wrong catch costs 10. If getMaxTimes
        // returns 4, then 4 right and 2 wrong give 100 - 20 = 80. The result can go below zero,
        // and the int cast truncates it.
        return (int) (100f / bar.getMaxTimes() * bar.getRightTimes() - wrongTimes * 10);
    }
}
