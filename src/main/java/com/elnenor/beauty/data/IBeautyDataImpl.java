/*
 * Beauty data contract joining BeautyDataItem and IBeautyData. It adds float strength setters for
 * skin, eye, clarity and teeth effects, and its only getter, nose shadow, is paired with a setter.
 */
package com.elnenor.beauty.data;

import com.elnenor.gl.filter.data.beauty.IBeautyData;

public interface IBeautyDataImpl extends BeautyDataItem, IBeautyData {

    float getNoseShadow();

    /**
     * 设置磨皮强度
     */
    void setSmoothSkin(float strength);


    /**
     * 设置美白强度
     */
    void setSkinWhitening(float strength);

    /**
     * 设置明亮强度
     */
    void setEyeBright(float strength);

    /**
     * 设置去眼袋强度
     */
    void setEyeBags(float strength);

    /**
     * 设置清晰度强度
     */
    void setClarityAlpha(float strength);

    /**
     * 设置牙齿美白强度
     */
    void setTeethWhitening(float strength);

    void setNoseShadow(float strength);


}
