/*
 * Sends camera-screen UI state and lifecycle events to three child views: a full-screen
 * CameraControllerView, a CameraHeadController pinned to the top, and a full-screen
 * CameraBottomController. addViews creates all three and attaches them to a caller's FrameLayout.
 * Each public method then forwards one change to the views. Some methods skip views that are still
 * null. Others dereference all three directly, so they need addViews to have run with a non-null
 * layout first. The views live in public fields, so callers can also reach each one directly.
 */
package app.camera;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.camera.settings.CameraSettings;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.setting.AppUserMode;

/**
 * ClassName : CameraUiManager
 * Description : 管理相机 UI
 */
 
public class CameraUiManager {
    /**
     * Full-screen child, added first, so FrameLayout draws it beneath the other two; null until
     * addViews runs.
     */
    public CameraControllerView barView;
    /**
     * Header child, full width and wrap-content height, pinned to the top; null until addViews
     * runs.
     */
    public CameraHeadController topView;
    /**
     * Full-screen child, added last, so it draws above barView and topView; null until addViews
     * runs.
     */
    public CameraBottomController contentView;
    /**
     * Creates no views; addViews must be called to build and attach them.
     */
    public CameraUiManager(Context context) {
    }

    /**
     * Each call is null-checked, so calling this before addViews does nothing rather than
     * throwing.
     */
    public void init() {
        if (contentView != null) {
            contentView.notifyShow();
        }
        if (topView != null) {
            topView.notifyShow();
        }
        if (barView != null) {
            barView.notifyShow();
        }
    }

    /**
     * Precondition: addViews must have built all three views, because this method, setVisible,
     * setCameraId, applyTabState, setTabType, setStage, setRecordingMode, setDisplayMode,
     * setInteractive, setPreviewSize and setFullRatio dereference the fields without null checks.
     */
    public void setUserMode(@NonNull AppUserMode appUserMode) {
        topView.setAppUserMode(appUserMode);
        contentView.setAppUserMode(appUserMode);
        barView.setAppUserMode(appUserMode);
    }

    /**
     * The same settings object is handed to every built view, and views not yet built are skipped.
     */
    public void setUIConfig(CameraSettings config) {
        if (barView != null) {
            barView.setUIConfig(config);
        }
        if (topView != null) {
            topView.setUIConfig(config);
        }
        if (contentView != null) {
            contentView.setUIConfig(config);
        }
    }

    /**
     * Only barView receives this callback; the other two views get their callbacks through
     * setModeCallback and setUiCallback.
     */
    public void setStateCallback(CameraPanel cameraPanel) {
        if (barView != null) {
            barView.setCallback(cameraPanel);
        }
    }

    public void setVisible(boolean visible) {
        this.barView.onVisibilityChanged(visible);
        this.topView.onVisibilityChanged(visible);
        this.contentView.onVisibilityChanged(visible);
    }

    public void setCameraId(int index) {
        barView.setCameraId(index);
        topView.setCameraId(index);
        contentView.setCameraId(index);
    }


    public void onStart() {
        if (contentView != null) {
            contentView.onPause();
        }
        if (topView != null) {
            topView.onHeadShown();
        }
        if (barView != null) {
            barView.onShow();
        }
    }

    public void onStop() {
        if (contentView != null) {
            contentView.notifyHide();
        }
        if (topView != null) {
            topView.onHeadHidden();
        }
        if (barView != null) {
            barView.onHide();
        }

    }

    /**
     * Only topView receives this control callback.
     */
    public void setModeCallback(CameraControl cameraControl) {
        if (topView != null) {
            topView.setCallback(cameraControl);
        }
    }

    /**
     * The same int is applied twice: first as the tab type on all three views through setTabType,
     * then as barView's page state, topView's mode state and contentView's page type.
     */
    public void applyTabState(int pageState) {
        setTabType(pageState);
        barView.setPageState(pageState);
        topView.setModeState(pageState);
        contentView.applyPageType(pageState);
    }

