/*
 * Holds one camera frame with its size, orientation, facing, face count and angle for a tracker,
 * plus two feature switches. set fills the frame fields, clear drops only the buffer, and
 * isValidData checks the buffer length against the size.
 */
package com.elnenor.tracker;

public class TrackData {
    protected byte[] data;
    protected int width;
    protected  int height;
    protected  int orientation;
    protected  boolean isFront;
    protected int faceNum;
    protected int angle;
    protected boolean genderEnable;
    protected boolean segmentEnable;

    public void clear(){
        data = null;
    }
    public boolean isValidData(){
        // Valid only when the length is width*height*3/2, a full-size plane plus half as much
        // again; a 640x480 frame needs 460800 bytes.
        return data != null && data.length == width * height * 3 / 2;
    }
    /**
     * Leaves the gender and segment switches as they were.
     */
    public void set(byte[] data,int width,int height,int orientation,boolean isFront,int faceNum,int angle){
        this.data = data;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.isFront = isFront;
        this.faceNum = faceNum;
        this.angle = angle;
    }

    public void setGenderEnable(boolean genderEnable) {
        this.genderEnable = genderEnable;
    }

    public void setSegmentEnable(boolean segmentEnable) {
        this.segmentEnable = segmentEnable;
    }
}
