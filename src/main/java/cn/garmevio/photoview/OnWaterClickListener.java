package cn.garmevio.photoview;

import android.graphics.RectF;

/**
 * 点击水印，参数为水印的显示区域
 */
public interface OnWaterClickListener {
    void onClick(RectF rect);
}
