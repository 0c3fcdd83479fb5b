package app.nav.site;

import android.content.Context;

import com.elnenor.framework.SiteNavigator;

import java.util.HashMap;

public class BackSite extends CameraSite {

    @Override
    public void exitWithConfirm(Context activity, HashMap<String,Object> inParams, boolean isConfirmToBack) {
        SiteNavigator.backToRoot(activity,inParams,0);   //回到根页面
    }
}
