/*
 * Handler that, on the looper given to it, turns a what == 1 message into a watermarked copy of
 * the ic_watermark_temp drawable, using the WatermarkItem in msg.obj, and posts the bitmap to the
 * result handler as a what == 2 message. Other what values are ignored.
 */
package com.elnenor.album.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elnenor.camera21lite.R;
import com.elnenor.setting.WatermarkManager;

/**
 * 在子线程解析图片并应用水印，结果发送给结果 Handler
 */

public class WatermarkHandler extends Handler {

    private Context context;
    /** 返回结果 */
    private Handler resultHandler;

    public WatermarkHandler(Context context, Looper loop, Handler resultHandler) {
        super(loop);
        this.context = context;
        this.resultHandler = resultHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            // 执行耗时任务
            WatermarkManager.WatermarkItem item = msg.obj instanceof WatermarkManager.WatermarkItem ? (WatermarkManager.WatermarkItem) msg.obj : null;
            // 解析图片并应用水印
            Bitmap bitmap = AlbumTool.decodeWatermarkedImage(context, R.drawable.ic_watermark_temp, item);

            Message message = Message.obtain();
            message.what = 2;
            // The bitmap is null if decoding failed and is sent anyway, so the receiver must
            // handle null.
            message.obj = bitmap;
            resultHandler.sendMessage(message);
        }
    }
}
