/*
 * Site that builds a LineThemePage and gives it two exits: goBack returns to the root page with
 * the given parameters, and openPage shows PageSite as a popup.
 */
package app.nav.site;

import android.content.Context;

import app.line.theme.LineThemePage;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.Framework2;

import com.elnenor.framework.SiteNavigator;

import java.util.HashMap;

public class MainSite extends BaseSite {

    public MainSite() {
        super(44);
    }

    @Override
    public IPage MakePage(Context cx) {
        return new LineThemePage(cx,this);
    }

    public void goBack(Context context, HashMap<String,Object> params){
        SiteNavigator.backToRoot(context,params,Framework2.ANIM_NONE);
    }

    public void openPage(Context context, HashMap<String,Object> params){ SiteNavigator.showPopup(context,PageSite.class,params,Framework2.ANIM_NONE); }
}
