/*
 * Navigation site for the camera page: MakePage builds a CameraPageV3 bound to this site, and the
 * page calls the public methods to move elsewhere. Each method hands SiteNavigator a target site
 * class, a parameter map and an animation flag. The navigation either opens a site, shows it as a
 * popup or goes back to the root. The album methods fill the map with fixed options before
 * navigating, and the back action can require a second press within one second.
 */
package app.nav.site;

import android.content.Context;
import android.widget.Toast;

import app.site.VideoSite;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.Framework2;

import com.elnenor.album.sites.ListSite;
import com.elnenor.album.sites.MediaSite;
import com.elnenor.camera2.CameraPageV3;
import com.elnenor.edit.feedback.site.LoadingSite;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.resourceShop.site.ThemeDirectSite;
import com.elnenor.resourceShop.site.ThemeIntroDirectSite;
import com.elnenor.setting.sites.SettingSite;

import java.util.HashMap;

public class CameraSite extends BaseSite implements SiteActions {
    /**
     * Time of the last back press that showed the hint, in milliseconds. It is kept per instance
     * and starts at 0, so the first press always shows the hint.
     */
    private long lastBackTime = 0;

    public CameraSite() {
        super(2);
    }

    @Override
    public IPage MakePage(Context cx) {
        return new CameraPageV3(cx, this);
    }

    /**
     * 返回，需要确认时一秒内再点击一次才退出
     */
    public void exitWithConfirm(Context activity, HashMap<String,Object> inParams, boolean isConfirmToBack) {
        if (isConfirmToBack) {
            long backTime = System.currentTimeMillis();
            // Example: a press at 5000 ms finds a gap over 1000, shows the hint and stores 5000. A
            // press at 5600 has a gap of 600 and goes to the root. A press more than a second
            // after the stored time restarts the cycle.
            if (backTime - lastBackTime > 1000) {
                lastBackTime = backTime;
                Toast.makeText(activity.getApplicationContext(), "再点击一次退出", Toast.LENGTH_SHORT).show();
            } else {
                // inParams is not forwarded; backToRoot receives null on both paths.
                SiteNavigator.backToRoot(activity, null, Framework2.ANIM_NONE);
            }
        } else {
            SiteNavigator.backToRoot(activity, null, Framework2.ANIM_NONE);
        }
    }

    /**
     * 打开商店
     *
     * @param params 页面参数
     */
    public void openShopMain(Context activity, HashMap<String,Object> params) {
        SiteNavigator.showPopup(activity,ThemeIntroDirectSite.class,params,Framework2.ANIM_NONE);
    }

    /**
     * 依据传参打开商店指定页
     *
     * @param params 页面参数
     */
    public void openShopDetail(Context activity, HashMap<String,Object> params) {
        SiteNavigator.showPopup(activity,ThemeDirectSite.class,params,Framework2.ANIM_NONE);
    }

    /**
     * 打开相册
     *
     * @param activity 上下文
     * @param params   页面参数
     */
    public void openAlbumPick(Context activity, HashMap<String,Object> params) {
        // A null map is replaced with a new one. Otherwise the caller's map is changed in place,
        // and these entries overwrite any same keys it already had.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("album_type", 6);
        params.put("album_from", 2);
        params.put("album_can_slide_back", true);   //是否允许左右滑动有返回按钮
        params.put("is_show_top_camera_click_btn", false);//是否显示右上角相机图标按钮
        params.put("is_show_my_album_select_btn", true);//是否显示我的相册选择(显示向下的三角)
        params.put("album_restore_status", false);//是否恢复上一次状态
        params.put("exit_save_and_cover_static_info", true);//退出时是否保存并覆盖静态信息
        params.put("can_open_camera_when_system_album_empty", true);//系统相册为空时是否可打开相机
        params.put("can_open_camera_when_my_album_empty", true);//我的相册为空时是否可打开相机
        params.put("load_data_in_main_thread", true);//是否在主线程加载数据
        params.put("system_media_type", 1);
        // Opened as a full site, whereas openAlbumSingle shows MediaSite as a popup with most of
        // these options turned off.
        SiteNavigator.openSite(activity,MediaSite.class,params,Framework2.ANIM_NONE);
    }

    /**
     * 打开相册列表
     *
     * @param activity 上下文
     * @param params   页面参数
     */
    public void openAlbumList(Context activity, HashMap<String,Object> params) {
        SiteNavigator.showPopup(activity,ListSite.class,params,Framework2.ANIM_NONE);
    }

    public void openEditor(Context activity, HashMap<String,Object> params) {
        // The only navigation in this class that uses ANIM_TRANSITION.
        SiteNavigator.openSite(activity,LoadingSite.class,params,Framework2.ANIM_TRANSITION);
    }

    /**
     * 单选
     *
     * @param activity 上下文
     * @param params   页面参数
     */
    public void openAlbumSingle(Context activity, HashMap<String,Object> params) {
        // Handles the map the same way as openAlbumPick: a null map is replaced, otherwise the
        // caller's map is overwritten for these keys.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("album_type", 2);
        params.put("album_can_slide_back", false);
        params.put("album_restore_status", false);
        params.put("exit_save_and_cover_static_info", false);
        params.put("is_show_top_camera_click_btn", false);
        params.put("is_show_my_album_select_btn", false);
        params.put("can_open_camera_when_system_album_empty", false);
        params.put("can_open_camera_when_my_album_empty", false);
        params.put("system_media_type", 2);
        params.put("load_data_in_main_thread", false);//是否在主线程加载数据
        SiteNavigator.showPopup(activity, MediaSite.class, params, Framework2.ANIM_NONE);
    }

    public void openCommunity(Context activity, HashMap<String,Object> params) {
        SiteNavigator.openSite(activity,VideoSite.class,params,Framework2.ANIM_NONE);
    }

    /**
     * 打开MainSite页面
     *
     * @param activity 上下文
     * @param params   页面参数
     */
    public void openCameraSite(Context activity, HashMap<String,Object> params) {
        SiteNavigator.showPopup(activity,MainSite.class,params,Framework2.ANIM_NONE);
    }

    /**
     * 打开设置页
     *
     * @param activity 上下文
     */
    public void openSetting(Context activity) {
        SiteNavigator.openSite(activity, SettingSite.class,null,Framework2.ANIM_NONE);
    }
}
