package com.elnenor.edit.adjust;

import android.view.MotionEvent;

/**
 * For SliderView it is called on touch down, move and up, each time hasValueChanged() reports a
 * change; with valueType 0 both values arrive already rounded.
 */
public interface ValueChangeListener<T extends SeekBarRefresher> {
    /**
     * value改变的监听函数
     * @param seekBar 当前的SeekBar
     * @param newValue 当前的值
     * @param oldValue 上次的值
     * @param event 触摸事件
     */
    void onValueChanged(T seekBar, float newValue, float oldValue, MotionEvent event);
}
