/*
 * Wraps the player's spine character and shows a row of hearts above it for the remaining lives.
 * reset restores maxLife, makes the heart row and every heart opaque again, and puts the character
 * back at (150, 265). Every play method first stops the looping "move" sound, so only playMove
 * leaves it running. life decides which move and attack clips play, and subLife fades the heart at
 * the new life index. isGameOver reports when no lives are left.
 */
package com.elrotro.g520;

import cn.ayogame.utils.Base;
import cn.ayogame.utils.BaseGroup;
import cn.ayogame.utils.BaseImage;
import cn.ayogame.utils.BaseSound;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.elrotro.widget.SpineGroup;

class Plane extends SpineGroup {
    private BaseGroup lifeBank;
    private BaseImage[] hearts;
    private int life;
    private final int maxLife = 3;
    private BaseSound sound;

    Plane(BaseSound sound) {
        super("ch8/g520/anim/feijigou1.atlas");
        this.sound = sound;

        setSizeToSpine();

        lifeBank = new BaseGroup("ch8/g520/img/heart_die.png");
        // This runs after setSizeToSpine, so the heart row is centered on the spine bounds and
        // sits 5 px above them.
        Base.setPosInt(lifeBank, getWidth() / 2, getHeight() + 5, Align.bottom);
        addActor(lifeBank);

        // One heart per life, 50 px apart; reset and subLife index hearts by life.
        hearts = new BaseImage[maxLife];

        for (int i = 0; i < maxLife; i++) {
            hearts[i] = new BaseImage("ch8/g520/img/heart.png");
            hearts[i].setPosition(i * 50, 0);
            lifeBank.addActor(hearts[i]);
        }

        reset();
    }

    void reset() {
        sound.stop("move");
        life = maxLife;

        // The container's alpha must be restored because playDead fades out the whole heart row.
        lifeBank.setColor(1, 1, 1, 1);

        for (int i = 0; i < maxLife; i++) {
            hearts[i].setColor(1, 1, 1, 1);
        }
        setPosition(150, 265);
    }

    void subLife(){
        // The decrement comes before the index, so with 3 lives the heart at index 2 (x 100) fades
        // first; Stage520 checks isGameOver after each call.
        life--;
        hearts[life].addAction(Actions.fadeOut(0.3f));
    }

    void playIdle() {
        sound.stop("move");
        playAnim("idle", true);
    }

    void playMove() {
        sound.stop("move");
        sound.play("move", true);
        // Fewer lives choose a different looping clip: 3 gives "move", 2 gives "move2", 1 gives
        // "move3", and any other value falls back to "move".
        switch (life) {
            case 1:
                playAnim("move3", true);
                break;

            case 2:
                playAnim("move2", true);
                break;

            case 3:
                playAnim("move", true);
                break;

            default:
                playAnim("move", true);
                break;
        }

    }

    void playAtk(Runnable runnable) {
        sound.stop("move");
        String atk = "attack";

        // Once any life is lost, the "attack2" clip plays instead of "attack".
        if (life < maxLife) atk += "2";

        playAnim(atk, false, runnable);
    }

    void playWrong(Runnable runnable) {
        sound.stop("move");
        playAnim("wrong", false, runnable);
    }

    void playDead(Runnable runnable) {
        sound.stop("move");
        lifeBank.addAction(Actions.delay(0.5f, Actions.fadeOut(0.3f)));
        playAnim("dead", false, runnable);
    }

    void playEnd(final Runnable runnable) {
        sound.stop("move");
        // When "happy" finishes, the "move" loop starts before the caller's runnable runs, so the
        // character is animated while it is moved off screen.
        playAnim("happy", false, new Runnable() {
            @Override
            public void run() {
                playAnim("move", true);
                runnable.run();
            }
        });
    }

    boolean isGameOver() {
        return life <= 0;
    }
}
