package com.elnenor.camera2;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.IntRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Size;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.ui.TipDialog;
import com.elnenor.beauty.data.IBeautyDataImpl;
import com.elnenor.beauty.data.IShapeDataImpl;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera.widget.ValueBarView;
import com.elnenor.framework.IPageHost;
import com.elnenor.framework.MyApplication;
import com.elnenor.framework.SiteMarker;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.resource2.FilterRes;
import com.elnenor.resource2.BelriNorRes;
import com.elnenor.resource2.data.IFilterRes;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.MediaUtils;
import com.elnenor.video.bean.VideoBean;

import app.camera.CameraUiListener;
import app.camera.ScreenLifecycle;
import app.base.camera.UserModeChangeListener;
import filter.preset.FilterListFactory;
import app.nav.site.CameraSite;
import app.base.capture.device.CameraHandler;
import app.camera.listener.CameraListener;
import app.camera.listener.Recordable;
import app.camera.track.FaceTracker;
import app.camera.track.IntBufferConsumer;
import app.render.BaseRenderView;
import app.beauty.render.RenderManager;
import app.base.task.RenderHost;
import app.render.RenderTask;
import app.render.RenderThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraPageView extends FrameLayout implements SiteMarker, CameraListener, Recordable, ScreenLifecycle, FaceTracker, IntBufferConsumer
{
    /**
     * Static, so every instance of this page shares it. In the touch code, 0 keeps the exposure
     * ring on screen and 1 hides it while the focus ring moves.
     */
    protected static int cameraId = 1;

    /** 当前选中的滤镜 ID */
    protected static int currentFilterId;

    /** 预览图位图 */
    protected Bitmap previewBitmap;

    private int focusState;

    protected int hintCount;

    protected int rotation;

    private float exposureX;
    private float exposureY;
    private float focusX;
    private float focusY;

    /** 录制计时器 */
    protected Timer recordTimer;

    private BelriNorRes belriNor;

    /** 主线程 Handler */
    protected MainHandler mainHandler;

    /** 渲染视图 */
    protected BaseRenderView encoderHandle;

    protected ImageView exposureView;

    protected ImageView focusView;

    private int cropHeight;

    protected CameraHeadController bottomPanel;

    protected CameraBottomController controlPanel;

    public boolean hideVideoAdd;

    private UserModeChangeListener userModeListener;

    public boolean isActive;

    private IntValueListener callbackListener;

    private LinearLayout bottomBar2;

    protected boolean isFrontFacing;

    private View.OnTouchListener touchListener;

    private boolean filterTipsVisible;

    protected BeautyLevelCallback beautyProcessor;

    protected ColorFilterApplier filterData;

    protected BeautyDataCallback beautyCallback;

    protected ShapeDataCallback renderCallback;

    protected ArrayList<FilterAdapter.ItemInfo> filterItems;

    /** 当前选中的滤镜 */
    protected FilterRes currentFilter;

    protected int previewWidth;
    protected int previewHeight;

    private int recordState;

    protected int cameraBaseRotation;

    private ValueBarView pickerView;

    private int musicDuration;

    private boolean isDetectingGender;

    protected boolean isPreviewEnabled = true;

    protected boolean canCapture = true;

    protected boolean isLocked = false;

    /** 是否快捷拍摄 */
    protected boolean fastTaken = false;

    /** 底部控制面板模式：1=拍照，2=摄像 */
    protected int pageMode = 1;

    protected int enabledModes = 3;

    private int filterSelection = -1;

    private int lastShapeIndex = 0;

    @Size(2L)
    private int[] previewSize = { Integer.MAX_VALUE, Integer.MAX_VALUE };

    protected boolean isCameraOpened = false;

    protected boolean isSwitching = false;

    protected volatile boolean isCapturing = false;

    protected AtomicBoolean isBusy = new AtomicBoolean(false);

    protected boolean isReady = false;

    protected AtomicBoolean canRender = new AtomicBoolean(true);

    protected boolean isAwaitingClick = false;

    protected boolean cropping = false;

    protected boolean hasPreview = false;

    protected boolean isAutoFocusing = false;

    protected int captureMode = -1;

    /** 按下时落在曝光环上 */
    private boolean isBeautyPanelOpen = false;

    /** 按下时落在对焦环上 */
    private boolean isDisabled = false;

    /** 本次按下已被其他面板消费 */
    private boolean hasSwipedMode = false;

    protected int filterIndex = 0;

    private ArrayList<VideoBean> videoBeans = new ArrayList<>();

    private int videoIndex = -1;

    protected HashMap<String, Object> dataParams = new HashMap<>();

    private int genderResult = -1;

    private int activeEffect = -1;

    private boolean useTouchPoint = false;

    /** 页面属性 */
    @NonNull
    private IPageHost<CameraSite> pageSite;

    /** 处理触摸按下：重置手势状态，判断是否按在对焦环或曝光环上 */
    private void handleTouchDown(float x, float y) {
        isBeautyPanelOpen = false;
        isDisabled = false;
        hasSwipedMode = false;
        // 计时器存在就隐藏布局
        if (recordTimer != null) {
            hasSwipedMode = true;
            hideCountdown();
        }
        // When this returns true, the tips are shown again and the press counts as consumed, so it
        // will not start a ring drag.
        if(bottomPanel.hideMainLayout()) {
            updateTipsVisibility(true);
            hasSwipedMode = true;
        }
        if(bottomPanel.hideCameraSizeLayoutIfShown()){
            hasSwipedMode = true;
        }

        if (closeModePanel()) {
            hasSwipedMode = false;
        } else if(isModeSwitching()){
            hasSwipedMode = false;
        } else if(isBottomLayoutVisible()){
            hasSwipedMode = true;
        }else if(!hasSwipedMode){
            // 0 is VISIBLE and 8 is GONE. A press can only grab a ring that is already on screen.
            // Otherwise both flags stay false and move events fall through to the preview drag.
            if (exposureView.getVisibility() == 0 || focusView.getVisibility() == 0) {
                // 判断是否需要清除动画,有则取消动画
                if (exposureView.getAnimation() != null) {
                    exposureView.getAnimation().setAnimationListener(null);
                    exposureView.clearAnimation();
                }

                if (cameraId == 0){
                    exposureView.setVisibility(0);
                }else {
                    exposureView.setVisibility(8);
                }

                if (focusView.getAnimation() != null) {
                    focusView.getAnimation().setAnimationListener(null);
                    focusView.clearAnimation();
                }
                focusView.setVisibility(0);

                // The focus ring is tested first, so a press where the two rings overlap counts as
                // the focus ring. The exposure ring counts only while visible, which after the
                // step above means only when cameraId is 0.
                if (MediaUtils.isTouchInsideView(focusView, x, y)) {
                    isBeautyPanelOpen = false;
                    isDisabled = true;
                } else if (MediaUtils.isTouchInsideView(exposureView, x, y)) {
                    if (exposureView.getVisibility() == VISIBLE) {
                        isBeautyPanelOpen = true;
                        isDisabled = false;
                    }
                }
            }
        }
    }

    /** 处理触摸移动：拖动对焦环或曝光环，否则上下拖动交给预览 */
    private void handleTouchMove(float x, float y, float dx, float dy) {
        // Each move cancels pending 23 (focus at the stored point) and 33 (re-centre focus), then
        // queues 23 again after 300 ms. Focus is therefore applied only once the finger has paused
        // for 300 ms.
        if (isBeautyPanelOpen || isDisabled) {
            isAwaitingClick = true;

            if (mainHandler != null) {
                removeMessage(23);
                removeMessage(33);
            }
            if(isDisabled) {
                // On camera 1 both drags move the focus ring and hide the exposure ring. An
                // exposure drag on a camera id other than 0 or 1 moves nothing.
                if (cameraId == 1) {
                    focusView.setVisibility(VISIBLE);
                    moveFocusRing(x, y);
                    exposureView.setVisibility(GONE);
                } else {
                    focusView.setVisibility(VISIBLE);
                    moveFocusRing(x, y);
                }
            }else if(isBeautyPanelOpen) {
                if(cameraId == 1){
                    focusView.setVisibility(VISIBLE);
                    moveFocusRing(x, y);
                    exposureView.setVisibility(GONE);
                } else if (cameraId == 0) {
                    exposureView.setVisibility(View.VISIBLE);
                    moveExposureRing(x, y);
                }
            }
            if (mainHandler != null) {
                removeMessage(23);
                sendDelayedMessage(23, 300L);
            }
        } else if (Math.abs(dy) > Math.abs(dx)) {
            dragPreview(dy);
        }
    }

    /**
     * These helpers do nothing while mainHandler is null, so runnables and messages sent before it
     * exists are dropped without notice.
     */
    private void postDelayedTask(Runnable run, long delayMillis)
    {
        Handler handler = mainHandler;
        if (handler != null && run != null)
        {
            handler.postDelayed(run, delayMillis);
        }
    }

    private void postTask(Runnable run)
    {
        postDelayedTask(run, 0L);
    }

    private void sendDelayedMessage(int what, long time){
        Handler handler = mainHandler;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, time);
        }
    }

    private void sendDelayedMessageWithObj(int what, int arg1,int arg2,Object ob, long time)
    {
        Handler handler = mainHandler;
        if (handler != null)
        {
            handler.sendMessageDelayed(handler.obtainMessage(what,arg1,arg2,ob), time);
        }
    }

    private void setDataParam(RenderTask task)
    {
        RenderHost host = encoderHandle;
        if (host != null && task != null)
        {
            host.post(task);
        }
    }

    /**
     * One task object per kind is reused. Its field is overwritten before posting, so a task that
     * has not run yet reads the newest data when it does run. Null data is still posted.
     */
    private void applyBeautyData(IBeautyDataImpl data)
    {
        if(encoderHandle != null)
        {
            if (beautyCallback == null)
            {
                beautyCallback = new BeautyDataCallback();
            }
            if(data!= null){
                // Makeup data is merged into the beauty data before it reaches the render thread.
                // This merge is skipped for null.
                BeautyShapeManager.getInstance().applyMakeUpsToShape(BeautyShapeManager.getInstance().getMakeUpsData(),data);
            }
            beautyCallback.beautyData = data;
            encoderHandle.postAt(beautyCallback.getType(), beautyCallback);
        }
    }

    private void applyShapeData(IShapeDataImpl data)
    {
        if(encoderHandle != null)
        {
            if (renderCallback == null)
            {
                renderCallback = new ShapeDataCallback();
            }
            renderCallback.shapeData = data;
            encoderHandle.postAt(renderCallback.getType(), renderCallback);
        }
    }

    private void applyFilterData(IFilterRes data)
    {
        if (encoderHandle != null)
        {
            if (filterData == null)
            {
                filterData = new ColorFilterApplier();
            }
            filterData.colorFilter = data;
            encoderHandle.postAt(filterData.getType(), filterData);
        }
    }

    /**
     * The added bean becomes the current one. A null bean is not added, but user-mode clicks are
     * still disabled.
     */
    private void addVideoBean(VideoBean bean){
        if(videoBeans == null){
            videoBeans = new ArrayList<>();
        }
        if(bean != null){
            videoBeans.add(bean);
            videoIndex = videoBeans.size()-1;
        }
        setUserModeLayoutClickable(false);
    }

    private boolean isCameraReady()
    {
        return true;
    }

    private boolean isPreviewReady()
    {
        return true;
    }

    private boolean isRecordingAllowed()
    {
        return true;
    }

    private void onEmptyStateChanged(boolean empty)
    {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    @Override
    public void onShutter()
    {
    }

    private class CameraDialogListener extends TipDialog.ClickListener implements DialogInterface.OnDismissListener
    {
        @Override
        public void onConfirm(TipDialog dialog)
        {
            // Confirming the dialog ends the recording with false.
            onRecordEnd(false);
        }

        @Override
        public void onDismiss(final DialogInterface dialog)
        {
            // The static flag is set on every dismiss. System UI flag 8 is re-applied only when a
            // pending restore was consumed.
            CameraPageV3.dialogDismissed = true;
            if (getIPageImpl().consumePendingRestore()) {
                getIPageImpl().resetPendingState();
                getIPageImpl().applySystemUi(8);
            }
        }

        @Override
        public void onCancel2(TipDialog dialog)
        {
        }
    }

    /**
     * Render tasks are posted by getType: 1 colour filter, 2 colour alpha, 3 beauty, 4 shape, 10
     * LUT strength. Each kind needs its own value.
     */
    private abstract static class AbstractResultCallback implements RenderTask<RenderManager>
    {
    }

    private static final class ShapeDataCallback extends AbstractResultCallback
    {
        /** 当前整形数据 */
        IShapeData shapeData;

        private ShapeDataCallback()
        {
            super();
        }

        @Override
        public void run(RenderThread thread, RenderManager manager)
        {
            if (manager != null)
            {
                manager.setShapeData2(shapeData);
            }
        }

        public int getType()
        {
            return 4;
        }
    }

    private static final class BeautyDataCallback extends AbstractResultCallback
    {
        IBeautyData beautyData;

        private BeautyDataCallback()
        {
            super();
        }

        @Override
        public void run(RenderThread thread, RenderManager manager)
        {
            if (manager != null)
            {
                manager.setBeautyData(beautyData);
            }
        }

        public int getType()
        {
            return 3;
        }
    }

    protected static class BeautyLevelCallback extends AbstractResultCallback
    {
        /**
         * Passed unchanged to setColorAlpha, expected in 0 to 100.
         */
        @IntRange(from = 0L, to = 100L)
        public int intensity;

        protected BeautyLevelCallback()
        {
            super();
        }

        @Override
        public void run(RenderThread thread, RenderManager manager)
        {
            if (manager != null)
            {
                manager.setColorAlpha(intensity);
            }
        }

        public int getType()
        {
            return 2;
        }
    }

    private static class ColorFilterApplier extends AbstractResultCallback
    {
        /** 当前使用的滤镜 */
        public IColorFilterRes colorFilter;

        private ColorFilterApplier()
        {
            super();
        }

        @Override
        public void run(RenderThread thread, RenderManager manager)
        {
            if (manager != null)
            {
                manager.setColorFilter(colorFilter);
                IColorFilterRes filter = colorFilter;
                // Blur is on only for an IFilterRes that reports blur. Any other filter type, or
                // null, turns blur off.
                manager.setBlurEnabled(filter instanceof IFilterRes && ((IFilterRes) filter).getBlur());
            }
        }

        public int getType()
        {
            return 1;
        }
    }

    private static class AlphaApplier extends AbstractResultCallback
    {
        /**
         * Read on the render thread when the task runs. volatile makes the latest write visible
         * there.
         */
        public volatile float alpha;

        private AlphaApplier()
        {
            super();
        }

        @Override
        public void run(RenderThread thread, RenderManager manager)
        {
            if (manager != null)
            {
                manager.setLutStrength(alpha);
            }
        }

        public int getType()
        {
            return 10;
        }
    }

    private class MainHandler extends Handler
    {
        public MainHandler()
        {
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 17:
                {
                    Window window = ShareData.getWindow(getContext());
                    // This acts only when the decor view's system UI flags have drifted from the
                    // page's expected flags. After re-applying them, the panel state for the
                    // current mode (2 is video, anything else photo) and the common state are
                    // re-applied 200 ms later.
                    if (window != null && window.getDecorView().getSystemUiVisibility() != getIPageImpl().systemUiFlags)
                    {
                        getIPageImpl().resetPendingState();
                        getIPageImpl().applySystemUi(8);
                        postDelayedTask(() ->
                        {
                            if (pageMode == 2)
                            {
                                controlPanel.applyVideoModeState(controlPanel.getVideoModeState());
                            }
                            else
                            {
                                controlPanel.applyPhotoModeState(controlPanel.getPhotoModeState());
                            }
                            controlPanel.applyCommonState(controlPanel.getCommonState());
                        }, 200L);
                    }
                    break;
                }
                case 18:
                    if (getCameraHandler() != null)
                    {
                        // A countdown forces zoom 0 and returns early. Otherwise fastTaken picks 0
                        // and anything else picks 1.
                        if (isCountdownActive())
                        {
                            getCameraHandler().setZoom(0);
                            return;
                        }
                        if (fastTaken)
                        {
                            getCameraHandler().setZoom(0);
                        }
                        else
                        {
                            getCameraHandler().setZoom(1);
                        }
                    }
                    break;
                case 19:
                {
                    // An Integer in obj overrides filterIndex. obj is cleared so the message does
                    // not keep the value after handling. 1, 2 and 16 go to onItemSelected, 4 to
                    // onOtherSelected, and the rest are ignored.
                    int filter = filterIndex;
                    if (msg.obj instanceof Integer)
                    {
                        filter = (Integer) msg.obj;
                    }
                    msg.obj = null;
                    switch (filter)
                    {
                        case 1:
                        case 2:
                        case 16:
                            if (callbackListener != null)
                            {
                                callbackListener.onItemSelected(filter);
                            }
                            break;
                        case 4:
                            if (callbackListener != null)
                            {
                                callbackListener.onOtherSelected();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 20:
                {
                    if (msg.obj instanceof Pair)
                    {
                        // obj is a Pair of user mode and item list. The list is always stored, but
                        // the selection changes only when the mode still matches the page's
                        // current mode, so a list built for another mode does not apply a filter.
                        // arg1 is the index. arg2 == 1 means the filter is already selected and is
                        // not applied again.
                        Pair<AppUserMode, ArrayList<FilterAdapter.ItemInfo>> info = (Pair) msg.obj;
                        filterItems = info.second;
                        if (info.first == pageSite.getAppuserMode())
                        {
                            int index = msg.arg1;
                            boolean selected = false;
                            if (msg.arg2 == 1)
                            {
                                selected = true;
                            }
                            currentFilter = getFilterRes(index);
                            currentFilterId = currentFilter.m_id;
                            if (!selected)
                            {
                                if (currentFilter == null)
                                {
                                    currentFilter = FilterListFactory.createOriginalRes();
                                }
                                applyFilter(currentFilter, false);
                            }
                            syncFilterHeadState();
                            onFilterListReady(selected);
                        }
                    }
                    msg.obj = null;
                    break;
                }
                case 21:
                    if (!isCameraReady())
                    {
                        showUserModeDialog();
                    }
                    break;
                case 23:
                    focusAt(exposureX, exposureY, focusX, focusY);
                    break;
                case 32:
                {
                    // Ignored only when there is no preview and captureMode is still -1.
                    // captureMode is incremented before showPatch, so the first frame from -1
                    // shows patch 0, the next 1. Null bytes give a null bitmap.
                    if (!hasPreview && captureMode == -1)
                    {
                        break;
                    }
                    isAutoFocusing = false;
                    byte[] bytes = (byte[]) msg.obj;
                    previewBitmap = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                    captureMode++;
                    showPatch(captureMode);
                    cropping = false;
                    break;
                }
                case 33:
                    activeEffect = 0;
                    // Re-centres focus on the preview. For example, 1080 by 1920 focuses at (540,
                    // 960). -1 is passed for the focus point.
                    focusAt(previewWidth * 1.0f / 2.0f, previewHeight * 1.0f / 2.0f, -1.0f, -1.0f);
                    break;
                case 34:
                    // The flash is set for the back camera. The front camera gets "off".
                    if (!isFrontFacing)
                    {
                        setCameraFlashMode(true);
                    }
                    else
                    {
                        applyCameraParam(getCameraHandler(), "off");
                    }
                    break;
                case 38:
                    focusState = 0;
                    break;
                case 39:
                {
                    RectF focusRect = (RectF) msg.obj;
                    if (focusRect != null)
                    {
                        // Effect 2 always uses the rect's left and top. Otherwise they are used
                        // only when useTouchPoint is set, and -1 is passed instead.
                        if (activeEffect == 2)
                        {
                            focusOnRect(true, focusRect.left, focusRect.top, focusRect.right, focusRect.bottom);
                        }
                        else
                        {
                            focusOnRect(useTouchPoint, useTouchPoint ? focusRect.left : -1.0f, useTouchPoint ? focusRect.top : -1.0f, focusRect.right, focusRect.bottom);
                        }
                    }
                    // This is sent even for a null rect. Five seconds later, 40 resets
                    // activeEffect to 0.
                    sendEmptyMessageDelayed(40, 5000L);
                    break;
                }
                case 40:
                    activeEffect = 0;
                    break;
                case 41:
                    isDetectingGender = false;
                    // The prompt appears only for gender result 1 while the current mode is
                    // female. The tag below is written every time this message is handled,
                    // whatever the result.
                    if (genderResult == 1 && pageSite != null && pageSite.getAppuserMode() == AppUserMode.female)
                    {
                        new GenderRecommendDialog(getContext(), confirmed ->
                        {
                            if (confirmed)
                            {
                                AppUserMode male = AppUserMode.male;
                                // The new mode is saved to storage before listeners are told, so
                                // they read the stored value.
                                SettingStorage.setAppUserMode(male);
                                SettingStorage.SaveIn(MyApplication.getAppContext());
                                if (userModeListener != null)
                                {
                                    userModeListener.onUserModeChanged(male);
                                }
                                showTips(getContext().getString(com.elnenor.camera21lite.R.string.camera_page_turn_on_male_beauty));
                            }
                        }).show();
                    }
                    TagMgr.SetTagValue(getContext(), "detected_user_gender", "1");
                    TagMgr.SaveIn(getContext());
                    break;
                default:
                    break;
            }
        }
    }

    private interface CaptureCallback
    {
        @MainThread
        void onCaptured(Bitmap bitmap);

        @MainThread
        void prepare();
    }

    private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener
    {
        @Override
        public void onAudioFocusChange(int focusChange)
        {
        }
    }

    private interface IntValueListener extends CameraUiListener
    {
        void onItemSelected(int value);
    }
}
