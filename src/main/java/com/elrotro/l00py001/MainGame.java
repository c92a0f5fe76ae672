/*
 * Starts the game: registers this lesson's chapter manager, builds the menu screen from a new
 * LessonConfig and, when that config set an intro video, plays the video over the menu.
 */
package com.elrotro.l00py001;

import cn.ayogame.utils.BaseEvent;
import cn.ayogame.utils.BaseGame;

import com.elrotro.access.MainScreen;
import com.elrotro.videoPlayer.VideoPlayer;

public class MainGame extends BaseGame {
    public MainGame(BaseEvent mEvent) {
        super(mEvent);
    }

    @Override
    public void create() {
        super.create();

        ChapterManager.init(new ChapterManager());  // 关卡切换管理器初始化

        LessonConfig config = new LessonConfig();

        MainScreen screen = new MainScreen(config);
        setScreen(screen);
        // The intro video plays over the menu, then FinishVideoTask shrinks and removes it.
        if (config.logoMp4Path != null) {
            VideoPlayer player = new VideoPlayer(config.logoMp4Path);
            player.setOnCompletion(new FinishVideoTask(config, player));
            // Run at once on this thread rather than scheduled; the player is added to the menu
            // stage last, so it draws above the menu.
            new PlayVideoTask(config, player, screen.getStage()).run();
        }
    }

}
