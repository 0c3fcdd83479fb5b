/*
 * Activity-side site of the main activity. Its OnSave returns a captured image to an app that
 * launched the camera for a photo.
 */
package com.elnenor.camera21lite.site.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.elnenor.camera21lite.MainActivity;
import com.elnenor.framework.SiteNavigator;

import java.io.OutputStream;
import java.util.HashMap;

import cn.garmevio.framework2.BaseActivitySite;

public class MainActivitySite extends BaseActivitySite {

    @Override
    public Class<? extends Activity> getActivityClass() {
        return MainActivity.class;
    }

    /**
     * 第三方拍照：把 params 里的 "img"（路径或 Bitmap）写到调用方的 EXTRA_OUTPUT，
     * 没有 EXTRA_OUTPUT 时以缩略图 "data" 返回，然后关闭
     */
    public void OnSave(Context context, HashMap<String, Object> inParams, HashMap<String, Object> params) {
        // A value that is neither a Bitmap nor a path, or a path that cannot be decoded, leaves
        // bmp null, and the caller gets RESULT_CANCELED.
        Object img = params != null ? params.get("img") : null;
        Bitmap bmp = img instanceof Bitmap ? (Bitmap) img : img instanceof String ? BitmapFactory.decodeFile((String) img) : null;
        int resultCode = Activity.RESULT_CANCELED;
        Intent data = new Intent();
        if (bmp != null && context instanceof Activity) {
            Uri output = ((Activity) context).getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output == null) {
                // The inline thumbnail is at most 320 pixels wide with the same aspect ratio. For
                // example, 4000x3000 becomes 320x240, and Math.max keeps a very wide image at
                // least 1 pixel tall.
                int w = Math.min(bmp.getWidth(), 320);
                data.putExtra("data", Bitmap.createScaledBitmap(bmp, w, Math.max(1, bmp.getHeight() * w / bmp.getWidth()), true));
                resultCode = Activity.RESULT_OK;
            } else {
                // try-with-resources closes the caller's stream even when compress fails.
                try (OutputStream os = context.getContentResolver().openOutputStream(output)) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 95, os);
                    data.setData(output);
                    resultCode = Activity.RESULT_OK;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached on every path, so the caller always gets a result and the activity always
        // closes.
        SiteNavigator.finishWithResult(context, resultCode, data);
    }
}
