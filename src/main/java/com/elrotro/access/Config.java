package com.elrotro.access;

import cn.ayogame.utils.BaseGame;

import com.badlogic.gdx.math.Vector2;

/**
 * What the menu shows. A lesson's config sets the fields in its constructor; pyLevel is the host's
 * level, set before that constructor's body runs.
 */
public class Config {
    public String bgPath;
    public String bgmPath;
    /** The intro video, or null for none. */
    public String logoMp4Path;
    /** The first chapter index of each level, and the end of the last. */
    public int[] pyChapters;
    public String[] buttonPath;
    public String[] skinName;
    public Vector2[] chapterPos;
    /** The level the menu opens at, -1 for all chapters. */
    public int pyLevel = BaseGame.EVENT.getLevel();
}
