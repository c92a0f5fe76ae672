/*
 * Base for the lesson tests: boot builds one headless application with mocked GL, graphics and
 * input, and each test calls start to build a fresh MainGame for a level. Tests then advance it
 * with frame, wait or waitUntil, while the touch helpers turn stage coordinates into screen ones
 * and feed them to the captured processor. The app, processor and spaceHeld are static and shared
 * by every test class in the JVM, so a test must call start before stage() or any touch helper.
 */
package com.elrotro.l00py001;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import cn.ayogame.utils.BaseEvent;
import cn.ayogame.utils.BaseScreen;
import cn.ayogame.utils.BaseStage;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import org.junit.Before;
import org.junit.BeforeClass;

import java.nio.IntBuffer;
import java.nio.file.Paths;

/**
 * Runs the real MainGame headless: GL is a mock, the screen is 1280 x 800, frames are driven here
 * with a fixed delta, taps go through the input processor the game installs, and Space is held
 * through the test input. Each stage result the host receives is kept in results.
 */
public abstract class LessonTest {
    /**
     * Both the delta the mocked graphics reports and the step of wait and waitUntil, so one second
     * is about 30 frames.
     */
    protected static final float DELTA = 1 / 30f;
    protected static HeadlessApplication app;
    protected static InputProcessor processor;
    protected static boolean spaceHeld;
    /**
     * JUnit builds a new instance per test, so each test starts with an empty list.
     */
    protected final Array<String> results = new Array<>();
    protected MainGame game;

    @BeforeClass
    public static void boot() {
        // Returns early so the app and its mocks are built once and reused by later test classes.
        if (app != null) {
            return;
        }
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // A negative rate keeps the headless loop from calling render, so frames advance only
        // through frame().
        config.updatesPerSecond = -1;
        // Preferences go under target/, apart from the player's own in the home folder.
        config.preferencesDirectory = Paths.get(System.getProperty("user.home")).relativize(Paths.get("target/prefs").toAbsolutePath()).toString();
        app = new HeadlessApplication(new ApplicationAdapter() {
        }, config);
        // Stub only: mocks that recorded every call would slow each frame down.
        GL20 gl = mock(GL20.class, withSettings().stubOnly().defaultAnswer(RETURNS_MOCKS));
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        // Both status queries write 1 into the result buffer, so shader compiles and program links
        // report success.
        doAnswer(inv -> ((IntBuffer) inv.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
        doAnswer(inv -> ((IntBuffer) inv.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
        Gdx.gl = Gdx.gl20 = gl;
        // Spies the real headless graphics: unstubbed calls go to it, while size and delta are
        // fixed below.
        Graphics graphics = mock(Gdx.graphics.getClass(), withSettings().stubOnly().spiedInstance(Gdx.graphics).defaultAnswer(CALLS_REAL_METHODS));
        doReturn(1280).when(graphics).getWidth();
        doReturn(800).when(graphics).getHeight();
        doReturn(1280).when(graphics).getBackBufferWidth();
        doReturn(800).when(graphics).getBackBufferHeight();
        doReturn(DELTA).when(graphics).getDeltaTime();
        Gdx.graphics = graphics;
        Input input = mock(Input.class, withSettings().stubOnly());
        // Keeps whichever processor the game sets; every touch and key helper sends events to it.
        doAnswer(inv -> processor = inv.getArgument(0)).when(input).setInputProcessor(any());
        // thenAnswer reads the field on each call, so changes made during a test are seen at once.
        when(input.isKeyPressed(Input.Keys.SPACE)).thenAnswer(inv -> spaceHeld);
        Gdx.input = input;
    }

    @Before
    public void skipIntroVideo() {
        spaceHeld = false;
        Gdx.app.getPreferences("l00py001").putBoolean("firstStudy", false).flush();
    }

    /** Starts the game as the host does, at that level. */
    protected void start(int level) {
        game = new MainGame(new BaseEvent() {
            @Override
            public String getClassId() {
                return "l00py001";
            }

            @Override
            public int getLevel() {
                return level;
            }

            @Override
            public void onResult(String chapterId, String stage, int score, Array<String> wrongIds) {
                // Array.toString renders the ids as "[a, b]", giving lines such as "ch1 TeachStage
                // 75 [py_alp0001]".
                results.add(chapterId + " " + stage + " " + score + " " + wrongIds);
            }
        });
        game.create();
        // Sized to match the 1280 x 800 the mocked graphics reports.
        game.resize(1280, 800);
    }

    protected BaseStage stage() {
        // Goes through the current screen, so it follows stage changes.
        return BaseScreen.getScreen().getStage();
    }

    protected void frame() {
        game.render();
        // Runs the tasks posted with postRunnable during the frame.
        app.executeRunnables();
    }

    protected void wait(float seconds) {
        // Float steps of 1/30 from 0 while below seconds: wait(0.15f) runs 5 frames, wait(1f)
        // about 30.
        for (float t = 0; t < seconds; t += DELTA) {
            frame();
        }
    }

    /** Runs frames until the condition holds, failing after the time limit. */
    protected void waitUntil(float seconds, java.util.function.BooleanSupplier condition) {
        // The condition is checked before each frame, so one already true returns with no frame;
        // waitUntil(2, ...) allows about 61 frames before failing.
        for (float t = 0; !condition.getAsBoolean(); t += DELTA) {
            if (t > seconds) {
                throw new AssertionError("timed out after " + seconds + " s");
            }
            frame();
        }
    }

    protected void touchDown(float stageX, float stageY) {
        // Converts to screen coordinates, where y grows downward; the int cast truncates.
        Vector2 s = stage().stageToScreenCoordinates(new Vector2(stageX, stageY));
        processor.touchDown((int) s.x, (int) s.y, 0, Input.Buttons.LEFT);
    }

    protected void touchDragged(float stageX, float stageY) {
        Vector2 s = stage().stageToScreenCoordinates(new Vector2(stageX, stageY));
        processor.touchDragged((int) s.x, (int) s.y, 0);
    }

    protected void touchUp(float stageX, float stageY) {
        Vector2 s = stage().stageToScreenCoordinates(new Vector2(stageX, stageY));
        processor.touchUp((int) s.x, (int) s.y, 0, Input.Buttons.LEFT);
    }

    protected void tap(float stageX, float stageY) {
        touchDown(stageX, stageY);
        // Down and up reach the processor in one frame, and the frame after lets the tap's actions
        // begin.
        touchUp(stageX, stageY);
        frame();
    }

    /** The middle of the actor, in stage coordinates. */
    protected static Vector2 centre(Actor actor) {
        // localToStageCoordinates applies every parent's transform.
        return actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
    }

    /** The region an image shows, or null. */
    protected static TextureRegion region(Actor actor) {
        return actor instanceof Image && ((Image) actor).getDrawable() instanceof TextureRegionDrawable
                ? ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion() : null;
    }

    /** Taps the middle of the actor. */
    protected void tap(Actor actor) {
        Vector2 c = centre(actor);
        // The tap lands on whatever is topmost at that point, which may not be this actor.
        tap(c.x, c.y);
    }

    protected void pressBack() {
        // Sends only keyDown, with no keyUp.
        processor.keyDown(Input.Keys.ESCAPE);
        frame();
    }

    /** All actors of the group and below it of that type. */
    protected static <T extends Actor> Array<T> find(Group group, Class<T> type) {
        Array<T> found = new Array<>();
        // Parent before its children; the group itself is never included.
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) {
                found.add(type.cast(actor));
            }
            if (actor instanceof Group) {
                found.addAll(find((Group) actor, type));
            }
        }
        return found;
    }
}
