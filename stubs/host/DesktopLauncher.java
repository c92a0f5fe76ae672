/*
 * Stand-in for the host app that loads lessons: starts this lesson in a 1280 x 800 desktop window
 * at the level of the first argument (default 0, -1 for all chapters) and prints each stage's
 * result on a line of its own.
 */
package host;

import cn.ayogame.utils.BaseEvent;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.utils.Array;
import com.elrotro.l00py001.MainGame;

public class DesktopLauncher {

    public static void main(String[] args) {
        final int level = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("l00py001");
        config.setWindowedMode(1280, 800);
        config.setResizable(false);
        new Lwjgl3Application(new MainGame(new BaseEvent() {
            @Override
            public String getClassId() {
                return "l00py001";
            }

            @Override
            public int getLevel() {
                return level;
            }

            @Override
            public void onResult(String chapterId, String stage, int score, Array<String> wrongIds) {
                System.out.println("RESULT chapter=" + chapterId + " stage=" + stage + " score=" + score + " wrong=" + wrongIds);
            }
        }), config);
    }
}
