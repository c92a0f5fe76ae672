/*
 * Stand-in for the cn.ayogame framework: a piece of music owned by a stage, stopped when the stage
 * ends.
 */
package cn.ayogame.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

public class BaseMusic {
    private final Music music;
    private Runnable onEnd;

    public BaseMusic(BaseStage stage, String path) {
        music = Gdx.audio.newMusic(Resource.getFile(path));
        stage.addMusic(this);
    }

    public void play(boolean loop) {
        onEnd = null;
        music.setLooping(loop);
        music.play();
    }

    /**
     * Plays once and runs onEnd when the music no longer plays, checked each frame; where no audio
     * device exists that is the next frame.
     */
    public void play(Runnable onEnd) {
        play(false);
        this.onEnd = onEnd;
    }

    void setVolume(float volume) {
        music.setVolume(volume);
    }

    void update() {
        if (onEnd != null && !music.isPlaying()) {
            Runnable run = onEnd;
            onEnd = null;
            run.run();
        }
    }

    void dispose() {
        onEnd = null;
        music.dispose();
    }
}
