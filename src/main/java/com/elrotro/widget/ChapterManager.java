package com.elrotro.widget;

/**
 * Opens chapters by number. A lesson installs its own manager with init().
 */
public abstract class ChapterManager {
    private static ChapterManager manager;

    public static void init(ChapterManager chapterManager) {
        manager = chapterManager;
    }

    public static ChapterManager getManager() {
        return manager;
    }

    public abstract void gotoChapter(int chapter);
}
