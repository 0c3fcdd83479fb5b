/*
 * Robolectric test of the portrait page's face tips with the face engine replaced by a shadow of
 * LandmarkPredict. FaceEngine.faces, set before each opening, decides how many faces are reported.
 * portrait() opens Portrait from the editor, waits for the page to settle, and picks big eyes,
 * where the tips appear. Three faces must show the multi-face tip. After going back, one face must
 * show neither tip.
 */
package com.elnenor.edit;

import static com.elnenor.album.LaunchedApp.await;
import static com.elnenor.album.LaunchedApp.back;
import static com.elnenor.album.LaunchedApp.editorOn;
import static com.elnenor.album.LaunchedApp.photo;
import static com.elnenor.album.LaunchedApp.text;
import static com.elnenor.album.LaunchedApp.tool;
import static com.elnenor.album.LaunchedApp.top;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.elnenor.album.LaunchedApp;
import com.elnenor.camera21lite.MainActivity;
import com.elnenor.camera21lite.R;
import com.elnenor.facedetect.LandmarkPredict;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The portrait tips by the faces the face engine finds: several faces ask to pick one, a single
 * face shows no tip (no faces: PortraitJobTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortraitTipsTest.FaceEngine.class)
public class PortraitTipsTest {

    /** The face engine (its native side): it starts, and finds this many faces side by side in a still picture, 106 landmarks each. */
    @Implements(LandmarkPredict.class)
    public static class FaceEngine {
        /**
         * Static so that the test can set it before the page runs detection. It keeps its value
         * until the next assignment.
         */
        static int faces;

        @Implementation
        protected boolean InitFaceEngineFromAsset(Context context, AssetManager assets, String model, int faces, long[] engine) {
            // A non-zero handle is written into engine[0] and success is returned, so the page
            // treats the engine as started.
            engine[0] = 1;
            return true;
        }

        @Implementation
        protected int LandmarkDetectStillRotate(long engine, Bitmap bitmap, int count, float[] attributes, int[] found,
                float[] landmarks, int outWidth, float[] pose, float[] eyeCenters, float[] score, boolean actions) {
            found[0] = faces;
            // The width is split into faces+1 columns and face f starts at column f+0.5, so the
            // faces sit side by side without overlapping. Each face's 106 points form a grid 11
            // wide, stored as interleaved x,y pairs. For a 1000×800 bitmap with 3 faces, w is 250
            // and h is 400. Point 23 of face 1 (column 1, row 2) lands at x=250×1.5+25=400 and
            // y=200+80=280.
            float w = bitmap.getWidth() / (faces + 1f), h = bitmap.getHeight() / 2f;
            for (int f = 0; f < faces; f++) {
                for (int p = 0; p < 106; p++) {
                    landmarks[(f * 106 + p) * 2] = w * (f + 0.5f) + w * (p % 11) / 10f;
                    landmarks[(f * 106 + p) * 2 + 1] = h / 2 + h * (p / 11) / 10f;
                }
            }
            // The return value and found[0] both carry the face count.
            return faces;
        }
    }

    private static View portrait(MainActivity activity, int faces) throws InterruptedException {
        // Must be set before the click, since detection runs while the page opens.
        FaceEngine.faces = faces;
        ((View) text(top(activity), "Portrait").getParent()).performClick();
        LaunchedApp.idle(500);
        View page = top(activity);
        LaunchedApp.settled(page);
        tool(page, R.string.edit_adjust_bigeye);
        return page;
    }

    @Test
    public void severalFacesAskToPickOneAndASingleFaceShowsNoTip() throws Exception {
        MainActivity activity = editorOn(LaunchedApp.mediaStore(), photo("faces.jpg", Color.rgb(200, 160, 140)));
        String multi = activity.getString(R.string.beauty_multi_face_tips);
        String none = activity.getString(R.string.beauty_no_face_tips);

        View page = portrait(activity, 3);
        assertTrue(text(page, multi).isShown());
        assertFalse(text(page, none).isShown());
        // Goes back to the hub before opening Portrait again, so the one-face case is detected on
        // a fresh page.
        back(activity);
        assertTrue(await(() -> top(activity) instanceof EditPageV2));

        View single = portrait(activity, 1);
        assertFalse(text(single, multi).isShown());
        assertFalse(text(single, none).isShown());
    }
}
