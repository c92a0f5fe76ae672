/*
 * Runs a train mini-game: the train follows a spline across a scrolling, parallax background, and
 * tapping the front layer makes it jump to catch floating word images. Caught words fly into the
 * bank and score once per slot. asyncLoad builds everything in a fixed order, and show starts a
 * timed intro that launches the train and enables touch. Each frame, act moves the camera, hides
 * off-screen tiles, collects nearby words and slows the train near the end. The train's finish
 * callback plays the closing sequence and then the stage's finish callback.
 */
package com.elrotro.g514;

import cn.ayogame.utils.Base;
import cn.ayogame.utils.BaseImage;
import cn.ayogame.utils.BaseMusic;
import cn.ayogame.utils.BaseSound;
import cn.ayogame.utils.BaseSpine;
import cn.ayogame.utils.BaseStage;
import cn.ayogame.utils.Resource;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.UI.GameBar;
import com.elrotro.particleutil.CCParticleActor;
import com.elrotro.widget.Prompt;
import com.elrotro.widget.Ribbon;

public class Stage514 extends BaseStage {

    private BackGround bg_back, bg_front;
    private Bank bank;
    private float leftX, rightX;
    private BaseSound sound;
    private Train train;

    private BaseSpine[] guns;
    private Array<BaseImage> words;
    private boolean isGetWord;

    private boolean isComing2End = false;
    private final float endCurrent = 0.8f;

    private GameBar bar;

    private TextureAtlas atlas;

    public Stage514(final String name) {
        super(name);
        // The atlas is read from the resource cache, so it must already be loaded when the stage
        // is constructed.
        atlas = (TextureAtlas) Resource.getResource().get("ch2/g514/img/packer.atlas");
    }

    @Override
    public void asyncLoad() {
        // Order matters: bg_front must exist before the train and words are added to it, the word
        // names feed initSound, and the listeners need the train and guns.
        initBg();
        initTrainAndWords();
        initSound();
        initListener();
    }

    private void initBg() {

        // These two offsets become the horizontal scroll bounds that act clamps bg_front to.
        leftX = getOffset(Align.left);
        rightX = getOffset(Align.right);

        bg_back = new BackGround(atlas, new String[]{"bg_b1", "bg_b2", "bg_b3", "bg_b4", "bg_b1"});
        // The repeated bg_b1 at the end of the back strip is mirrored about its centre.
        BaseImage img = bg_back.imgs[bg_back.imgs.length - 1];
        img.setOrigin(Align.center);
        img.setScaleX(-1);
        bg_back.setPosition(leftX, 0);

        bg_front = new BackGround(atlas, new String[]{"bg_f1", "bg_f2", "bg_f3", "bg_f4", "bg_f2", "bg_f3", "bg_f4", "bg_f5"});
        bg_front.setPosition(leftX, 0);

        // bg_front takes the back layer's height, which sets the vertical clamp range in act.
        bg_front.setHeight(bg_back.getHeight());

        guns = new BaseSpine[2];
        for (int i=0;i<2;i++) {
            guns[i] = new BaseSpine("ch2/g514/anim/lipao.atlas") ;
            guns[i].playAnim("idle", false);
            // Both guns sit near the right end of the front strip, at x = width - 60 and width -
            // 150.
            guns[i].setPosition(bg_front.getWidth() - 60 - i * 90, 210);
            bg_front.addActor(guns[i]);
        }

        // Slot positions are in bank-local coordinates; slot k receives the word whose user object
        // is k.
        bank = new Bank(atlas,
                "bank",
                new Vector2[]{
                        new Vector2(92, 45),
                        new Vector2(220, 44),
                        new Vector2(351, 43),
                        new Vector2(477, 43),
                        new Vector2(608, 43)
                });
        Base.setPosInt(bank, getWidth() / 2f, 20, Align.bottom);

        bar = new GameBar(this, 0, 5);

        // Add order sets the draw order, so the bank and bar draw over both background layers.
        addActors(bg_back, bg_front, bank, bar);

    }

