/*
 * Acts as a page site whose page is a ClipPageV2 built for this site, and whose enter and exit
 * requests both go back to the root without animation.
 */
package com.elnenor.edit.clip;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.Framework2;

import com.elnenor.edit.ClipPageV2;
import com.elnenor.framework.SiteNavigator;

import java.util.HashMap;

public class ClipSite extends BaseSite implements ClipSiteMarker {

    public ClipSite()
    {
        super(6);
    }

    @Override
    public IPage MakePage(Context context)
    {
        return new ClipPageV2(context, this);
    }

    /**
     * Entering does not push a page: like exitPage, it goes back to the root, passing the given
     * params on.
     */
    public void enterPage(Context context, HashMap<String, Object> params)
    {
        SiteNavigator.backToRoot(context, params, Framework2.ANIM_NONE);
    }

    public void exitPage(Context context, HashMap<String, Object> params)
    {
        SiteNavigator.backToRoot(context, params, Framework2.ANIM_NONE);
    }
}
