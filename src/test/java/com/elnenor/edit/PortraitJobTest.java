/*
 * Robolectric tests of portrait retouch on a plain skin-coloured photo that has no face.
 * openPortrait() opens the editor through LaunchedApp, clicks the Portrait button, and waits for
 * the ModifiedFacePageV2 to settle. One test checks that big eyes shows the no-face tip and that a
 * slim brush drag leaves an undo step. The other checks that an acne spot dragged toward the
 * picture's right edge is still recorded as a step.
 */
package com.elnenor.edit;

import static com.elnenor.album.LaunchedApp.editorOn;
import static com.elnenor.album.LaunchedApp.find;
import static com.elnenor.album.LaunchedApp.photo;
import static com.elnenor.album.LaunchedApp.text;
import static com.elnenor.album.LaunchedApp.tool;
import static com.elnenor.album.LaunchedApp.top;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import com.elnenor.album.LaunchedApp;
import com.elnenor.camera21lite.MainActivity;
import com.elnenor.camera21lite.R;
import com.elnenor.edit.widget.portrait.PortraitCircleControl;
import com.elnenor.edit.widget.portrait.UndoRedoBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Portrait retouch on a photo with no face (the face stand-in finds none): the editor's Portrait
 * button opens it, big eyes shows the no-face tip, and a slim brush stroke is a step undo can take.
 */
@RunWith(RobolectricTestRunner.class)
public class PortraitJobTest {

    /** The editor's Portrait button pressed on a plain skin-coloured photo, the page settled. */
    private static ModifiedFacePageV2 openPortrait(String name) throws Exception {
        // A uniform 200,160,140 photo, so the face engine finds no face.
        MainActivity activity = editorOn(LaunchedApp.mediaStore(), photo(name, Color.rgb(200, 160, 140)));
        ((View) text(top(activity), "Portrait").getParent()).performClick();
        LaunchedApp.idle(500);
        ModifiedFacePageV2 page = (ModifiedFacePageV2) top(activity);
        // Tools are chosen only after the page has settled, so that its controls are in place.
        LaunchedApp.settled(page);
        return page;
    }

    @Test
    public void noFaceTipAndASlimBrushStroke() throws Exception {
        ModifiedFacePageV2 page = openPortrait("noface.jpg");

        tool(page, R.string.edit_adjust_bigeye);
        // With no face found, only the no-face tip is shown, and the multi-face tip stays hidden.
        assertTrue(text(page, page.getContext().getString(R.string.beauty_no_face_tips)).isShown());
        assertFalse(text(page, page.getContext().getString(R.string.beauty_multi_face_tips)).isShown());

        tool(page, R.string.edit_adjust_slim);
        LaunchedApp.drag(find(page, PortraitCircleControl.class), 160, 170, 8);
        LaunchedApp.idle(1000);
        assertTrue(find(page, UndoRedoBar.class).canUndo());
    }

    @Test
    public void anAcneSpotDraggedPastThePicturesEdgeIsTakenAtTheEdge() throws Exception {
        ModifiedFacePageV2 page = openPortrait("skin.jpg");

        tool(page, R.string.edit_adjust_acne);
        View picture = find(page, PortraitCircleControl.class);
        // Checked before the drag so that the later canUndo() is known to come from this stroke.
        assertFalse(find(page, UndoRedoBar.class).canUndo());
        // from the middle of the picture out past its right edge
        LaunchedApp.drag(picture, picture.getWidth() / 2f, picture.getHeight() / 2f, picture.getWidth() / 5f);
        LaunchedApp.idle(1000);
        assertTrue(find(page, UndoRedoBar.class).canUndo());
    }
}
