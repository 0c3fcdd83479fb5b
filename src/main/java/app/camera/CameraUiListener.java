/*
 * Gathers every callback the camera screen's UI needs into one interface, so the UI side holds a
 * single reference to the page. Besides the inherited callbacks it adds button clicks, tab events,
 * and state queries such as getVideoCount and isSwitchAllowed.
 */
package app.camera;

import com.elnenor.camera.beautyShape.ItemCallback;
import com.elnenor.camera.beautyShape.MakeupCallback;
import com.elnenor.camera.beautyShape.PanelCallbackImpl;
import com.elnenor.camera.beautyShape.StyleChangeCallback;

/**
 * What the camera screen's bars and panels ask of the camera page: the bottom bar's buttons, the
 * photo/video tab strip, the filter panel (FilterCallback), the video settings (ValueCallback) and
 * (as a PanelCallback) the beauty panel. The page implements it once and hands it to CameraUiManager.
 */
public interface CameraUiListener extends ViewHost, FilterCallback, ValueCallback, PanelCallbackImpl, ItemCallback, StyleChangeCallback, MakeupCallback
{
    void setPhotoOption(boolean enabled);

    /** Number of recorded video segments; 0 leaves the bottom bar free. */
    int getVideoCount();

    void onNextClick();

    void onDeleteClick();

    /** The album button in photo mode. */
    void onEditClick();

    void onBeautyClick();

    /** The composition line button. */
    void onBelriNorClick();

    void onStopRecordClick();

    void onMusicClick();

    /** Whether the bars may act now (no capture running). */
    boolean isSwitchAllowed();

    void onTabTouchStart();

    void onTabChanged();

    /** The album button in video mode: import a video. */
    void onImportClick();

    /** true shows the picture without beauty (compare), false with it. */
    void setCompareMode(boolean original);

    void onFilterClick();

    /**
     * Passes on whether the music script tip is to be shown.
     */
    void onMusicScriptTipChanged(boolean show);

    /**
     * Passes on whether the composition lines are now shown.
     */
    void onLineShowChanged(boolean shown);
}
