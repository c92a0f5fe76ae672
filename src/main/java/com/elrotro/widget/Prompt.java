package com.elrotro.widget;

import cn.ayogame.utils.BaseImage;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;

/**
 * A hand that shows what to do: it taps at a point, or drags from one point to another, three
 * times, then removes itself. The finger tip is the image's top left corner.
 */
public class Prompt extends BaseImage {
    private static final int REPEAT = 3;

    public enum PromptType {
        click, drag
    }

    public Prompt(PromptType type, Vector2 at) {
        this(type, at, at, null);
    }

    /** @param onEnd run once the hand is gone, may be null */
    public Prompt(PromptType type, Vector2 from, Vector2 to, Runnable onEnd) {
        super("common/prompt/hand.png");
        setTouchable(Touchable.disabled);
        setOrigin(Align.topLeft);
        setPosition(from.x, from.y, Align.topLeft);
        Action once = type == PromptType.click
                ? Actions.sequence(Actions.scaleTo(0.8f, 0.8f, 0.3f), Actions.scaleTo(1, 1, 0.3f))
                : Actions.sequence(Actions.moveToAligned(from.x, from.y, Align.topLeft), Actions.fadeIn(0.2f),
                Actions.moveToAligned(to.x, to.y, Align.topLeft, 1), Actions.fadeOut(0.2f));
        SequenceAction all = Actions.sequence(Actions.repeat(REPEAT, once));
        if (onEnd != null) {
            all.addAction(Actions.run(onEnd));
        }
        all.addAction(Actions.removeActor());
        addAction(all);
    }
}
