/*
 * Decodes an MP4 held fully in memory, keeping one decoded frame ahead. After play, each act moves
 * a clock on by delta and shows every frame whose timestamp has come. Each frame is converted to
 * RGB and copied into one Pixmap and Texture, both made on the first frame. When no frame is left
 * and the last one's duration has passed, playback stops and onCompletion runs. draw stretches the
 * current texture over the actor with its transform.
 */
package com.elrotro.videoPlayer;

import cn.ayogame.utils.Resource;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.common.io.ByteBufferSeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Plays an MP4 video (decoded with JCodec) stretched to the actor's size, without sound.
 */
public class VideoPlayer extends Actor implements Disposable {
    private final FrameGrab grab;
    private PictureWithMetadata next;
    private Pixmap pixmap;
    private Texture texture;
    private double time, end;
    private boolean playing;
    private Runnable onCompletion;

    public VideoPlayer(String path) {
        byte[] bytes = Resource.getFile(path).readBytes();
        try {
            grab = FrameGrab.createFrameGrab(new ByteBufferSeekableByteChannel(ByteBuffer.wrap(bytes), bytes.length));
            // The first frame is decoded ahead so act can compare its timestamp with the clock.
            next = grab.getNativeFrameWithMetadata();
        } catch (IOException | JCodecException e) {
            throw new GdxRuntimeException("Cannot open video " + path, e);
        }
    }

    /** Runs once the last frame has been shown for its time. */
    public void setOnCompletion(Runnable onCompletion) {
        this.onCompletion = onCompletion;
    }

    public void play() {
        playing = true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!playing) {
            return;
        }
        time += delta;
        try {
            // A slow frame is caught up by showing several frames in one act. For example, with
            // timestamps 0, 0.04 and 0.08, each lasting 0.04, a first step of 0.1 s shows all
            // three and sets end to 0.12.
            while (next != null && next.getTimestamp() <= time) {
                show(next.getPicture());
                end = next.getTimestamp() + next.getDuration();
                next = grab.getNativeFrameWithMetadata();
            }
        } catch (IOException e) {
            throw new GdxRuntimeException(e);
        }
        // Clearing playing keeps onCompletion from running again on later frames.
        if (next == null && time >= end) {
            playing = false;
            if (onCompletion != null) {
                onCompletion.run();
            }
        }
    }

    private void show(Picture picture) {
        Picture rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
        if (pixmap == null) {
            // The pixmap takes the first frame's size, and every later frame is copied into it, so
            // frames must keep that size.
            pixmap = new Pixmap(rgb.getWidth(), rgb.getHeight(), Pixmap.Format.RGB888);
            texture = new Texture(pixmap);
        }
        // JCodec keeps samples as signed bytes, 0 standing for 128.
        byte[] data = rgb.getPlaneData(0);
        ByteBuffer pixels = pixmap.getPixels();
        for (int i = 0; i < data.length; i++) {
            // The RGB plane holds 3 interleaved bytes per pixel, matching RGB888. Adding 128 maps
            // -128 to 0 and 127 to 255.
            pixels.put(i, (byte) (data[i] + 128));
        }
        // The texture is uploaded again for each frame that is shown.
        texture.draw(pixmap, 0, 0);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (texture == null) {
            return;
        }
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(texture, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(),
                getScaleY(), getRotation(), 0, 0, texture.getWidth(), texture.getHeight(), false, false);
    }

    @Override
    public void dispose() {
        // The pixmap and texture are created together, so one check covers both.
        if (texture != null) {
            texture.dispose();
            pixmap.dispose();
        }
    }
}
