/*
 * Stand-in for the cn.ayogame framework: a chapter is a queue of stages, each built when its turn
 * comes.
 */
package cn.ayogame.utils;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class BaseChapter {
    private final String chapterId;
    private final Array<Class<? extends BaseStage>> stages = new Array<>();
    private final Array<Object[]> args = new Array<>();
    private int next;

    public BaseChapter(String id) {
        chapterId = id;
    }

    public String getChapterId() {
        return chapterId;
    }

    /** Queues a stage, built later through the constructor that takes these arguments. */
    public void addStage(Class<? extends BaseStage> stage, Object... args) {
        stages.add(stage);
        this.args.add(args);
    }

    /** Builds the next stage, or returns null after the last. */
    BaseStage nextStage() {
        if (next == stages.size) {
            return null;
        }
        Object[] arg = args.get(next);
        Class<?>[] types = new Class<?>[arg.length];
        for (int i = 0; i < arg.length; i++) {
            types[i] = arg[i].getClass();
        }
        try {
            return stages.get(next++).getConstructor(types).newInstance(arg);
        } catch (ReflectiveOperationException e) {
            throw new GdxRuntimeException("Cannot build stage " + stages.get(next - 1).getName(), e);
        }
    }
}
