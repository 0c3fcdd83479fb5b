package cn.garmevio.photoview;

import android.graphics.Bitmap;

/**
 * 解码结果，bitmap 为 <code>null</code> 表示解码失败
 */
public interface BitmapCallBack {
    void onNormalBitmapResult(String uri, Bitmap bitmap);

    void onClearBitmapResult(String uri, Bitmap bitmap);
}
