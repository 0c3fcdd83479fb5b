/*
 * Serializable makeup settings bean whose public fields are returned as they are by the matching
 * getters. The fields are written directly, since there are no setters.
 */
package com.elnenor.gl.filter.data.makeup;

public class BeautyMakeUpsData implements IBeautyMakeUpsData {
    public IMakeUpBlusher mBlusherData;
    public IMakeUpEyeBrow mEyeBrowData;
    public IMakeUpLip mLipData;
    public IMakeUpShadow mFaceShadowData;
    public float eyeBags;
    public float eyeBright;
    public float nasolabial;

    @Override
    public IMakeUpBlusher getBlusherData() {
        return mBlusherData;
    }

    @Override
    public float getEyeBags() {
        return eyeBags;
    }

    @Override
    public float getEyeBright() {
        return eyeBright;
    }

    @Override
    public IMakeUpEyeBrow getEyeBrowData() {
        return mEyeBrowData;
    }

    /**
     * Serves the highlight entry, documented as 高光 in the interface, from mFaceShadowData.
     */
    @Override
    public IMakeUpShadow getFaceShowData() {
        return mFaceShadowData;
    }

    @Override
    public IMakeUpLip getLipData() {
        return mLipData;
    }

    @Override
    public float getNasolabial() {
        return nasolabial;
    }

    /**
     * Always null here, as is getNoseShowData, so instances of this class and of BeautyDataImpl
     * give no shadow or nose-shadow data.
     */
    @Override
    public IMakeUpShadow getDefaultShowData() {
        return null;
    }

    @Override
    public IMakeUpShadow getNoseShowData() {
        return null;
    }
}
