package com.elnenor.gl.filter.data.makeup;

import java.io.Serializable;

/**
 * Serializable. An implementation may return null for a part it does not use, as BeautyMakeUpsData
 * does for shadow and nose shadow.
 */
public interface IBeautyMakeUpsData extends Serializable {
    /**
     * 高光
     *
     * @return
     */
    IMakeUpShadow getFaceShowData();
    /**
     * 阴影
     *
     * @return
     */
    IMakeUpShadow getDefaultShowData();
    /**
     * 鼻阴影
     *
     * @return
     */
    IMakeUpShadow getNoseShowData();


    /**
     * 腮红
     *
     * @return
     */
    IMakeUpBlusher getBlusherData();

    /**
     * 眉毛
     *
     * @return
     */
    IMakeUpEyeBrow getEyeBrowData();


    /**
     * 口红
     *
     * @return
     */
    IMakeUpLip getLipData();

    /**
     * 淡黑眼圈
     *
     * @return
     */
    float getEyeBags();

    /**
     * 亮眼
     *
     * @return
     */
    float getEyeBright();

    /**
     * 祛法令纹
     *
     * @return
     */
    float getNasolabial();
}
