/*
 * Base class for the exercise screens: it tracks whether the current answer is right and a
 * wrongId, reaches the sound player through the owning stage, and turns the stage's ensure actor
 * on or off; each subclass supplies reset.
 */
package com.elrotro.g523;

import cn.ayogame.utils.BaseGroup;
import cn.ayogame.utils.BaseSound;
import cn.ayogame.utils.BaseStage;

import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * 练习类基类
 */
public abstract class Exercise extends BaseGroup {
    private boolean complete;
    private boolean right; // 当前练习是否完成
    private String wrongId; // 错误id

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    /**
     * 获取声音接口
     */
    public BaseSound getSound() {
        // Works only once the exercise is on a stage, and that stage must be a BaseStage.
        return ((BaseStage) getStage()).getSounds();
    }

    public String getWrongId() {
        return wrongId;
    }

    public void setWrongId(String wrongId) {
        this.wrongId = wrongId;
    }

    /**
     * 设置练习的可触控性
     */
    public void setTouchable(boolean touchable) {
        ((Stage523) getStage()).getEnsure()
                .setTouchable(touchable ? Touchable.enabled : Touchable.disabled);
    }

    public abstract void reset(); // 重置界面，具体由继承类实现
}
