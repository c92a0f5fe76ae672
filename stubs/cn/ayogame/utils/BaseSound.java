/*
 * Stand-in for the cn.ayogame framework: the short sounds of a stage, played by key.
 */
package cn.ayogame.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.ObjectMap;

public class BaseSound {
    private final ObjectMap<String, Sound> sounds = new ObjectMap<>();
    private final ObjectMap<String, float[]> settings = new ObjectMap<>();

    public BaseSound(BaseStage stage) {
        stage.setSounds(this);
    }

    public void add(String key, String path) {
        add(key, path, 1, 1);
    }

    public void add(String key, String path, float volume, float pitch) {
        Sound old = sounds.put(key, Gdx.audio.newSound(Resource.getFile(path)));
        if (old != null) {
            old.dispose();
        }
        settings.put(key, new float[]{volume, pitch});
    }

    public void play(String key, boolean loop) {
        float[] setting = settings.get(key);
        if (loop) {
            sounds.get(key).loop(setting[0], setting[1], 0);
        } else {
            sounds.get(key).play(setting[0], setting[1], 0);
        }
    }

    public void stop(String key) {
        sounds.get(key).stop();
    }

    void dispose() {
        for (Sound sound : sounds.values()) {
            sound.dispose();
        }
        sounds.clear();
    }
}
