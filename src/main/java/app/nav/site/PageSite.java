/*
 * Site that builds a BigLinePage. openCamera goes back to CameraSite with the given parameters,
 * and goBack returns to the root page.
 */
package app.nav.site;

import android.content.Context;

import app.camera.BigLinePage;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.Framework2;

import com.elnenor.framework.SiteNavigator;

import java.util.HashMap;

public class PageSite extends BaseSite {
    public PageSite(){
        super(45);
    }

    @Override
    public IPage MakePage(Context cx) {
        return new BigLinePage(cx,this);
    }

    public void openCamera(Context context, HashMap<String,Object> params){SiteNavigator.backToSite(context, CameraSite.class,params,Framework2.ANIM_NONE);}

    public void goBack(Context context, HashMap<String,Object> params){ SiteNavigator.backToRoot(context,params,Framework2.ANIM_NONE); }
}
