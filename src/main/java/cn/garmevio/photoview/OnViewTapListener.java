package cn.garmevio.photoview;

import android.view.View;

/**
 * 单击视图，返回 true 表示已处理
 */
public interface OnViewTapListener {
    boolean onViewTap(View view, float x, float y);
}
