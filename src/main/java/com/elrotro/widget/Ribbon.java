package com.elrotro.widget;

import cn.ayogame.utils.BaseImage;
import cn.ayogame.utils.BaseStage;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

/**
 * A short celebration: a ribbon drops in over the stage, stays a moment and fades away.
 */
public final class Ribbon {

    private Ribbon() {
    }

    public static void show(BaseStage stage) {
        BaseImage ribbon = new BaseImage("common/ribbon/ribbon.png");
        ribbon.setTouchable(Touchable.disabled);
        ribbon.setPosition(stage.getWidth() / 2, stage.getHeight(), Align.bottom);
        ribbon.addAction(Actions.sequence(Actions.moveBy(0, -ribbon.getHeight(), 0.5f), Actions.delay(2),
                Actions.fadeOut(0.5f), Actions.removeActor()));
        stage.addActor(ribbon);
    }
}
