package com.elnenor.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.elnenor.edit.page.AlbumSite;
import com.elnenor.edit.widget.portrait.UndoRedoBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.elnenor.framework.MyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * The editor hub (job 3): a tool's result is a step in the history, undo goes back to the photo
 * and redo forward again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MyApplication.class)
public class EditPageV2Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String jpeg(String name, int color) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getAbsolutePath();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void toolResultIsAStepThatUndoAndRedoWalk() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditPageV2 page = (EditPageV2) new AlbumSite().MakePage(activity);
        activity.setContentView(page);
        HashMap<String, Object> params = new HashMap<>();
        params.put("key_picture_list_from", "only_one_picture");
        params.put("key_current_show_picture_path", jpeg("photo.jpg", Color.RED));
        page.SetData(params);
        ShadowLooper.idleMainLooper();

        UndoRedoBar bar = find(page, UndoRedoBar.class);
        assertFalse(bar.canUndo());

        HashMap<String, Object> result = new HashMap<>();
        result.put("key_is_edited", true);
        result.put("key_edit_path", jpeg("edit1.jpg", Color.BLUE));
        result.put("key_edit_bmp", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        page.onPageResult(7, result);
        ShadowLooper.idleMainLooper();
        assertTrue(bar.canUndo());
        assertFalse(bar.canRedo());

        ((ViewGroup) bar).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(bar.canUndo());
        assertTrue(bar.canRedo());

        ((ViewGroup) bar).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(bar.canUndo());
        assertFalse(bar.canRedo());
    }
}
