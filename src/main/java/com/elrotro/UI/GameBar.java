package com.elrotro.UI;

import cn.ayogame.utils.BaseGroup;
import cn.ayogame.utils.BaseImage;
import cn.ayogame.utils.BaseStage;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

/**
 * The progress bar at the top of a stage: one slot per try, filled right or wrong in turn.
 */
public class GameBar extends BaseGroup {
    private static final float SPACE = 50;
    private final BaseImage[] slots;
    private int times, rightTimes;

    /** @param times slots already filled right */
    public GameBar(BaseStage stage, int times, int maxTimes) {
        BaseImage bg = new BaseImage("common/gamebar/bg.png");
        bg.setWidth(maxTimes * SPACE + 20);
        addActor(bg);
        setSize(bg.getWidth(), bg.getHeight());
        slots = new BaseImage[maxTimes];
        for (int i = 0; i < maxTimes; i++) {
            slots[i] = new BaseImage("common/gamebar/empty.png");
            slots[i].setPosition(15 + i * SPACE, getHeight() / 2, Align.left);
            addActor(slots[i]);
        }
        setTouchable(Touchable.disabled);
        setPosition(stage.getWidth() / 2, stage.getHeight() - 10, Align.top);
        for (int i = 0; i < times; i++) {
            addTimes(true);
        }
    }

    /** Fills the next slot, while one is left. */
    public void addTimes(boolean right) {
        if (times == slots.length) {
            return;
        }
        slots[times++].setDrawable(right ? "common/gamebar/right.png" : "common/gamebar/wrong.png");
        if (right) {
            rightTimes++;
        }
    }

    public int getTimes() {
        return times;
    }

    public int getRightTimes() {
        return rightTimes;
    }

    public int getMaxTimes() {
        return slots.length;
    }
}
