package com.elrotro.l00py001;

import cn.ayogame.utils.BaseEvent;
import cn.ayogame.utils.BaseGame;

import com.elrotro.access.MainScreen;

public class MainGame extends BaseGame {
    public MainGame(BaseEvent mEvent) {
        super(mEvent);
    }

    @Override
    public void create() {
        super.create();

        ChapterManager.init(new ChapterManager());  // 关卡切换管理器初始化

        // Building the config may set the intro video and write the firstStudy preference.
        LessonConfig config = new LessonConfig();

        setScreen(new MainScreen(config));
    }

}
