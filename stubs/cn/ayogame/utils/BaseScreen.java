/*
 * Stand-in for the cn.ayogame framework: the one screen of a lesson. It shows the home stage (the
 * menu) or the current stage of a chapter, renders it and gives it the input.
 */
package cn.ayogame.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;

public class BaseScreen implements Screen {
    private static BaseScreen screen;
    private final BaseStage home;
    private final InputMultiplexer input = new InputMultiplexer();
    private BaseStage stage;
    private BaseChapter chapter;

    public BaseScreen(BaseStage home) {
        screen = this;
        this.home = home;
        // Back (Escape on desktop) leaves a chapter for the menu.
        input.addProcessor(new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                if (keycode != Keys.BACK && keycode != Keys.ESCAPE) {
                    return false;
                }
                onBack(false);
                return true;
            }
        });
        setStage(home);
    }

    public static BaseScreen getScreen() {
        return screen;
    }

    /** The stage on show. */
    public BaseStage getStage() {
        return stage;
    }

    public void setChapter(BaseChapter chapter) {
        this.chapter = chapter;
        nextStage();
    }

    /** Leaves the chapter for the menu; with result true the current stage hands its result first. */
    public void onBack(boolean result) {
        if (chapter == null) {
            return;
        }
        if (result) {
            stage.finish();
        }
        chapter = null;
        setStage(home);
    }

    /** Called once the current stage has finished: starts the next stage, or the menu after the last. */
    void nextStage() {
        BaseStage next = chapter == null ? null : chapter.nextStage();
        if (next == null) {
            chapter = null;
            next = home;
        }
        setStage(next);
    }

    private void setStage(BaseStage next) {
        if (stage != null) {
            input.removeProcessor(stage);
            stage.end();
            if (stage != home) {
                // Disposed after this frame, since the switch may come from within its own events.
                Gdx.app.postRunnable(stage::dispose);
            }
        }
        stage = next;
        stage.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        input.addProcessor(stage);
        stage.begin();
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(input);
        Gdx.input.setCatchKey(Keys.BACK, true);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(delta);
        stage.getViewport().apply();
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        stage.resize(width, height);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
    }
}
