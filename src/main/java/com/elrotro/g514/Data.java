/*
 * Plain bean that fastjson fills from the track JSON; Train passes its points and continuous flag
 * to a CatmullRomSpline.
 */
package com.elrotro.g514;

import com.badlogic.gdx.math.Vector2;

public class Data {

    private Vector2[] dataSet;
    /**
     * Passed to CatmullRomSpline as whether the path closes into a loop.
     */
    private boolean continuous;

    public int getSmooth() {
        return smooth;
    }

    public void setSmooth(int smooth) {
        this.smooth = smooth;
    }

    private int smooth;

    public boolean isContinuous() {
        return continuous;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    public Vector2[] getDataSet() {
        return dataSet;
    }

    public void setDataSet(Vector2[] dataSet) {
        this.dataSet = dataSet;
    }

}
