/*
 * Contract for opening the picture editor and the preview, each given a context and a parameter
 * map.
 */
package com.elnenor.album.sites;

import android.content.Context;

import java.util.HashMap;

public interface SiteNavigator {

    /**
     * 打开图片编辑界面
     */
    public void openPictureEditor(Context context, HashMap<String, Object> param);

    public void openPreview(Context context, HashMap<String, Object> param);
}
