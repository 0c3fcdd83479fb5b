package cn.garmevio.photoview;

import android.graphics.RectF;

/**
 * 图片的显示矩阵改变，参数为图片的显示区域
 */
public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rect);
}
