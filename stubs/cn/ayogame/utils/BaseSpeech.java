/*
 * Stand-in for the host's speech recogniser and microphone, a service and a device that are not
 * rebuilt here. It listens for a fixed time in stage time, takes the volume from the keyboard (loud
 * while Space is held, quiet otherwise), reports it every frame and then passes the try when it
 * heard a loud voice, scored by how long it was loud.
 */
package cn.ayogame.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Action;

public class BaseSpeech {
    private static final float LISTEN_TIME = 3;
    private static final int LOUD = 100, QUIET = 10;
    private static final BaseSpeech instance = new BaseSpeech();
    private OnResult onResult;

    public static BaseSpeech getInstance() {
        return instance;
    }

    public void setOnResult(OnResult onResult) {
        this.onResult = onResult;
    }

    /** Listens on the stage on show, so listening stops with that stage. */
    public void start() {
        final OnResult listener = onResult;
        BaseScreen.getScreen().getStage().getRoot().addAction(new Action() {
            private float time, loudTime;

            @Override
            public boolean act(float delta) {
                boolean loud = Gdx.input.isKeyPressed(Keys.SPACE);
                time += delta;
                if (loud) {
                    loudTime += delta;
                }
                listener.onVolumeChanged(loud ? LOUD : QUIET);
                if (time < LISTEN_TIME) {
                    return false;
                }
                listener.result(loudTime > 0, Math.round(Math.min(loudTime / LISTEN_TIME, 1) * 100));
                return true;
            }
        });
    }

    public abstract class OnResult {

        /** The two flags are options of the real recogniser; the stand-in has none. */
        public OnResult(boolean option1, boolean option2) {
        }

        public abstract void result(boolean pass, int score);

        /** @return whether the error was handled */
        public abstract boolean onError();

        public abstract void onVolumeChanged(int volume);
    }
}
