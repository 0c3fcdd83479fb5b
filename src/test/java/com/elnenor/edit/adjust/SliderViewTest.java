/*
 * Robolectric test of SliderView's value-change reports. touch() sends a DOWN, any MOVEs and an UP
 * at the given x positions, at y 10, to a 200-px slider laid out in a bare activity. It collects
 * the "action:value" strings the listener records. Four cases in sequence show that a report
 * arrives whenever the value changes, including the UP that follows a change. A touch that never
 * changes the value reports nothing.
 */
package com.elnenor.edit.adjust;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The slider's reports, which the adjust, portrait, camera and video panels apply on release: a
 * touch that changed the value reports its release wherever the finger lifts; one that never
 * changed it reports nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SliderViewTest {

    private final List<String> reports = new ArrayList<>();
    private SliderView slider;

    /** Touches at x on a 0..100 slider 200 px wide, and returns what it reported. */
    private List<String> touch(int... xs) {
        reports.clear();
        for (int i = 0; i < xs.length; i++) {
            // The first x is DOWN and the last is UP, so two positions give DOWN then UP with no
            // MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The event time is the index i and the down time is 0. These events are not recycled.
            slider.dispatchTouchEvent(MotionEvent.obtain(0, i, action, xs[i], 10, 0));
        }
        // A copy is returned because `reports` is cleared at the start of the next call.
        return new ArrayList<>(reports);
    }

    @Test
    public void aReleaseIsReportedWhenTheTouchChangedTheValue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        slider = new SliderView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(slider, new FrameLayout.LayoutParams(200, 40));
        activity.setContentView(root);
        root.measure(0, 0);
        // Explicit layout fixes the slider's width at 200 px, which sets the x-to-value mapping
        // the expected reports depend on.
        root.layout(0, 0, 200, 40);
        slider.setConfig(new SliderConfig());
        slider.setValueChangeListener((view, value, old, event) -> reports.add(event.getActionMasked() + ":" + (int) value));

        // a drag that lifts where its last move was
        assertEquals(Arrays.asList("0:50", "2:75", "1:75"), touch(100, 150, 150));
        // a tap on another spot
        assertEquals(Arrays.asList("0:25", "1:25"), touch(50, 50));
        // a drag back to where it started
        assertEquals(Arrays.asList("2:50", "2:25", "1:25"), touch(50, 100, 50, 50));
        // a touch on the thumb that never moves it
        assertEquals(Arrays.asList(), touch(50, 50, 50));
    }
}
