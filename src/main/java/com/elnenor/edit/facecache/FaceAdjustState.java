/*
 * Holds per-face adjustment values in parallel arrays behind one process-wide instance, with one
 * slot per face index. createInstance drops any previous instance, builds a new one and sizes
 * every array from the face count, filling in default values. getOrCreate reuses the current
 * instance when there is one. copy builds a snapshot with new arrays and new curve maps, so edits
 * to the snapshot and to the source do not reach each other.
 */
package com.elnenor.edit.facecache;

import android.util.SparseIntArray;

/**
 * 人脸调节项参数缓存
 */
public class FaceAdjustState {

    /**
     * The single shared instance: createInstance replaces it on every call and clearInstance sets
     * it to null.
     */
    private static FaceAdjustState instance;

    /**
     * Stays -1 until setFaceCount assigns the real count.
     */
    public int faceCount = -1;
    public int[] levels;
    public SparseIntArray[] curveMaps;
    public int[] shadeValues;
    public int[] blushValues;
    public int[] toneValues;
    public int[] lipValues;
    public int[] eyeValues;
    public int[] smoothValues;
    public int[] sharpValues;
    public float[] alphaValues;

    private FaceAdjustState() {
    }

    /**
     * Creates an instance sized by faceCount only when none exists. Otherwise it returns the
     * existing one unchanged, even if that instance's faceCount differs from the argument.
     */
    public static synchronized FaceAdjustState getOrCreate(int faceCount) {
        if (instance == null) {
            return createInstance(faceCount);
        } else {
            return getCurrent();
        }
    }

    /**
     * Always replaces the current instance, so any values held in the previous one are discarded.
     */
    public static synchronized FaceAdjustState createInstance(int faceCount) {
        clearInstance();
        instance = new FaceAdjustState();
        instance.setFaceCount(faceCount);
        return instance;
    }

    public static synchronized FaceAdjustState getCurrent() {
        return instance;
    }

    /**
     * Reallocating replaces any stored values with defaults. With a count of 0 or less, the arrays
     * keep what they held before, which is null for a new instance.
     */
    protected void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
        allocateArrays();
    }

    /**
     * If the source's levels array is null, the copy carries only faceCount and every array stays
     * null.
     */
    public FaceAdjustState copy() {
        FaceAdjustState state = new FaceAdjustState();
        state.faceCount = this.faceCount;
        // All sizes come from levels.length, so every other array must be at least that long and
        // each curveMaps entry must be non-null.
        if (this.levels != null) {
            int count = this.levels.length;
            state.levels = new int[count];
            state.curveMaps = new SparseIntArray[count];
            state.shadeValues = new int[count];
            state.blushValues = new int[count];
            state.toneValues = new int[count];
            state.lipValues = new int[count];
            state.eyeValues = new int[count];
            state.smoothValues = new int[count];
            state.sharpValues = new int[count];
            state.alphaValues = new float[count];
            for (int i = 0; i < count; i++) {
                state.levels[i] = this.levels[i];
                // Each face gets a new map, filled by append in the source's key order, so the
                // copy's maps and the source's maps can change separately.
                state.curveMaps[i] = new SparseIntArray();
                for (int j = 0, n = this.curveMaps[i].size(); j < n; j++) {
                    state.curveMaps[i].append(this.curveMaps[i].keyAt(j), this.curveMaps[i].valueAt(j));
                }
                state.shadeValues[i] = this.shadeValues[i];
                state.blushValues[i] = this.blushValues[i];
                state.toneValues[i] = this.toneValues[i];
                state.lipValues[i] = this.lipValues[i];
                state.smoothValues[i] = this.smoothValues[i];
                state.sharpValues[i] = this.sharpValues[i];
                state.eyeValues[i] = this.eyeValues[i];
                state.alphaValues[i] = this.alphaValues[i];
            }
        }
        return state;
    }

    /**
     * Creates new arrays on each call and fills each index with defaults; nothing happens when
     * faceCount is 0 or less.
     */
    protected void allocateArrays() {
        if (this.faceCount > 0) {
            this.levels = new int[this.faceCount];
            this.curveMaps = new SparseIntArray[this.faceCount];
            this.shadeValues = new int[this.faceCount];
            this.blushValues = new int[this.faceCount];
            this.toneValues = new int[this.faceCount];
            this.lipValues = new int[this.faceCount];
            this.eyeValues = new int[this.faceCount];
            this.smoothValues = new int[this.faceCount];
            this.sharpValues = new int[this.faceCount];
            this.alphaValues = new float[this.faceCount];

            for (int i = 0, n = this.faceCount; i < n; i++) {
                // These are the starting values for each face: levels 102, smooth and sharp 30,
                // and every other array zero.
                this.levels[i] = 102;
                if (this.curveMaps[i] == null) {
                    this.curveMaps[i] = new SparseIntArray();
                } else {
                    this.curveMaps[i].clear();
                }
                this.shadeValues[i] = 0;
                this.blushValues[i] = 0;
                this.toneValues[i] = 0;
                this.lipValues[i] = 0;
                this.eyeValues[i] = 0;
                this.smoothValues[i] = 30;
                this.sharpValues[i] = 30;
                this.alphaValues[i] = 0;
            }
        }
    }

    /**
     * Only the static reference is dropped; copies and references that callers still hold keep
     * their values.
     */
    public static synchronized void clearInstance() {
        instance = null;
    }

}
