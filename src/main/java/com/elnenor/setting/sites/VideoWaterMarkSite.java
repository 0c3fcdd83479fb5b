/*
 * Site for the video watermark page: MakePage builds a VideoWaterMarkPage, and the page calls
 * closePage to dismiss the popup with a leftward slide.
 */
package com.elnenor.setting.sites;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.Framework2;

import com.elnenor.framework.SiteNavigator;
import com.elnenor.setting.VideoWaterMarkPage;

import java.util.HashMap;

/**
 *  视频水印
 */

public class VideoWaterMarkSite extends BaseSite {

    public VideoWaterMarkSite() {
        super(76);
    }

    @Override
    public IPage MakePage(Context context) {
        return new VideoWaterMarkPage(context, this);
    }

    /**
     * 关闭水印
     *
     * @param context
     * @param params
     */
    public void closePage(Context context, HashMap<String, Object> params) {
        // The params argument is not forwarded here; closePopup always receives null, whereas
        // WaterMarkSite.closePage passes its params on.
        SiteNavigator.closePopup(context, null, Framework2.ANIM_TRANSLATION_LEFT);
    }
}
