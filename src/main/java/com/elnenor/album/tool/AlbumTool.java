/*
 * Static helpers for the album screens: permission and first-image queries through MediaCenter, a
 * dialog chosen by permission state, a bitmap snapshot of a view, and image decoding followed by
 * WatermarkUtils.applyWatermark. The watermark step draws onto the bitmap it gets, so this code
 * hands it a mutable bitmap when the input is already a Bitmap.
 */
package com.elnenor.album.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.garmevio.albumlibs.MediaCenter;
import cn.garmevio.imagecore.Utils;

import com.elnenor.album.ui.SaveErrorDialog;
import com.elnenor.setting.WatermarkManager;
import com.elnenor.utils.MediaUtils;

public class AlbumTool {

    /*
     * 判断读写权限是否获取了
     */
    public static boolean isPermissionGranted(Context context){
        return MediaCenter.checkPermission(context);
    }

    /**
     * 获取手机照片的第一张数据
     */
    public static String getFirstImagePath(Context context){
        // A null context or missing permission both give null without querying MediaCenter.
        if (context != null && MediaCenter.checkPermission(context)){
            return MediaCenter.getFirstImage(context);
        }else {
            return null;
        }
    }

    /*
     * 没有选中的媒体文件操作的提示语
     */
    public static void showPermissionDialog(Context context){
        if (MediaUtils.isContextInvalid(context)){
            return;
        }

        if (!isPermissionGranted(context)){
            // The cast requires context to be an Activity; without permission the dialog is
            // created with type 2, otherwise with type 1.
            SaveErrorDialog noPermissionDialog = SaveErrorDialog.create((Activity) context, 2);
            noPermissionDialog.show();
        }else {
            SaveErrorDialog noMediaDialog = SaveErrorDialog.create((Activity) context, 1);
            noMediaDialog.show();
        }
    }

    /**
     * 将一个view对象绘制成一个Bitmap。
     */
    public static Bitmap captureViewBitmap(View view) {
        if (view != null) {
            view.buildDrawingCache();
            Bitmap bitmap = view.getDrawingCache();
            if (bitmap!=null) {
                // The drawing cache belongs to the view and is released just below, so a mutable
                // ARGB_8888 copy is returned; a null view or an absent cache gives null.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            view.destroyDrawingCache();
            return bitmap;
        }
        return null;
    }

    /**
     * 将源图片 解析成bitmap，并应用水印
     * @param context
     * @param image 图片
     * @param mark 水印
     * @return 水印后的图片
     */
    public static Bitmap decodeWatermarkedImage(@NonNull Context context, @NonNull Object image, @Nullable WatermarkManager.WatermarkItem mark) {
        Bitmap bitmap = Utils.DecodeImage(context, image, 0, -1, -1, -1);
        if (bitmap == null) {
            return null;
        }

        // WatermarkUtils draws the mark straight onto the bitmap it receives, so a Bitmap input is
        // first copied to a mutable ARGB_8888 bitmap.
        if (image instanceof Bitmap) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888,true);
        }
        return WatermarkUtils.applyWatermark(context, bitmap, mark);
    }
}
