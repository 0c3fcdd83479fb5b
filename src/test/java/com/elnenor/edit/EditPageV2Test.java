/*
 * Robolectric tests of the editor hub and its crop page, through LaunchedApp. A confirmed 1:1 crop
 * becomes an undo step on the hub's UndoRedoBar, and the bar's first and second children then walk
 * back and forward through it. Leaving the crop page by its back button after a flip must keep the
 * page open and show a dialog.
 */
package com.elnenor.edit;

import static com.elnenor.album.LaunchedApp.await;
import static com.elnenor.album.LaunchedApp.editorOn;
import static com.elnenor.album.LaunchedApp.find;
import static com.elnenor.album.LaunchedApp.photo;
import static com.elnenor.album.LaunchedApp.tap;
import static com.elnenor.album.LaunchedApp.text;
import static com.elnenor.album.LaunchedApp.tool;
import static com.elnenor.album.LaunchedApp.top;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.elnenor.album.LaunchedApp;
import com.elnenor.camera21lite.MainActivity;
import com.elnenor.camera21lite.R;
import com.elnenor.edit.widget.portrait.UndoRedoBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The editor hub: a tool's result (a 1:1 crop) is a step in the history, undo goes back to the
 * photo and redo forward again.
 */
@RunWith(RobolectricTestRunner.class)
public class EditPageV2Test {

    @Test
    public void aToolResultIsAStepThatUndoAndRedoWalk() throws Exception {
        MainActivity activity = editorOn(LaunchedApp.mediaStore(), photo("wide.jpg", Color.RED));
        UndoRedoBar bar = find(top(activity), UndoRedoBar.class);
        // A freshly opened photo has no history, so undo is unavailable.
        assertFalse(bar.canUndo());

        tool(top(activity), R.string.edit_clip);
        View crop = top(activity);
        // Clicks go to the parent of the "1:1" label, the clickable ratio item. The confirm
        // control is the third child of the page's first child.
        tap((View) text(crop, "1:1").getParent());
        tap(((ViewGroup) ((ViewGroup) crop).getChildAt(0)).getChildAt(2));
        // Waits both for the hub to return and for the step to be recorded, since these may not
        // happen together.
        assertTrue(await(() -> top(activity) instanceof EditPageV2 && bar.canUndo()));
        assertFalse(bar.canRedo());

        ((ViewGroup) bar).getChildAt(0).performClick();
        LaunchedApp.idle(500);
        assertFalse(bar.canUndo());
        assertTrue(bar.canRedo());

        ((ViewGroup) bar).getChildAt(1).performClick();
        LaunchedApp.idle(500);
        assertTrue(bar.canUndo());
        assertFalse(bar.canRedo());
    }

    @Test
    public void theCropPagesBackButtonAsksBeforeDroppingAFlip() throws Exception {
        MainActivity activity = editorOn(LaunchedApp.mediaStore(), photo("wide.jpg", Color.RED));
        tool(top(activity), R.string.edit_clip);
        View crop = top(activity);
        // The flip tab is the label's grandparent. The horizontal flip button is a private field,
        // read by reflection.
        tap((View) text(crop, activity.getString(R.string.edit_flip)).getParent().getParent());
        tap(ReflectionHelpers.<View>getField(crop, "flipHButton"));

        // The first child of the page's top bar is back. With a flip pending, the crop page stays
        // on top and a dialog is shown.
        tap(((ViewGroup) ((ViewGroup) crop).getChildAt(0)).getChildAt(0));
        assertTrue(top(activity) instanceof ClipPageV2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
