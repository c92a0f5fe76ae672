/*
 * Runs a JSON script of items one at a time. asyncLoad makes a bar with a slot for each item,
 * registers every voice and installs the speech callback. show schedules the first item. Each
 * nextItem shows the picture, raises the horn to play the voice, then raises the mic and starts
 * listening. The result callback marks the bar, records the id on failure, advances index and
 * schedules the next item. Once index reaches the item count, a ribbon shows and the stage
 * finishes.
 */
package com.elrotro.pinyin.teachStage;

import cn.ayogame.utils.BaseImage;
import cn.ayogame.utils.BaseSound;
import cn.ayogame.utils.BaseSpeech;
import cn.ayogame.utils.BaseStage;
import cn.ayogame.utils.Resource;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.elrotro.UI.GameBar;
import com.elrotro.widget.Ribbon;

/**
 * A teaching stage played from a JSON script: an array of items, each with a picture "img", a
 * voice "voice" and the id "id" noted when the child does not read it. For each item the picture
 * shows, the horn plays the voice, then the mic rises and listens; the result marks the bar.
 */
public class TeachStage extends BaseStage {
    private final JsonValue items;
    private final BaseSpeech speech = BaseSpeech.getInstance();
    private BaseImage picture, horn, mic;
    private BaseSound sound;
    private GameBar bar;
    private int index;

    public TeachStage(String name, String jsonPath) {
        super(name);
        items = new JsonReader().parse(Resource.getFile(jsonPath));
    }

    @Override
    public void asyncLoad() {
        bar = new GameBar(this, 0, items.size);
        picture = new BaseImage();
        horn = new BaseImage("common/pinyin/teachStage/img/la_ba.png");
        // Top-aligned at y 0, the horn sits just below the bottom edge, hidden until it moves up
        // to 240. The mic is placed the same way.
        horn.setPosition(1047, 0, Align.topLeft);
        mic = new BaseImage("common/pinyin/teachStage/img/hua_tong.png");
        mic.setPosition(650, 0, Align.topLeft);
        // A centred origin makes the mic swell about its middle rather than its corner.
        mic.setOrigin(Align.center);
        addActors(picture, bar, horn, mic);
        sound = new BaseSound(this);
        for (JsonValue item : items) {
            // Each voice path is registered as its own key, which nextItem passes back to play.
            sound.add(item.getString("voice"), item.getString("voice"));
        }
        speech.setOnResult(speech.new OnResult(false, false) {
            @Override
            public void result(boolean pass, int score) {
                // Volume updates leave the mic scaled up, so it is reset before it slides back
                // down.
                mic.setScale(1);
                mic.addAction(Actions.moveToAligned(mic.getX(), 0, Align.topLeft, 0.3f));
                bar.addTimes(pass);
                if (!pass) {
                    // index still points at the item that was just heard, which is why it is
                    // advanced only afterwards.
                    setWrong(items.get(index).getString("id"));
                }
                index++;
                nextItemLater();
            }

            @Override
            public boolean onError() {
                // Listening restarts for the same item, because index has not moved.
                speech.start();
                return true;
            }

            // For example, volume 250 gives scale 1.5.
            @Override
            public void onVolumeChanged(int volume) {
                // The mic swells with the voice.
                mic.setScale(1 + volume / 500f);
            }
        });
    }

    @Override
    public void show() {
        nextItemLater();
    }

    /** Goes on to the next item after a second. */
    private void nextItemLater() {
        // The delay hangs on the picture actor, which stays on the stage for the whole script.
        picture.addAction(Actions.delay(1, Actions.run(new Runnable() {
            @Override
            public void run() {
                nextItem();
            }
        })));
    }

    private void nextItem() {
        if (index == items.size) {
            Ribbon.show(this);
            // The 3 s wait matches the ribbon's 0.5 s drop, 2 s pause and 0.5 s fade, so onFinish
            // runs as the ribbon leaves.
            picture.addAction(Actions.delay(3, Actions.run(getOnFinish())));
            return;
        }
        final String voice = items.get(index).getString("voice");
        picture.setDrawable(items.get(index).getString("img"));
        picture.setPosition(getWidth() / 2, 480, Align.center);
        // Timeline: the horn rises in 0.3 s, the voice starts, 1.5 s pass, and the horn drops in
        // 0.3 s. The mic then rises in 0.3 s and, 0.2 s later, listening starts, about 2.6 s after
        // the picture appears.
        horn.addAction(Actions.sequence(Actions.moveToAligned(horn.getX(), 240, Align.topLeft, 0.3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        sound.play(voice, false);
                    }
                }), Actions.delay(1.5f), Actions.moveToAligned(horn.getX(), 0, Align.topLeft, 0.3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        mic.addAction(Actions.sequence(Actions.moveToAligned(mic.getX(), 245, Align.topLeft, 0.3f),
                                Actions.delay(0.2f), Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        speech.start();
                                    }
                                })));
                    }
                })));
    }

    @Override
    public int getScore() {
        // Integer division truncates, so 2 right out of 3 scores 66.
        return 100 * bar.getRightTimes() / bar.getMaxTimes();
    }
}
