/*
 * Robolectric test of the adjust tool's brightness slider, run end to end through LaunchedApp
 * helpers. It opens the editor on a grey photo registered in a MediaStore provider, chooses Edit
 * and then Brightness, drags the slider, and confirms. It then saves from the editor and checks
 * that the newest MediaStore entry is brighter at its centre than the source.
 */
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
import android.view.View;
import android.view.ViewGroup;

import com.elnenor.album.LaunchedApp;
import com.elnenor.camera21lite.MainActivity;
import com.elnenor.camera21lite.R;
import com.elnenor.edit.adjust.SliderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Adjust: a brightness drag whose finger lifts where its last move was, then done and save, puts a
 * brighter photo into MediaStore.
 */
@RunWith(RobolectricTestRunner.class)
public class AdjustJobTest {

    @Test
    public void aBrightnessDragAndReleaseBrightensTheSavedPhoto() throws Exception {
        LaunchedApp.MediaStoreProvider store = LaunchedApp.mediaStore();
        // Every channel is 100, so the centre check below needs the saved red value to rise above
        // 110.
        String grey = photo("grey.jpg", Color.rgb(100, 100, 100)).getPath();
        MainActivity activity = editorOn(store, new File(grey));
        tool(top(activity), R.string.edit_edit);
        View page = top(activity);
        tool(page, R.string.edit_adjust_brightness);

        // The drag ends where its last move was; SliderViewTest shows such a release is reported,
        // and the adjust panel applies it on release.
        LaunchedApp.drag(find(page, SliderView.class), 160, 20, 20);
        // The confirm control is found by position, as the third child of the page's first child,
        // so layout changes break this step.
        LaunchedApp.tap(((ViewGroup) ((ViewGroup) page).getChildAt(0)).getChildAt(2));
        assertTrue(await(() -> top(activity) instanceof EditPageV2));

        ((View) text(top(activity), activity.getString(R.string.page_preview_save)).getParent()).performClick();
        // Waits until MediaStore's newest path is no longer the source photo, meaning a new file
        // was saved.
        assertTrue(await(() -> !store.last().equals(grey)));
        Bitmap saved = BitmapFactory.decodeFile(store.last());
        assertTrue(Color.red(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)) > 110);
    }
}
