/*
 * Plays a particle plist. The constructor parses it into a key-to-float map, plus a texture name,
 * and reads the fixed settings from that map. Each act advances the clock, emits new particles at
 * a steady rate while the duration lasts, and ages and moves every live particle under gravity.
 * draw fades each particle's size and colour from start to end over its life. Particle positions
 * are relative to the actor, so moving the actor carries all live particles with it.
 */
package com.elrotro.particleutil;

import cn.ayogame.utils.Resource;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;

/**
 * Plays a Cocos2d particle plist in gravity mode around the actor's position. The texture is named
 * by textureFileName, beside the plist. A duration of -1 emits without end.
 */
public class CCParticleActor extends Actor {
    private final ObjectMap<String, Float> values = new ObjectMap<>();
    private final Texture texture;
    private final Array<Particle> particles = new Array<>();
    private final Color color = new Color();
    private final float duration, rate, gravityX, gravityY;
    private final int maxParticles;
    private float time, emitCounter;
    private boolean autoRemove;

    public CCParticleActor(String plistPath) {
        FileHandle file = Resource.getFile(plistPath);
        XmlReader.Element dict = new XmlReader().parse(file).getChildByName("dict");
        String textureName = null;
        // A plist dict alternates <key> and value elements.
        for (int i = 0; i + 1 < dict.getChildCount(); i += 2) {
            String key = dict.getChild(i).getText();
            String value = dict.getChild(i + 1).getText();
            if (key.equals("textureFileName")) {
                textureName = value;
            } else if (value != null) {
                values.put(key, Float.parseFloat(value));
            }
        }
        // The texture name is resolved against the plist's folder, so fx/star.plist naming
        // star.png looks up fx/star.png.
        texture = (Texture) Resource.getResource().get(file.parent().child(textureName).path());
        duration = value("duration");
        maxParticles = (int) value("maxParticles");
        // Particles are emitted at a rate that refills the whole population once per lifespan. For
        // example, maxParticles 50 and particleLifespan 2 give 25 a second, so about 50 are alive
        // after 2 s.
        rate = maxParticles / value("particleLifespan");
        gravityX = value("gravityx");
        gravityY = value("gravityy");
        setTouchable(Touchable.disabled);
    }

    /**
     * A key the plist lacks reads as 0.
     */
    private float value(String key) {
        return values.get(key, 0f);
    }

    private float vary(String key) {
        // Gives a uniform pick of base plus or minus variance. For example, speed 100 with
        // speedVariance 20 gives 80 to 120.
        return value(key) + value(key + "Variance") * MathUtils.random(-1f, 1f);
    }

    /** With true, the actor removes itself once a finite emission has ended and its particles died. */
    public void setAutoRemoveOnFinish(boolean autoRemove) {
        this.autoRemove = autoRemove;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;
        if (duration < 0 || time < duration) {
            // Fractions of a particle carry over between frames. At rate 25 and delta 1/60, each
            // frame adds about 0.42, so one particle appears roughly every 2.4 frames.
            emitCounter += delta * rate;
            // The counter drops only when a particle is added. While the cap is reached it keeps
            // growing, so a burst follows as soon as particles die.
            for (; emitCounter >= 1 && particles.size < maxParticles; emitCounter--) {
                particles.add(new Particle());
            }
        } else if (particles.isEmpty() && autoRemove) {
            remove();
        }
        // The loop walks backwards so removeIndex does not skip the next particle.
        for (int i = particles.size - 1; i >= 0; i--) {
            Particle p = particles.get(i);
            p.life += delta;
            if (p.life >= p.lifespan) {
                particles.removeIndex(i);
                continue;
            }
            // Velocity is updated before position, so gravity already acts on this frame's move.
            p.vx += gravityX * delta;
            p.vy += gravityY * delta;
            p.x += p.vx * delta;
            p.y += p.vy * delta;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The old batch colour is copied so it can be restored after each particle has been
        // tinted.
        Color old = batch.getColor().cpy();
        for (Particle p : particles) {
            float t = p.life / p.lifespan;
            float size = MathUtils.lerp(p.startSize, p.endSize, t);
            // The colour is blended from start to end by the share of life used, then tinted by
            // the actor's colour.
            color.set(p.start).lerp(p.end, t).mul(getColor());
            color.a *= parentAlpha;
            batch.setColor(color);
            // Subtracting half the size centres the square texture on the particle.
            batch.draw(texture, getX() + p.x - size / 2, getY() + p.y - size / 2, size, size);
        }
        batch.setColor(old);
    }

    private class Particle {
        /**
         * The lifespan has a floor so the division life / lifespan in draw stays finite.
         */
        final float lifespan = Math.max(vary("particleLifespan"), 0.01f);
        final float startSize = Math.max(vary("startParticleSize"), 0);
        final float endSize = Math.max(vary("finishParticleSize"), 0);
        /**
         * clamp keeps each channel within 0 to 1 after the variance is added.
         */
        final Color start = new Color(vary("startColorRed"), vary("startColorGreen"), vary("startColorBlue"), vary("startColorAlpha")).clamp();
        final Color end = new Color(vary("finishColorRed"), vary("finishColorGreen"), vary("finishColorBlue"), vary("finishColorAlpha")).clamp();
        float x = value("sourcePositionVariancex") * MathUtils.random(-1f, 1f);
        float y = value("sourcePositionVariancey") * MathUtils.random(-1f, 1f);
        float vx, vy, life;

        Particle() {
            // The angle is in degrees and y points up, so 90 sends the particle straight up.
            float angle = vary("angle"), speed = vary("speed");
            vx = MathUtils.cosDeg(angle) * speed;
            vy = MathUtils.sinDeg(angle) * speed;
        }
    }
}
