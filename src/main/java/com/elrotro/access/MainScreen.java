/*
 * Builds the menu stage. asyncLoad adds the background, then one SpineGroup button per chapter in
 * the range that config picks for pyLevel. A tap on a button hands its 1-based chapter number to
 * the manager installed with ChapterManager.init. show starts the background music.
 */
package com.elrotro.access;

import cn.ayogame.utils.BaseImage;
import cn.ayogame.utils.BaseScreen;
import cn.ayogame.utils.BaseStage;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elrotro.widget.ChapterManager;
import com.elrotro.widget.SpineGroup;

/**
 * The menu: background, music and a button for each chapter of the level; a tap opens the chapter.
 */
public class MainScreen extends BaseScreen {

    public MainScreen(final Config config) {
        super(new BaseStage("menu") {
            @Override
            public void asyncLoad() {
                addActor(new BaseImage(config.bgPath));
                // With pyLevel -1, every entry of buttonPath gets a button. Otherwise only the
                // chapters from pyChapters[pyLevel] up to pyChapters[pyLevel + 1] do, so with
                // pyChapters {0, 4, 8} and pyLevel 1, indexes 4 to 7 are shown as chapters 5 to 8.
                boolean all = config.pyLevel == -1;
                int last = all ? config.buttonPath.length : config.pyChapters[config.pyLevel + 1];
                for (int i = all ? 0 : config.pyChapters[config.pyLevel]; i < last; i++) {
                    // The loop index is copied into a final local so each listener keeps its own
                    // chapter number.
                    final int chapter = i + 1;
                    SpineGroup button = new SpineGroup(config.buttonPath[i]);
                    button.getSpine().setSkin(config.skinName[i]);
                    // This runs after the skin is set because the bounds come from the skeleton's
                    // current attachments. The size it sets is the area that takes the click.
                    button.setSizeToSpine();
                    button.setPosition(config.chapterPos[i].x, config.chapterPos[i].y);
                    button.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // ChapterManager.init must have run before a button can be tapped.
                            ChapterManager.getManager().gotoChapter(chapter);
                        }
                    });
                    addActor(button);
                }
            }

            @Override
            public void show() {
                playBgm(config.bgmPath);
            }
        });
    }
}
