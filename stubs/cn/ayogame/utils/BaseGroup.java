/*
 * Stand-in for the cn.ayogame framework: a scene2d group with a few helpers.
 */
package cn.ayogame.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class BaseGroup extends Group {

    public BaseGroup() {
    }

    /** A group holding the image, sized to it. */
    public BaseGroup(String imgPath) {
        BaseImage img = new BaseImage(imgPath);
        addActor(img);
        setSize(img.getWidth(), img.getHeight());
    }

    public void addActors(Actor... actors) {
        for (Actor actor : actors) {
            addActor(actor);
        }
    }
}
