/*
 * Runs when the intro video ends: saves firstStudy as false, shrinks the player to zero scale over
 * one second, then hands it to RemoveVideoTask for removal and disposal.
 */
package com.elrotro.l00py001;

import cn.ayogame.utils.BaseGame;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.elrotro.videoPlayer.VideoPlayer;

class FinishVideoTask implements Runnable {

    final LessonConfig config;
    final VideoPlayer player;

    FinishVideoTask(LessonConfig config, VideoPlayer player) {
        this.config = config;
        this.player = player;
    }

    @Override
    public void run() {
        BaseGame.PREF.putBoolean("firstStudy", false);
        BaseGame.PREF.flush();
        player.addAction(Actions.sequence(Actions.scaleTo(0, 0, 1), Actions.run(new RemoveVideoTask(this))));
    }

}
