package cn.garmevio.photoview;

import android.graphics.Bitmap;

/**
 * 一个位置的解码状态：普通图和放大后使用的清晰图
 */
public class BitmapInfo {
    public String imgUri;
    public Bitmap normalBitmap;
    public Bitmap clearBitmap;
    public boolean isDecodingNormal;
    public boolean isDecodingClear;
    public boolean isDecodeNormalFailed;
    public boolean isDecodeClearFailed;
}
