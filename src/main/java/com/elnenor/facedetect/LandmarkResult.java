package com.elnenor.facedetect;

/**
 * Preallocated output buffers for the detect calls, each a fixed block times size; with size 1
 * there are 15 attribute, 212 landmark (106 x,y pairs), 4 rect, 3 pose, 2 eye-center and 1 score
 * values.
 */
public class LandmarkResult {

    private float[] attributes;
    private int landCount = 106;
    private float[] landmarks;
    private int[] count;
    private float[] rect;
    private float[] pose;
    private float[] eyeCenters;
    private float[] score;

    public LandmarkResult(int size) {
        attributes = new float[15 * size];
        // Single-element array passed as countAttributes, the only int array the detect calls
        // receive.
        count = new int[1];
        landmarks = new float[landCount * 2 * size];
        rect = new float[4 * size];
        pose = new float[3 * size];
        eyeCenters = new float[2 * size];
        score = new float[1 * size];
    }

    public float[] getScore() {
        return score;
    }

    public float[] getAttributes() {
        return attributes;
    }



    public int[] getCount() {
        return count;
    }


    public float[] getLandmarks() {
        return landmarks;
    }

    public int getLandmarkCount() {
        return landCount;
    }

    public float[] getRect() {
        return rect;
    }

    public float[] getPose() {
        return pose;
    }

    public float[] getEyeCenters() {
        return eyeCenters;
    }
}
