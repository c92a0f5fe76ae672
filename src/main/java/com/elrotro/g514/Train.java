/*
 * Spine train that moves along a Catmull-Rom spline loaded from a JSON track file. act advances it
 * only while running, by converting a speed in world units to a step in spline parameter through
 * the path derivative. Speed either eases toward a target set by changeSpeed or, when no ease is
 * pending, shifts with the slope of the track. Reaching the path's end plays the stop and happy
 * animations and then runs the onFinish callback; reset, start and pause switch the running state
 * and animation.
 */
package com.elrotro.g514;

import cn.ayogame.utils.BaseSpine;
import cn.ayogame.utils.Resource;

import com.alibaba.fastjson.JSON;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;

class Train extends BaseSpine{

    private CatmullRomSpline<Vector2> path;
    private boolean isComplete;
    private boolean isRunning;
    private boolean isAutoChangeSpeed;
    /**
     * Path parameter, kept within 0 to 1.
     */
    private float current = 0; // 进度
    /**
     * Bounds for hill-based speed only; changeSpeed and setSpeed can go past them.
     */
    private float minSpeed = 1;
    private float maxSpeed = 6;
    private float speed = 1;  // 速度
    /**
     * Previous frame's position, used to measure vertical climb for the automatic speed.
     */
    private Vector2 last; // 上一帧的坐标
    private boolean isJumping = false;
    /**
     * Seconds left in the current ease; 0 means no ease is pending.
     */
    private float duration; // 改变速度所用的时间
    private float targetSpeed; // 目标速度
    private Runnable onFinish;

    Train() {
        super("ch2/g514/anim/huochegou.atlas");
        Data data = JSON.parseObject(Resource.getFile("ch2/g514/catmullRomSpline.json").readString(), Data.class);
        path = new CatmullRomSpline<Vector2>(data.getDataSet(), data.isContinuous());
        // reset runs updatePos(0), which puts the train at the start of the path and points it
        // along the tangent there.
        isAutoChangeSpeed = true;
        reset();
    }

    /**
     * 根据当前进度设置坐标
     */
    private void updatePos(float delta) {

        // 更新进度
        if (!isComplete) {

            // Each frame closes delta / duration of the remaining gap, which makes the ease
            // linear: from 1 toward 6 over 5 s with delta 0.5, the speed becomes 1.5 with 4.5 s
            // left. A final frame shorter than delta snaps to the target.
            if (duration > delta) {
                speed += (targetSpeed - speed) / duration * delta;
                duration -= delta;
            }else if (duration > 0) {
                speed = targetSpeed;
                duration = 0;
            }

            Vector2 out = new Vector2();

            path.derivativeAt(out, current);

            // Dividing by the derivative's length turns speed into a parameter step; with speed 6,
            // delta 0.02 and a derivative length of 1200, current grows by 0.0001.
            current += speed * delta / out.len(); // 利用导数 V = E / C => detT = V / |E| = speed / |E|

            // Overshoot is clamped to the end and the run stops there; with isComplete set, later
            // calls do nothing until reset.
            if (current > 1) {
                current = 1;
                isComplete = true;
                isRunning = false;
                playComplete();
            }

            // 设置角度
            path.derivativeAt(out, current);

            float angle = out.angle();

            setRotation(-angle);

            // 更新坐标
            path.valueAt(out, current);
            setPosition(out.x, out.y);

            // duration = 0 证明改变速度的动画已经播完 （其实有点危险，有可能在第0s, duration就为0）
            if (isAutoChangeSpeed && duration == 0 && last != null) {

                // Climbing makes the change negative because minSpeed - maxSpeed is -5, so the
                // train slows uphill and speeds up downhill; a 30-unit rise with delta 0.016
                // changes speed by -0.008 before clamping to 1 to 6.
                speed = MathUtils.clamp(speed + (out.y - last.y) / 300 * delta * (minSpeed - maxSpeed), minSpeed, maxSpeed);

            }

            // out is a new vector on each call, so holding it here is not changed by the next
            // frame.
            last = out;

        }

    }

    @Override
    public void act(float delta) {

        super.act(delta);

        if (isRunning) {
            updatePos(delta);
        }

    }

    private void playComplete() {

        // onFinish runs only after the stop animation completes, as the happy loop starts.
        playAnim("stop", false, new Runnable() {
            @Override
            public void run() {
                playAnim("happy", true);
                if (onFinish != null) {
                    onFinish.run();
                }
            }
        });

    }

    public void jump() {
        // Ignored unless running and not already jumping, so repeated calls during a jump have no
        // effect.
        if (isRunning && !isJumping) {
            isJumping = true;
            playAnim("jump", false, new Runnable() {
                @Override
                public void run() {
                    if (isRunning) {
                        playAnim("move", true);
                    }else {
                        playAnim("idle", true);
                    }
                    isJumping = false;
                }
            });
        }
    }

    /**
     * 获取已当前canvas为父，火车头的骨骼坐标
     */
    public Vector2 getTrainToParentCoordinate() {
        // Adds the head bone's world position to the actor's position, giving the head point in
        // the parent's coordinate space.
        Bone bone = getSkeleton().findBone("bone9"); // 火车头骨骼
        return new Vector2(getX() + bone.getWorldX(), getY() + bone.getWorldY());
    }

    public void start() {
        isRunning = true;
        isJumping = false;
        playAnim("move", true);
    }

    public void pause() {
        isRunning = false;
        isJumping = false;
        // The stop animation plays once and then hands over to a looping idle.
        playAnim("stop", false, animRun("idle", true));
     }

    public void reset() {
        current = 0;
        isComplete = false;
        isRunning = false;
        isJumping = false;
        // isComplete must be cleared first or this does nothing. It puts the train at the path
        // start.
        updatePos(0);
        playAnim("idle", true);
    }

    public void reStart() {
        // reset clears the progress and state before start sets the train running and plays the
        // move animation.
        reset();
        start();
    }

    public CatmullRomSpline<Vector2> getPath() {
        return path;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public boolean isJumping() {
        return isJumping;
    }

    public float getCurrent() {
        return current;
    }

    public void setAutoChangeSpeed(boolean autoChangeSpeed) {
        isAutoChangeSpeed = autoChangeSpeed;
    }

    public void setJumping(boolean jumping) {
        isJumping = jumping;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * A value set here is replaced by any pending ease or by the slope adjustment on the next
     * frame.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Speed eases linearly to targetSpeed over duration seconds, then is left to the track and
     * setSpeed; with a duration of 0 or less speed stays as it is.
     */
    public void changeSpeed(float targetSpeed, float duration) {
        this.targetSpeed = targetSpeed;
        this.duration = duration;
    }

    public void setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
    }

}
