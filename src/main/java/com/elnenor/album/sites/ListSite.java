/*
 * Site whose page is a WebPage bound to itself, and whose goBackWithResult forwards the caller's
 * params, null included, unchanged to SiteRouter.backToRoot.
 */
package com.elnenor.album.sites;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.album.WebPage;
import com.elnenor.framework.SiteRouter;

import java.util.HashMap;

public class ListSite extends BaseSite {

    public ListSite() {
        super(19);
    }

    @Override
    public IPage MakePage(Context context) {
        return new WebPage(context, this);
    }

    public void goBackWithResult(Context context, HashMap<String, Object> params) {
        SiteRouter.backToRoot(context, params, 1);
    }
}