    private void initTrainAndWords() {
        train = new Train();
        train.playAnim("idle", true);
        BaseImage imgSwitch = new BaseImage(atlas.findRegion("switch"));
        imgSwitch.setPosition(9, 130);
        bg_front.addActors(train, imgSwitch);

        CatmullRomSpline<Vector2> path = train.getPath();

        // Path parameters where each word's cluster starts; each word gets three copies spaced by
        // space along the path.
        float[] currents = {0.17f, 0.29f, 0.475f, 0.6f, 0.76f};

        float space = 0.005f;

        float height = 200f;

        String[] wordName = {"a0", "a1", "a2", "a3", "a4"};

        words = new Array<BaseImage>();

        // Index i maps to word i / 3 and copy i % 3; for example i = 7 gives a2 at current 0.475 +
        // 1 * 0.005 = 0.48.
        for (int i=0;i<wordName.length * 3; i++) {

            TextureRegion textureRegion = atlas.findRegion(wordName[i / 3]);

            // Linear filtering smooths the rotated images; it changes the whole atlas page
            // texture, not just this region.
            textureRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            BaseImage word = new BaseImage(textureRegion);

            word.setName(wordName[i / 3]);

            word.setUserObject(i / 3);

            word.setOrigin(Align.center);

            float current = currents[i / 3] + (i % 3) * space;

            Vector2 out = new Vector2();

            path.derivativeAt(out, current);

            // Aligns the word with the path tangent at its parameter.
            word.setRotation(out.angle());

            // Turning the tangent by 90 degrees and scaling it to height places the word 200 units
            // off the track to the side of that normal, so it can only be reached by a jump.
            out.rotate(90);

            out.nor().scl(height);

            Vector2 target = new Vector2();

            path.valueAt(target, current);

            target.add(out);

            Base.setPosInt(word, target.x, target.y, Align.center);

            bg_front.addActor(word);

            words.add(word);

        }

        // The closing words sit just 50 units off the track, so they can be picked up in the end
        // stretch, when act collects without a jump; this adds 5 entries, for 20 in words.
        float[] endCurrents = {0.91f, 0.925f, 0.94f, 0.955f, 0.975f};

        height = 50;

        for (int i=0;i<wordName.length; i++) {

            TextureRegion textureRegion = atlas.findRegion(wordName[i]);

            textureRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            BaseImage word = new BaseImage(textureRegion);

            word.setName(wordName[i]);

            word.setUserObject(i);

            word.setOrigin(Align.center);

            float current = endCurrents[i];

            Vector2 out = new Vector2();

            path.derivativeAt(out, current);

            word.setRotation(out.angle());

            out.rotate(90);

            out.nor().scl(height);

            Vector2 target = new Vector2();

            path.valueAt(target, current);

            target.add(out);

            Base.setPosInt(word, target.x, target.y, Align.center);

            bg_front.addActor(word);

            words.add(word);

        }

    }

    private void initSound() {

        sound = new BaseSound(this);

        // With 20 entries, 20 / 3 = 6 passes read indices 0, 3, 6, 9, 12 and 15, whose names are
        // a0 to a4 and then a0 again from the first end word.
        for (int i = 0; i< words.size / 3; i++) {
            // The voice path is built by replacing a0 with the word's name, such as svo_a3.mp3 for
            // a3.
            sound.add(words.get(i * 3).getName(), "ch2/g514/sound/svo_a0.mp3".replace("a0", words.get(i * 3).getName()), 1.0f, 1.0f);
        }

        sound.add("tip", "ch2/g514/sound/svo_tip.mp3");

        sound.add("jump", "ch2/g514/sound/sfx_jump.mp3");
        sound.add("word", "ch2/g514/sound/sfx_word.mp3");
        sound.add("bank", "ch2/g514/sound/sfx_bank.mp3");
        sound.add("gun", "ch2/g514/sound/sfx_gun.mp3");
        sound.add("happy", "ch2/g514/sound/sfx_happy.mp3");
        sound.add("happy1", "ch2/g514/sound/sfx_happy1.mp3");
        sound.add("happy2", "ch2/g514/sound/sfx_happy2.mp3");
        sound.add("horn1", "ch2/g514/sound/sfx_horn1.mp3");
        sound.add("horn2", "ch2/g514/sound/sfx_horn2.mp3");

    }

    private void playHorn() {
        // Reschedules itself after each horn, every 3 to 6 seconds; the loop lives on the train's
        // actions, so train.clearActions ends it.
        train.addAction(Actions.delay(MathUtils.random(3.0f, 6.0f), Actions.run(new Runnable() {
            @Override
            public void run() {
                // MathUtils.random with ints is inclusive, so this picks horn1 or horn2.
                sound.play("horn" + MathUtils.random(1, 2), false);
                playHorn();
            }
        })));
    }