    public void setTabType(int type) {
        barView.setTabType(type);
        topView.setTabType(type);
        contentView.setTabType(type);
    }

    public void setStage(int type) {
        barView.setFrameType(type);
        topView.setFrameType(type);
        contentView.setFrameType(type);
    }

    /**
     * When recording is true, the header gets false with a fixed second argument and the bar is
     * set busy; when it is false, both are reversed.
     */
    public void setRecordingMode(boolean recordVideo) {
        topView.setCameraSizeVisible(!recordVideo, 2);
        contentView.setRecordingMode(recordVideo);
        barView.setBusy(recordVideo);
    }

    public void setDisplayMode(int uiMode) {
        barView.setPreviewType(uiMode);
        topView.setPreviewType(uiMode);
        contentView.setPreviewType(uiMode);
    }

    public void setInteractive(boolean enabled) {
        barView.setEnabled(enabled);
        topView.setEnabled(enabled);
        contentView.setEnabled(enabled);
    }

    /**
     * The same width and height reach every view's setMasks, starting with the header.
     */
    public void setPreviewSize(int w,int h) {
        topView.setMasks(w, h);
        contentView.setMasks(w, h);
        barView.setMasks(w, h);
    }

    public void setFullRatio(boolean b) {
        barView.setFullRatio(b);
        topView.setFullRatio(b);
        contentView.setFullRatio(b);
    }

    /**
     * The width and height pass through unchanged as the two arguments of each view's
     * setRotationDegrees; views not yet built are skipped.
     */
    public void setViewport(int width, int height) {
        if (contentView != null) {
            contentView.setRotationDegrees(width, height);
        }
        if (topView != null) {
            topView.setRotationDegrees(width, height);
        }
        if (barView != null) {
            barView.setRotationDegrees(width, height);
        }
    }

    /**
     * Hides each built view but neither clears the fields nor removes the views from their parent,
     * so later calls still reach the same instances.
     */
    public void recycle() {
        if (contentView != null) {
            contentView.notifyHide();
        }
        if (topView != null) {
            topView.notifyHide();
        }
        if (barView != null) {
            barView.notifyHide();
        }
    }

    /**
     * Only contentView receives this listener.
     */
    public void setUiCallback(CameraUiListener cameraUiListener) {
        if (contentView != null) {
            contentView.setCallback(cameraUiListener);
        }
    }

    public void onResume() {
        if (contentView != null) {
            contentView.onShow();
        }
        if (topView != null) {
            topView.enableButtons();
        }
        if (barView != null) {
            barView.onStart();
        }
    }

    /**
     * Visits the views in the reverse of onResume's order: bar, then header, then content.
     */
    public void onPause() {
        if (barView != null) {
            barView.onStop();
        }
        if (topView != null) {
            topView.restoreState();
        }
        if (contentView != null) {
            contentView.refreshFromUiConfig();
        }
    }

    /**
     * A null layout returns before anything is built, leaving all three fields null. A second call
     * creates a new set of views, adds it to mFull and overwrites the fields.
     */
    public void addViews(Context context,FrameLayout mFull) {
        if (mFull == null) return;
        // 添加主要布局
        barView = new CameraControllerView(context);
        // The bar fills the parent and is centred; because it is added first, it forms the bottom
        // layer.
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fl.gravity = Gravity.CENTER;
        mFull.addView(barView, fl);

        topView = new CameraHeadController(context);
        // The header only wraps its own height, so the top-and-centre gravity places it at the top
        // edge.
        FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        rl.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        mFull.addView(topView, rl);

        contentView = new CameraBottomController(context);
        // This layer also fills the parent, so its gravity affects placement only if the view ends
        // up smaller than the parent.
        FrameLayout.LayoutParams fl2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fl2.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        mFull.addView(contentView, fl2);
    }
}
