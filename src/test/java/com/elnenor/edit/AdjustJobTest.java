package com.elnenor.edit;

import static com.elnenor.album.LaunchedApp.await;
import static com.elnenor.album.LaunchedApp.editorOn;
import static com.elnenor.album.LaunchedApp.find;
import static com.elnenor.album.LaunchedApp.photo;
import static com.elnenor.album.LaunchedApp.text;
import static com.elnenor.album.LaunchedApp.tool;
import static com.elnenor.album.LaunchedApp.top;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elnenor.album.LaunchedApp;
import com.elnenor.camera21lite.MainActivity;
import com.elnenor.camera21lite.R;
import com.elnenor.edit.adjust.SliderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Adjust: a brightness drag whose finger lifts where its last move was, then done and save, puts a
 * brighter photo into MediaStore.
 */
@RunWith(RobolectricTestRunner.class)
public class AdjustJobTest {

    @Test
    public void aBrightnessDragAndReleaseBrightensTheSavedPhoto() throws Exception {
        LaunchedApp.MediaStoreProvider store = LaunchedApp.mediaStore();
        String grey = store.add(photo("grey.jpg", Color.rgb(100, 100, 100)), "Camera", 1, 0);
        MainActivity activity = editorOn(store, new java.io.File(grey));
        tool(top(activity), R.string.edit_edit);
        View page = top(activity);
        tool(page, R.string.edit_adjust_brightness);

        View slider = find(page, SliderView.class);
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 20, 0));
        for (int i = 1; i <= 5; i++) {
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 160 + 20 * i, 20, 0));
        }
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 260, 20, 0));
        LaunchedApp.idle(500);
        LaunchedApp.tap(((ViewGroup) ((ViewGroup) page).getChildAt(0)).getChildAt(2));
        assertTrue(await(() -> top(activity) instanceof EditPageV2));

        ((View) text(top(activity), activity.getString(R.string.page_preview_save)).getParent()).performClick();
        assertTrue(await(() -> !store.last().equals(grey)));
        Bitmap saved = BitmapFactory.decodeFile(store.last());
        assertTrue(Color.red(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)) > 110);
    }
}
