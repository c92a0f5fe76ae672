/*
 * Puts the video player over a stage: sizes it to fill the stage, adds it as the last actor so it
 * draws on top, then starts playback.
 */
package com.elrotro.l00py001;

import cn.ayogame.utils.BaseStage;

import com.elrotro.videoPlayer.VideoPlayer;

class PlayVideoTask implements Runnable {

    final LessonConfig config;
    final VideoPlayer player;
    final BaseStage stage;

    PlayVideoTask(LessonConfig config, VideoPlayer player, BaseStage stage) {
        this.config = config;
        this.player = player;
        this.stage = stage;
    }

    @Override
    public void run() {
        player.setSize(stage.getWidth(), stage.getHeight());
        stage.addActor(player);
        player.play();
    }

}
