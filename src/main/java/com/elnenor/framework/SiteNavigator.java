/*
 * Static navigation helpers that forward site opening, popups, back navigation, finishing, top
 * views and permission requests to the given Context. Site calls need the Context to implement
 * IFramework, the others need a BaseFrameworkActivity; with any other Context each method does
 * nothing and getTopPage returns null. All parameters reach the framework method unchanged.
 */
package com.elnenor.framework;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import cn.garmevio.framework.AnimatorHolder;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.BaseFrameworkActivity;
import cn.garmevio.framework2.IFramework;
import cn.garmevio.framework2.permission.IPermission;

import java.util.HashMap;

public class SiteNavigator {
    /**
     * 打开站点; newLink and animType are passed on to SITE_Open unchanged.
     */
    public static void openSiteWithAnim(Context context, boolean newLink, Class<? extends BaseSite> nextSiteClass, HashMap<String, Object> params, int animType) {
        // Same as openSite except for the extra newLink argument.
        if (context instanceof IFramework) {
            ((IFramework) context).SITE_Open(context, newLink, nextSiteClass, params, animType);
        }
    }

    /**
     * 打开站点
     */
    public static void openSite(Context context,Class<? extends BaseSite> nextSiteClass, HashMap<String, Object> params,int animType) {
        if(context instanceof IFramework){
            ((IFramework)context).SITE_Open(context, nextSiteClass, params, animType);
        }
    }

    /**
     * 打开站点并关闭弹出站点
     */
    public static void openSiteAndClosePopup(Context context, Class<? extends BaseSite> nextSiteClass, HashMap<String, Object> params, int animType) {
        if(context instanceof IFramework){
            ((IFramework)context).SITE_OpenAndClosePopup(context, nextSiteClass, params, animType);
        }
    }

    /**
     * 弹出站点
     */
    public static void showPopup(Context context,Class<? extends BaseSite> nextSiteClass, HashMap<String, Object> params, int animType) {
        if(context instanceof IFramework){
            ((IFramework)context).SITE_Popup(context, nextSiteClass, params, animType);
        }
    }

    /**
     * 返回到指定类型的站点
     */
    public static void backToSite(Context context,Class<? extends BaseSite> nextSiteClass, HashMap<String, Object> params, int animType) {
        // The target passed on is what GetBackSiteExtendsClass returns for nextSiteClass, not
        // nextSiteClass itself.
        if(context instanceof IFramework){
            ((IFramework)context).SITE_BackTo(context,((IFramework) context).GetBackSiteExtendsClass(nextSiteClass), params, animType);
        }
    }

    /**
     * 关闭弹出站点
     */
    public static void closePopup(Context context, HashMap<String,Object> params, int animType) {
        if(context instanceof IFramework){
            ((IFramework)context).SITE_ClosePopup(context,params,animType);
        }
    }

    /**
     * 返回上一个站点，并带动画
     */
    public static void backToRootAnimated(Context context, HashMap<String,Object> params, AnimatorHolder animatorHolder) {
        // Passes a null target class like backToRoot, but with an animator instead of an animation
        // type.
        if(context instanceof IFramework){
            ((IFramework)context).SITE_BackTo(context,null,params,animatorHolder);
        }
    }

    public static IPage getTopPage(Context context) {
        if (context instanceof IFramework) {
            // Null from this method can mean the Context is not a framework, not only that no page
            // is shown.
            return ((IFramework) context).GetTopPage();
        }
        return null;
    }

    public static void backToRoot(Context context, HashMap<String, Object> params, int animType) {
        // Unlike backToSite, no class lookup happens; null goes straight to SITE_BackTo.
        if (context instanceof IFramework) {
            ((IFramework) context).SITE_BackTo(context, null, params, animType);
        }
    }

    public static void finishWithResult(Context context, int result, Intent intent) {
        // Needs a BaseFrameworkActivity, not just an IFramework; with any other Context nothing
        // finishes and the result is not set.
        if (context instanceof BaseFrameworkActivity) {
            ((BaseFrameworkActivity) context).SITE_Finish(context, result, intent);
        }
    }

    public static void addTopView(Context context, View view, FrameLayout.LayoutParams lp) {
        // Without a framework activity the view is not added and lp is unused.
        if (context instanceof BaseFrameworkActivity) {
            ((BaseFrameworkActivity) context).AddTopView(view, lp);
        }
    }

    public static void clearTopView(Context context) {
        if (context instanceof BaseFrameworkActivity) {
            ((BaseFrameworkActivity) context).ClearTopView();
        }
    }

    public static void requestPermissions(Context context, String[] permissions, @NonNull IPermission impl) {
        // If context is not a framework activity the request is skipped, and impl gets no callback
        // from this call.
        if (context instanceof BaseFrameworkActivity) {
            ((BaseFrameworkActivity) context).FwRequestPermissions(permissions, impl);
        }
    }
}
