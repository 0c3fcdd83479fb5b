/*
 * Holds the face object, the landmark arrays with their face count, and a flag, all set by setters
 * for subclasses to use. The mask, shape and make-up hooks here do nothing, returning 0 or false,
 * so subclasses override the ones they support.
 */
package com.elnenor.gl.filter.shape.V2;

import android.content.Context;

import com.elnenor.face.IFace;
import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.data.makeup.IBeautyMakeUpsData;
import com.elnenor.gl.filter.data.shape.IShapeData;

/**
 * 哈哈镜滤镜基类
 */
public class CrazyShapeBaseFilter extends DefaultFilter {
    protected IFace mFace;

    protected float[][] mFacesPoint;
    protected float[] mPoint;

    protected boolean mUseOtherFaceData;
    protected int mFaceSize;

    protected int mAppType;

    public CrazyShapeBaseFilter(Context context) {
        super(context);
    }

    public void setFaceData(IFace face) {
        mFace = face;
    }

    /**
     * Both values are stored as given, with no copy; mFaceSize is kept separate from the array's
     * length.
     */
    public void setFacesPoint(int facesSize, float[][] facesPoint) {
        mFaceSize = facesSize;
        mFacesPoint = facesPoint;
    }

    public void setUseOtherFaceData(boolean useOtherFaceData) {
        mUseOtherFaceData = useOtherFaceData;
    }

    public int getMaskTextureId(){
        return 0;
    }

    public void setMaskTextureId(int maskId){
    }

    /**
     * Returning false means these parameters were not taken; CrazyNoseShapeFilterV2 overrides this
     * and returns true for non-null data.
     */
    public boolean setShapeData(IShapeData shapeData) {
        return false;
    }

    public boolean setMakeUpsData(int faceSize, IBeautyMakeUpsData makeData) {
        return false;
    }
}