    private void initListener() {

        train.setOnFinish(new Runnable() {
            @Override
            public void run() {
                sound.play("happy", false);
                // Clearing the train's actions stops the horn loop before the finale.
                train.clearActions();
                bg_front.setTouchable(Touchable.disabled);
                for (int i=0;i<guns.length; i++) {
                    final int index = i;
                    // Gun 1 fires at once and gun 0 after 0.8333 s, and each fires again 1.6666 s
                    // later, giving shots at about 0, 0.83, 1.67 and 2.5 s.
                    guns[i].addAction(Actions.delay((1 -i) * 0.8333f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            sound.play("gun", false);
                            guns[index].playAnim("atk", false);
                            guns[index].addAction(Actions.delay(1.6666f, Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    sound.play("gun", false);
                                    guns[index].playAnim("atk", false);
                                }
                            })));
                        }
                    })));
                }
                // After 5 s the ribbon and closing voice play, and 4.5 s later the stage's finish
                // callback runs.
                bg_front.addAction(Actions.delay(5f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Ribbon.show(Stage514.this);
                        BaseMusic end = new BaseMusic(Stage514.this, "ch2/g514/sound/lvo_end.mp3");
                        end.play(false);
                        bg_front.addAction(Actions.delay(4.5f, Actions.run(getOnFinish())));
                    }
                })));
            }
        });

        bg_front.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the first pointer may trigger a jump.
                if (event.getPointer() > 0) {
                    return;
                }
                // No jumping once the train passes endCurrent; act then collects the low end words
                // by proximity.
                if (train.getCurrent() >= endCurrent) {
                    return;
                }
                if (!train.isRunning() || train.isJumping()) {
                    return;
                }
                // Sets the flag directly instead of calling Train.jump, so this completion
                // callback can react to isGetWord; act sets that flag when a word is caught during
                // this jump.
                train.setJumping(true);
                isGetWord = false;

                sound.play("jump", false);

                train.playAnim("jump", false, new Runnable() {
                    @Override
                    public void run() {
                        if (train.isRunning()) {
                            if (isGetWord) {
                                sound.play("happy" + MathUtils.random(1, 2), false);
                                // After a catch, move2 plays once and then chains into the looping
                                // move animation.
                                train.animRun("move2", false, train.animRun("move", true)).run();
                            }else {
                                train.playAnim("move", true);
                            }
                        }else {
                            train.playAnim("idle", true);
                        }
                        // Cleared last, so no new jump can start until the jump animation has
                        // finished.
                        train.setJumping(false);
                    }
                });

            }
        });

        // Touch stays off until the intro timer in show enables it.
        bg_front.setTouchable(Touchable.disabled);

    }

    private void wordGoToBank(final BaseImage word) {

        sound.play("word", false);

        // 火车走的时候已获得的单词飞入银行
        Vector2 v1 = word.localToStageCoordinates(new Vector2());
        v1.sub(bank.getX(), bank.getY());
        word.setPosition(v1.x, v1.y);
        // Inserted just above the bank background, so the word draws over it and under the star
        // added next.
        bank.addActorAfter(bank.bg, word);
        // Rotating by 360 minus the current angle leaves the word upright after one second.
        word.addAction(Actions.rotateBy(360 - word.getRotation(), 1));

        final Vector2 v2 = bank.wordPos[(Integer) word.getUserObject()];
        // 添加星星
        CCParticleActor star = new CCParticleActor("ch2/g514/anim/star.plist");
        star.setPosition(word.getX(Align.center), word.getY(Align.center));

        star.setAutoRemoveOnFinish(true);
        bank.addActor(star);

        // Horizontal travel is linear over 1 s. Vertically, the word first moves 0.2 of the gap
        // away from the slot, then 1.2 of it toward it, for a net of exactly v2.y - v1.y; from y
        // 300 to a slot at 43, it rises 51.4 and then drops 308.4.
        word.addAction(Actions.parallel(Actions.moveBy(v2.x - v1.x, 0, 1),
                Actions.sequence(Actions.moveBy(0, (v1.y - v2.y) * 0.2f, 0.2f), Actions.moveBy(0,  (v2.y - v1.y) * 1.2f, 0.8f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                sound.play(word.getName(), false);

                                sound.play("bank", false);

                                // Only the first copy that reaches a slot marks it and scores;
                                // later copies of that word vanish, so the bar gains at most 5.
                                if (!bank.isComplete[(Integer) word.getUserObject()]) {
                                    bank.isComplete[(Integer) word.getUserObject()] = true;
                                    bar.addTimes(true);
                                    word.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.2f),
                                            Actions.scaleTo(1.0f, 1.0f, 0.2f)));
                                }else {
                                    word.setVisible(false);
                                }

                            }
                        }))));

    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (train != null) {

            if (train.isRunning()) {

                // Camera step: shift bg_front so the train's origin sits at the stage centre, then
                // clamp it so the strip never uncovers the area between leftX and rightX or above
                // the stage.
                Vector2 trainV = train.localToStageCoordinates(new Vector2(0, 0));

                bg_front.moveBy(getWidth() / 2f - trainV.x, getHeight() / 2f - trainV.y);

                // 限定bg的移动范围
                bg_front.setPosition(MathUtils.clamp(bg_front.getX(), rightX - bg_front.getWidth(), leftX),
                        MathUtils.clamp(bg_front.getY(), getHeight() - bg_front.getHeight(), 0));

                // bg 视差
                bg_back.setPosition(leftX - ((leftX - bg_front.getX()) / (leftX - rightX + bg_front.getWidth()) * (leftX - rightX + bg_back.getWidth())), bg_front.getY());

                bg_front.refreshVisible();
                bg_back.refreshVisible();

                // Words are only tested while jumping or in the end stretch, which is what makes
                // jumping necessary to score.
                if (train.isJumping() || isComing2End) {

                    if (words.size > 0) {

                        // 清理后车的word
                        trainV = train.getTrainToParentCoordinate();

                        for (int i=0; i<words.size;i++) {
                            // Words whose right edge is more than 500 units behind the head are
                            // dropped from testing; i-- keeps the loop from skipping the element
                            // shifted into index i.
                            if ((trainV.x - words.get(i).getX(Align.right)) > 500) {
                                words.removeIndex(i);
                                i--;
                            }
                        }

                        for (int i=0; i<words.size; i++) {
                            // A word within 100 units of the head is caught and flies to the bank.
                            if (trainV.dst(words.get(i).getX(Align.center), words.get(i).getY(Align.center)) < 100) {
                                isGetWord = true;
                                wordGoToBank(words.get(i));
                                words.removeIndex(i);
                                i--;
                            }
                        }

                    }

                }

                // Runs once: crossing endCurrent turns off hill-based speed and eases the train to
                // 3 over 2 seconds.
                if (train.getCurrent() > endCurrent && !isComing2End) {
                    isComing2End = true;
                    train.setAutoChangeSpeed(false);
                    train.changeSpeed(3f, 2f);
                }

            }

        }

    }

    @Override
    public void show() {
        super.show();
        playBgm("ch2/g514/sound/bgm_ch2_1.mp3");
        // Intro timeline: the begin voice plays after 1 s, and 7.5 s later the run voice, horns,
        // train start, speed ramp and touch all begin together.
        bg_front.addAction(Actions.delay(1.0f, Actions.run(new Runnable() {
            @Override
            public void run() {
                BaseMusic begin = new BaseMusic(Stage514.this, "ch2/g514/sound/lvo_begin.mp3");
                begin.play(false);
                bg_front.addAction(Actions.delay(7.5f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        BaseMusic run = new BaseMusic(Stage514.this, "ch2/g514/sound/lvo_run.mp3");
                        run.play(false);

                        playHorn();

                        train.reStart();
                        // Eases the speed from reStart's reset value up to 6 over 5 seconds; the
                        // track's slope only adjusts speed after this ramp ends.
                        train.changeSpeed(6f, 5.0f);
                        bg_front.setTouchable(Touchable.enabled);

                        sound.play("tip", false);

                        Prompt prompt = new Prompt(Prompt.PromptType.click, new Vector2(getWidth() * 0.67f, getHeight() / 2f)); // 点击
                        addActor(prompt);
                    }
                })));
            }
        })));
    }

    public int getScore() {
        // Percentage from the bar's counts; if getMaxTimes returns 5 and three slots are filled,
        // 100 / 5 * 3 = 60.
        return (int) (100.0f / bar.getMaxTimes() * bar.getRightTimes());
    }

}
