/*
 * Stand-in for the cn.ayogame framework: a stage of a chapter (or the menu), designed at 1280 x 800.
 * Its sounds and music stop when it ends; speech listens through an action on its root, which
 * stops with it.
 */
package cn.ayogame.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

public class BaseStage extends Stage {
    public static final float WIDTH = 1280, HEIGHT = 800;
    private final String name;
    private final Array<String> wrongIds = new Array<>();
    private final Array<BaseMusic> musics = new Array<>();
    private BaseSound sounds;
    private boolean loaded, finished;

    /** @param name the chapter id */
    public BaseStage(String name) {
        super(new ExtendViewport(WIDTH, HEIGHT), new PolygonSpriteBatch());
        this.name = name;
    }

    /** Builds the stage; called once, before the first show(). */
    public void asyncLoad() {
    }

    /** Called each time the stage comes on screen. */
    public void show() {
    }

    public int getScore() {
        return 0;
    }

    public void setWrong(String id) {
        wrongIds.add(id);
    }

    /** Hands the result to the host and goes on to the next stage of the chapter. */
    public Runnable getOnFinish() {
        return new Runnable() {
            @Override
            public void run() {
                if (finish()) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (BaseScreen.getScreen().getStage() == BaseStage.this) {
                                BaseScreen.getScreen().nextStage();
                            }
                        }
                    });
                }
            }
        };
    }

    /** Hands the result to the host once; false if it was handed already. */
    boolean finish() {
        if (finished) {
            return false;
        }
        finished = true;
        BaseGame.EVENT.onResult(name, getClass().getSimpleName(), getScore(), wrongIds);
        return true;
    }

    public void playBgm(String path) {
        playBgm(path, 1);
    }

    /** Loops the music until the stage ends. */
    public void playBgm(String path, float volume) {
        BaseMusic bgm = new BaseMusic(this, path);
        bgm.setVolume(volume);
        bgm.play(true);
    }

    /** The stage coordinate of the screen edge on that side: Align.left or Align.right. */
    public float getOffset(int align) {
        Camera camera = getViewport().getCamera();
        float half = getViewport().getWorldWidth() / 2;
        return align == Align.left ? camera.position.x - half : camera.position.x + half;
    }

    public void addActors(Actor... actors) {
        for (Actor actor : actors) {
            addActor(actor);
        }
    }

    public BaseSound getSounds() {
        return sounds;
    }

    void setSounds(BaseSound sounds) {
        this.sounds = sounds;
    }

    void addMusic(BaseMusic music) {
        musics.add(music);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        for (int i = musics.size - 1; i >= 0; i--) {
            musics.get(i).update();
        }
    }

    /** Keeps the design centre in the middle of the screen; wider screens show more at the sides. */
    void resize(int width, int height) {
        getViewport().update(width, height);
        getViewport().getCamera().position.set(WIDTH / 2, HEIGHT / 2, 0);
    }

    void begin() {
        if (!loaded) {
            loaded = true;
            asyncLoad();
        }
        show();
    }

    void end() {
        for (BaseMusic music : musics) {
            music.dispose();
        }
        musics.clear();
        if (sounds != null) {
            sounds.dispose();
        }
    }
}
