/*
 * ViewPager whose swiping can be switched off. While disabled, it neither intercepts nor handles
 * touch events, so touches stay with the page content. Scrolling is enabled from construction.
 */
package com.elnenor.album;

import android.content.Context;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class AlbumViewPager extends ViewPager {
    private boolean scrollEnabled;

    public AlbumViewPager(@NonNull Context context) {
        super(context);
        setScrollEnable(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The short-circuit skips the ViewPager's own handling entirely while scrolling is off.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }

    public void setScrollEnable(boolean enabled) {
        this.scrollEnabled = enabled;
    }
}
