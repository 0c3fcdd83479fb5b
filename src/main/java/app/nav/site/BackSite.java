/*
 * A CameraSite whose back action always returns to the root page at once, forwarding inParams and
 * ignoring the confirm flag.
 */
package app.nav.site;

import android.content.Context;

import cn.garmevio.framework2.Framework2;

import com.elnenor.framework.SiteNavigator;

import java.util.HashMap;

public class BackSite extends CameraSite {

    @Override
    public void exitWithConfirm(Context activity, HashMap<String,Object> inParams, boolean isConfirmToBack) {
        SiteNavigator.backToRoot(activity,inParams,Framework2.ANIM_NONE);   //回到根页面
    }
}
