/*
 * Stand-in for the cn.ayogame framework: an actor that plays a Spine skeleton (x.json beside x.atlas)
 * through the Spine runtime. Bone world coordinates are relative to the actor.
 */
package cn.ayogame.utils;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationState.AnimationStateAdapter;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

public class BaseSpine extends Actor {
    private static final SkeletonRenderer renderer = new SkeletonRenderer();
    private final Skeleton skeleton;
    private final AnimationState state;
    private final Matrix4 transform = new Matrix4(), old = new Matrix4(), local = new Matrix4();
    private final Affine2 affine = new Affine2();

    public BaseSpine(String atlasPath) {
        // Each actor reads its own skeleton data, so a changed attachment stays with its actor.
        TextureAtlas atlas = (TextureAtlas) Resource.getResource().get(atlasPath);
        SkeletonData data = new SkeletonJson(atlas).readSkeletonData(Resource.getFile(atlasPath.replace(".atlas", ".json")));
        skeleton = new Skeleton(data);
        skeleton.updateWorldTransform();
        state = new AnimationState(new AnimationStateData(data));
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public AnimationState getState() {
        return state;
    }

    public void setSkin(String name) {
        skeleton.setSkin(name);
        skeleton.setSlotsToSetupPose();
    }

    public void setMixTime(float time) {
        state.getData().setDefaultMix(time);
    }

    public void playAnim(String name, boolean loop) {
        playAnim(name, loop, null);
    }

    /** Plays the animation; onComplete runs once when a one-shot animation completes. */
    public void playAnim(String name, boolean loop, Runnable onComplete) {
        play(0, name, loop, onComplete);
    }

    public Runnable animRun(String name, boolean loop) {
        return animRun(name, loop, 0, null);
    }

    public Runnable animRun(String name, boolean loop, Runnable onComplete) {
        return animRun(name, loop, 0, onComplete);
    }

    /** A Runnable that plays the animation on that track. */
    public Runnable animRun(final String name, final boolean loop, final int track, final Runnable onComplete) {
        return new Runnable() {
            @Override
            public void run() {
                play(track, name, loop, onComplete);
            }
        };
    }

    private void play(int track, String name, boolean loop, final Runnable onComplete) {
        TrackEntry entry = state.setAnimation(track, name, loop);
        if (onComplete != null) {
            entry.setListener(new AnimationStateAdapter() {
                private boolean done;

                @Override
                public void complete(TrackEntry entry) {
                    if (!done) {
                        done = true;
                        onComplete.run();
                    }
                }
            });
        }
    }

    /** The bone's position in stage coordinates. */
    public Vector2 getBoneVector2ToStage(String bone) {
        Bone b = skeleton.findBone(bone);
        return localToStageCoordinates(new Vector2(b.getWorldX(), b.getWorldY()));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        state.update(delta);
        state.apply(skeleton);
        skeleton.updateWorldTransform();
    }

    /** Draws at the actor's position, rotation, scale and colour. */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        affine.setToTrnRotScl(getX() + getOriginX(), getY() + getOriginY(), getRotation(), getScaleX(), getScaleY());
        affine.translate(-getOriginX(), -getOriginY());
        old.set(batch.getTransformMatrix());
        batch.setTransformMatrix(transform.set(old).mul(local.set(affine)));
        skeleton.getColor().set(getColor()).a *= parentAlpha;
        renderer.draw(batch, skeleton);
        batch.setTransformMatrix(old);
    }
}
