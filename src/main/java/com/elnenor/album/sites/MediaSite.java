/*
 * Media album site that renames media-list parameters to the keys the picture editor and preview
 * sites read, then routes to them. Each open method copies values out of the caller's map, clears
 * it, adds a fixed flag and refills that same map before routing, so the caller's own keys do not
 * survive. Back navigation returns to the root, and goHome drops its params.
 */
package com.elnenor.album.sites;

import android.content.Context;

import com.elnenor.album.preview.site.AlbumPreviewSite;
import com.elnenor.edit.page.AlbumSite;
import com.elnenor.framework.SiteRouter;

import java.util.HashMap;

public class MediaSite extends AlbumBaseSite {
    /**
     * 查看照片详情
     */
    @Override
    public void openPictureEditor(Context context, HashMap<String, Object> param) {
        // Example: {key_media_path: p, extra: x} becomes {key_current_show_picture_path: p,
        // key_auto_paging_load: true} plus three null-valued keys, and extra is lost.
        HashMap<String, Object> targetParams = new HashMap<>();
        if (param != null) {
            //媒体列表来源类型
            targetParams.put("key_picture_list_from", param.get("key_media_from"));
            //当前显示的媒体文件路径
            targetParams.put("key_current_show_picture_path", param.get("key_media_path"));
            //相册内媒体文件数量
            targetParams.put("key_picture_list_size", param.get("key_media_list_size"));
            targetParams.put("key_picture_list_album_name", param.get("key_media_album_name"));
            param.clear();
        }
        targetParams.put("key_auto_paging_load", true);
        if (param == null) {
            param = new HashMap<>();
        }
        param.putAll(targetParams);
        SiteRouter.openSite(context, AlbumSite.class, param, 0);
    }

    /**
     * 打开预览界面
     */
    @Override
    public void openPreview(Context context, HashMap<String, Object> param) {
        // This flag is added even when param is null, so the preview always receives it.
        HashMap<String, Object> targetParams = new HashMap<>();
        targetParams.put("exit_save_and_cover_static_info", true);
        if (param != null) {
            targetParams.put("key_res_list", param.get("key_media_list"));
            targetParams.put("key_click_index_in_res_arr", param.get("key_media_index"));
            param.clear();
        }
        if (param == null) {
            param = new HashMap<>();
        }
        param.putAll(targetParams);
        SiteRouter.showPopup(context, AlbumPreviewSite.class, param, 1);
    }

    @Override
    public void goBack(Context context, HashMap<String, Object> params) {
        SiteRouter.backToRoot(context, params, 0);
    }

    @Override
    public void goHome(Context context, HashMap<String, Object> params) {
        // Passes null instead of params, so nothing the caller supplies reaches the root.
        SiteRouter.backToRoot(context, null, 1);
    }

    @Override
    public void openVideoDetail(Context context, HashMap<String, Object> param) {
        super.openVideoDetail(context, param);
    }
}
