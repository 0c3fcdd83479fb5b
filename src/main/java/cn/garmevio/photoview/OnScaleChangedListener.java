package cn.garmevio.photoview;

/**
 * 缩放比例改变
 */
public interface OnScaleChangedListener {
    void onScaleChange(float scale);
}
