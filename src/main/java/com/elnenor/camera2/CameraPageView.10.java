package com.elnenor.camera2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import cn.garmevio.resource.BaseRes;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.ui.TipDialog;
import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterIndexMap;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.widget.BrightnessBar;
import com.elnenor.camera.widget.FilterPanelView;
import com.elnenor.camera.widget.MusicScriptView;
import com.elnenor.framework.IPageHost;
import com.elnenor.framework.SiteMarker;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.resource2.AbsBaseRes;
import com.elnenor.resource2.FilterRes;
import com.elnenor.resource2.MusicRes;
import com.elnenor.resource2.BelriNorRes;
import com.elnenor.resource2.ThemeMusicRes;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.statistics.StatReporter;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.ToastUtil;
import com.elnenor.video.bean.VideoBean;

import app.camera.CameraControllerView;
import app.camera.CloseListener;
import app.camera.GyroTracker;
import app.camera.ScreenLifecycle;
import app.camera.ScreenRatio;
import filter.preset.FilterListFactory;
import app.nav.site.CameraSite;
import app.core.camera.theme.ThemeResManager;
import app.core.device.handler.CameraHandler;
import app.camera.listener.CameraListener;
import app.camera.listener.Recordable;
import app.camera.track.FaceTracker;
import app.camera.track.IntBufferConsumer;
import app.media.RecordController;
import app.core.record.data.RecordClipData;
import app.beauty.render.RenderManager;
import app.render.RenderThread;
import app.core.web.config.UrlConfig;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 相机主页面 View
 */
public class CameraPageView extends FrameLayout implements SiteMarker, CameraListener, Recordable, ScreenLifecycle, FaceTracker, IntBufferConsumer
{
    /** 镜头 id，1 为前置 */
    protected static int cameraId = 1;
    /** 音乐 id */
    protected static int musicId = -1;
    /** 当前滤镜 id */
    protected static int currentFilterId;
    protected int orientationIndex;
    private int videoHeight;
    protected int savedMaxRecordSeconds;
    protected int rotation;
    protected int savedMinRecordSeconds;
    private GyroTracker cameraController;
    private float touchDownX;
    private BelriNorRes belriNor;
    protected MainHandler mainHandler;
    protected String curPath;
    private CloseListener audioCallback;
    protected String guideRes;
    protected ImageView exposureView;
    protected boolean lineMaskShown;
    private MusicScriptView filterWidget;
    protected ImageView focusView;
    protected int cameraState;
    protected BrightnessBar brightnessBar;
    private MusicRes currentMusic;
    private ThemeMusicRes themeMusicRes;
    private int musicStartTime;
    protected CameraControllerView cameraViews;
    private int musicDuration;
    private String musicName;
    protected CameraBottomController controlPanel;  // 控制面板
    public boolean isActive;
    private boolean hasMusic;
    public boolean isPaused;
    private LinearLayout bottomBar;
    private View.OnTouchListener touchListener;
    private View.OnTouchListener previewTouchListener;
    private boolean musicIconChecked;
    protected float screenRatio;
    protected BeautyLevelCallback beautyProcessor;
    protected RecordController recordTimer2;
    protected BeautyDataCallback beautyCallback;
    protected ShapeDataCallback renderCallback;
    private boolean isBusy;
    protected FilterIndexMap filterAdapter;
    protected ArrayList<FilterAdapter.ItemInfo> filterItems;
    protected FilterRes currentFilter;
    protected boolean defaultVignette;
    protected boolean blurEnabled;
    private boolean autoAdvance;
    protected int currentFilterIndex;
    protected int displayMode;
    private int videoWidth;
    protected boolean isFullScreen = false;
    protected boolean isFirstEnter = true;
    protected boolean isFirstPreview = true;
    protected boolean isCapturing2 = false;
    protected int defaultRotation = 90;
    /** 页面模式：1 拍照，2 视频 */
    protected int pageMode = 1;
    protected int faceFlag = -1;
    private int themeId = -1;
    private int lastShapeIndex = 0;
    /** 画幅：0 -> 9:16，1 -> 3:4，2 -> 1:1 */
    protected int cameraFacing = 1;
    protected int lastFacing = -1;
    protected int deviceRotation = 90;
    @Size(2L)
    private int[] previewSize = {Integer.MAX_VALUE, Integer.MAX_VALUE};
    protected boolean hasFrame = false;
    protected boolean isReady = false;
    protected boolean isAwaitingClick = false;
    protected boolean exiting = false;
    protected boolean isPreviewEnabled = false;
    /** 是否使用轨道带 */
    protected boolean hasBelriNor = false;
    private int patchCount = 0;
    private int picturePatchDegree = 0;
    private boolean isBeautyPanelOpen = false;
    private boolean isDisabled = false;
    private boolean hasSwipedMode = false;
    private boolean isLongPress = false;
    protected int filterIndex = 0;
    private int animationDuration = 18;
    private int recordState = 0;
    /** 当前拍摄视频片段列表 */
    private ArrayList<VideoBean> videoBeans = new ArrayList<>();
    private int videoIndex = -1;
    private boolean isDeleting = false;
    /** 视频比例 1->9:16, 2->16:9, 3->2:1, 4->1:1, 5->3:4, 6->全屏 */
    protected int videoRatioType = 1;
    private int clipOffset = 0;
    protected int maxRecordSeconds = 10;
    protected int minRecordSeconds = 4;
    protected int captureMode2 = 1;
    private boolean isFrontMirror = false;
    private int activeEffect = -1;
    @NonNull
    private IPageHost<CameraSite> pageSite;

    private class CameraDialogListener extends TipDialog.ClickListener implements DialogInterface.OnDismissListener
    {
        @Override
        public void onConfirm(TipDialog dialog)
        {
            // Confirming the dialog ends recording with false passed to finishRecording.
            finishRecording(false);
        }

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            // The dismissal is recorded in the static flag on CameraPageV3.
            CameraPageV3.dialogDismissed = true;
            // System UI is reapplied only when a pending restore was consumed. The pending state
            // is reset first.
            if(getIPageImpl().consumePendingRestore())
            {
                getIPageImpl().resetPendingState();
                getIPageImpl().applySystemUi(8);
            }
        }

        @Override
        public void onCancel(TipDialog dialog)
        {
        }
    }

    private static final class ShapeDataCallback extends AbstractResultCallback
    {
        IShapeData shapeData;

        private ShapeDataCallback()
        {
            super();
        }

        @Override
        public void run(RenderThread thread, RenderManager manager)
        {
            // With a null manager the shape data is not applied for that run.
            if(manager != null)
            {
                manager.setShapeData(shapeData);
            }
        }

        public int getType()
        {
            // Type 4 sets this callback apart from the others here (3, 2, 10).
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
            // With a null manager the beauty data is not applied for that run.
            if(manager != null)
            {
                manager.setBeautyData(beautyData);
            }
        }

        public int getType()
        {
            return 3;
        }
    }

    /** 美颜强度回调（0-100） */
    protected static class BeautyLevelCallback extends AbstractResultCallback
    {
        @IntRange(from = 0, to = 100) public int intensity;

        protected BeautyLevelCallback()
        {
            super();
        }

        @Override
        public void run(RenderThread thread, RenderManager manager)
        {
            // intensity is expected to be in 0..100.
            if(manager != null)
            {
                manager.setColorAlpha(intensity);
            }
        }

        public int getType()
        {
            return 2;
        }
    }

    /** 应用滤镜强度的回调 */
    private static class AlphaApplier extends AbstractResultCallback
    {
        /**
         * volatile, so a value written on another thread is seen when run executes.
         */
        public volatile float alpha;

        private AlphaApplier()
        {
            super();
        }

        @Override
        public void run(RenderThread thread, RenderManager manager)
        {
            if(manager != null)
            {
                manager.setLutStrength(alpha);
            }
        }

        public int getType()
        {
            return 10;
        }
    }

    /**
     * 处理拖动屏幕滑动滤镜
     *
     * @param moveX 当前 X 坐标
     */
    private void scrollFilter(float moveX)
    {
        // While recordState is 5, swipes never change the filter.
        if(recordState == 5)
        {
            return;
        }
        // With no filters or only one, there is nothing to switch to.
        if(filterItems == null || filterItems.size() <= 1)
        {
            return;
        }
        // The id-to-position index is built from filterItems on the first swipe and reused after
        // that.
        if(filterAdapter == null)
        {
            filterAdapter = new FilterIndexMap();
            filterAdapter.buildIndex(filterItems);
        }
        currentFilterIndex = filterAdapter.indexOfUri(currentFilterId);
        // A finger moving right (moveX beyond touchDownX) selects the previous filter, and a
        // finger moving left selects the next one. With no horizontal movement the current
        // position is re-applied.
        if(touchDownX - moveX < 0)
        {
            currentFilterIndex -= 1;
        }
        else if(touchDownX - moveX > 0)
        {
            currentFilterIndex += 1;
        }
        int filterCount = filterAdapter.size();
        // The index wraps at both ends. Past the last filter it goes to 0, and before the first it
        // goes to count - 1.
        if(currentFilterIndex >= filterCount)
        {
            currentFilterIndex = 0;
        }
        else if(currentFilterIndex < 0)
        {
            currentFilterIndex = filterCount - 1;
        }
        // If filterCount is 0, the wrap above leaves the index at 0 or -1, so this returns before
        // getUriAt is reached.
        if(filterCount == 0 || currentFilterIndex >= filterCount || currentFilterIndex < 0)
        {
            return;
        }
        int newFilterId = filterAdapter.getUriAt(currentFilterIndex);
        FilterRes targetFilter = FilterListFactory.findResById(getContext(), filterItems, newFilterId);
        // Id 0 may be absent from filterItems, so a fresh original resource is built for it.
        if(targetFilter == null && newFilterId == 0)
        {
            targetFilter = FilterListFactory.createOriginalRes();
        }
        FilterPanelView filterPanel = controlPanel.filterPanel;
        if(filterPanel != null)
        {
            filterPanel.selectUriAndSync(newFilterId, false);
            if(targetFilter != null)
            {
                // For ids 0 and 1000006, a visible strength slider is hidden.
                if((targetFilter.getId() == 1000006 || targetFilter.getId() == 0) && filterPanel.isSliderShown())
                {
                    filterPanel.setSliderShown(false);
                }
                // The panel's blur and vignette choices override the page defaults. The defaults
                // apply only when there is no panel.
                targetFilter.setBlur(filterPanel.selectBlur);
                targetFilter.setVignette(filterPanel.selectDark);
                filterPanel.applySliderAlpha(targetFilter.getAlpha(), targetFilter.getDefAlpha());
            }
        }
        else if(targetFilter != null)
        {
            targetFilter.setBlur(blurEnabled);
            targetFilter.setVignette(defaultVignette);
        }
        if(targetFilter != null)
        {
            applyFilter(targetFilter, true);
        }
    }

    /**
     * 处理拖动屏幕调节预览亮度
     *
     * @param moveY Y 方向移动距离
     */
    private void dragPreview(float moveY)
    {
        // Brightness dragging works only while the zoom bar is visible.
        if(!isZoomBarVisible())
        {
            return;
        }
        initBrightnessBar();
        brightnessBar.cancelFade();

        // The drag is negated, so moving the finger up gives a positive dy.
        brightnessBar.setDy(-moveY);

        exposureView.setVisibility(GONE);
        focusView.setVisibility(GONE);

        // This makes the next touch-up skip tap-to-focus and tap-to-shoot. handleTouchUp clears it
        // again.
        hasSwipedMode = true;
    }

    /**
     * 一段视频录制结束
     */
    private void onRecordEnd(long duration, String path, boolean finished)
    {
        isDeleting = false;
        if(duration > 0L && path != null)
        {
            onClipRecorded();
            float progressRatio;
            long clipDuration;
            // minRecordSeconds 1 is free mode, as the stat mapping below shows. The clip length
            // comes from the progress speed, for example 10 s * 1000 * 0.25 = 2500 ms.
            if(minRecordSeconds == 1)
            {
                progressRatio = controlPanel.progressView.getSpeed(videoIndex + 1);
                clipDuration = (long) (maxRecordSeconds * 1000 * progressRatio);
            }
            else
            {
                // Sectioned mode gives each clip an equal share. With 4 sections the ratio is
                // 0.25.
                progressRatio = 1.0F / getSectionCount(controlPanel.recordButton.getSection());
                clipDuration = recordTimer2.getLeftTime();
            }
            saveClip(clipDuration, path);
            // When recording is full, exiting is set, and further shutter taps are ignored.
            autoAdvance = isRecordFull();
            if(autoAdvance)
            {
                exiting = true;
            }
            controlPanel.setRecordFinished(true);
            int animTime = controlPanel.progressView.getAnimTime();
            controlPanel.recordButton.animateProgress(progressRatio, true, animTime);
        }
        else
        {
            controlPanel.progressView.setRecording(false);
            recordState = 0;
        }
        updateRecordingUi(false);
        setUserModeLayoutClickable(!hasVideoBeans());
        // The preview is laid out again when the current rotation no longer matches the clip's
        // offset. For example, rotation 90 gives (360 - 90) % 360 = 270.
        if((360 - rotation) % 360 != clipOffset)
        {
            layoutPreviewByRatio();
        }
    }

    /**
     * 剧本音乐图标的显示与选中状态
     */
    private void setMusicIconState(boolean show, boolean checked)
    {
        // The script icon shows only in video mode with script music (captureMode2 2).
        if(show && hasMusic && pageMode == 2 && captureMode2 == 2)
        {
            CameraBottomController controlPanel = this.controlPanel;
            if(controlPanel != null)
            {
                controlPanel.setMusicIconVisible(true);
                this.controlPanel.setMusicIconChecked(checked);
            }
            musicIconChecked = checked;
            setMusicScriptEnabled(checked);
        }
        else if(!show || captureMode2 == 3)
        {
            CameraBottomController controlPanel = this.controlPanel;
            if(controlPanel != null)
            {
                controlPanel.setMusicIconVisible(false);
                this.controlPanel.setMusicIconChecked(checked);
            }
            setMusicScriptEnabled(false);
        }
    }

    /**
     * 上报拍照（1）或录像（2）统计
     */
    private void sendShootStat(int shootType, boolean hasFaceType, int faceShape)
    {
        int index = 0;
        MyBeautyStat.TjSection section = null;
        MyBeautyStat.FaceType type = null;
        if(shootType == 1)
        {
            MyBeautyStat.ShootInfo info = new MyBeautyStat.ShootInfo();
            int ratio = cameraFacing;
            // cameraFacing 0 is reported as FULL if full screen, otherwise as 9:16. 1 is reported
            // as 3:4 and 2 as 1:1. Other values give null.
            info.size = ratio == 0 ? isFullScreen ? MyBeautyStat.TjSize.FULL : MyBeautyStat.TjSize.s9_16
                    : ratio == 1 ? MyBeautyStat.TjSize.s3_4 : ratio == 2 ? MyBeautyStat.TjSize.s1_1 : null;
            info.beautyStyle = pageSite.isMale() ? MyBeautyStat.BeautyStyle.男生模式 : MyBeautyStat.BeautyStyle.女生模式;
            if(hasFaceType)
            {
                switch(faceShape)
                {
                    case 17:
                        type = MyBeautyStat.FaceType.自然脸;
                        break;
                    case 18:
                        type = MyBeautyStat.FaceType.圆脸专属;
                        break;
                    case 19:
                        type = MyBeautyStat.FaceType.长脸专属;
                        break;
                    case 20:
                        type = MyBeautyStat.FaceType.心形脸专属;
                        break;
                    case 21:
                        type = MyBeautyStat.FaceType.菱形脸专属;
                        break;
                    case 22:
                        type = MyBeautyStat.FaceType.方脸专属;
                        break;
                    default:
                        break;
                }
                info.faceType = type;
            }
            // index is still 0 here, so without a teach line the id is "0".
            info.lineId = Integer.toString(hasBelriNor ? lastShapeIndex : index);
            FilterRes filter = currentFilter;
            info.filterId = filter != null ? Integer.toString(filter.getTongJiId()) : "0";
            info.cameraType = cameraId == 1 ? MyBeautyStat.CameraType.前置镜头 : MyBeautyStat.CameraType.后置镜头;
            StatReporter.reportPhoto(info);
        }
        else if(shootType == 2)
        {
            MyBeautyStat.ShootInfo info = new MyBeautyStat.ShootInfo();
            MyBeautyStat.TjSize size;
            switch(videoRatioType)
            {
                case 1:
                    size = MyBeautyStat.TjSize.s9_16;
                    break;
                case 2:
                    size = MyBeautyStat.TjSize.s16_9;
                    break;
                case 3:
                    size = MyBeautyStat.TjSize.s2_1;
                    break;
                case 4:
                    size = MyBeautyStat.TjSize.s1_1;
                    break;
                case 5:
                    size = MyBeautyStat.TjSize.s3_4;
                    break;
                case 6:
                    size = MyBeautyStat.TjSize.FULL;
                    break;
                default:
                    size = null;
                    break;
            }
            info.size = size;
            switch(minRecordSeconds)
            {
                case 1:
                    section = MyBeautyStat.TjSection.自由;
                    break;
                case 2:
                    section = MyBeautyStat.TjSection.s2段;
                    break;
                case 4:
                    section = MyBeautyStat.TjSection.s4段;
                    break;
                case 6:
                    section = MyBeautyStat.TjSection.s6段;
                    break;
                default:
                    break;
            }
            info.section = section;
            long totalDuration = 0L;
            // The loop sums clip durations in ms, and the result is reported in seconds. For
            // example, 12500 ms becomes 12.5.
            for(; index < videoBeans.size(); index++)
            {
                totalDuration += videoBeans.get(index).duration;
            }
            info.duration = totalDuration * 1.0F / 1000.0F;
            AbsBaseRes music = currentMusic;
            if(music != null)
            {
                info.musicId = Integer.toString(music.getTjId());
            }
            info.beautyStyle = pageSite.isMale() ? MyBeautyStat.BeautyStyle.男生模式 : MyBeautyStat.BeautyStyle.女生模式;
            StatReporter.reportVideo(info);
        }
    }

    /**
     * 保存录制好的一段视频
     */
    private void saveClip(long duration, String path)
    {
        VideoBean bean = createVideoBean();
        bean.path = path;
        bean.duration = duration;
        BeautyDataCallback callback = this.beautyCallback;
        IBeautyData beautyData;
        IBeautyShapeDataImpl shapeData;
        // Beauty data from the render callback is cloned, so the clip keeps the values from when
        // it was recorded.
        if(callback != null && (beautyData = callback.beautyData) instanceof IBeautyShapeDataImpl)
        {
            shapeData = (IBeautyShapeDataImpl) ((IBeautyShapeDataImpl) beautyData).Clone();
        }
        else
        {
            // Otherwise the shape manager's data is filled from its current data. It may be null,
            // in which case the clip has no beauty data.
            shapeData = BeautyShapeManager.getInstance().getShapeData();
            if(shapeData != null)
            {
                BeautyShapeManager.getInstance().copyData(BeautyShapeManager.getInstance().getCurrentData(), shapeData);
                shapeData.Clone();
            }
        }
        bean.mBeautyData = shapeData;
        FilterRes filter = this.currentFilter;
        if(filter != null)
        {
            bean.alpha = filter.getAlpha();
            bean.filterID = this.currentFilter.m_id;
        }
        if(minRecordSeconds == 1)
        {
            // In free mode each clip is subtracted from the remaining time. leftDuration below
            // records the value after this subtraction.
            int leftTime = (int) (recordTimer2.getLeftTime() - duration);
            recordTimer2.setLeftTime((long) leftTime);
        }
        MusicRes music = currentMusic;
        if(music != null && music.getMp3Res() != null)
        {
            // Music fields are stored only for script music (2) and plain music (3).
            int mode = captureMode2;
            if(mode == 2 || mode == 3)
            {
                MusicRes selected = currentMusic;
                bean.musicID = selected.m_id;
                bean.musicThemeID = selected.getThemeId();
                bean.musicPath = currentMusic.getMp3Res();
                bean.musicStartTime = musicStartTime;
                bean.musicDuration = this.musicDuration;
            }
        }
        bean.leftDuration = recordTimer2.getLeftTime();
        bean.data = new RecordClipData();
        RecordClipData data = bean.data;
        data.path = path;
        data.duration = duration;
        data.width = videoWidth;
        data.height = videoHeight;
        data.rotation = clipOffset;
        addVideoBean(bean);
    }

    private void applyMusic(MusicRes music, ThemeMusicRes themeRes)
    {
        if(music != null)
        {
            hasMusic = true;
            currentMusic = music;
            themeMusicRes = themeRes;
            musicId = music.m_id;
            // The limits are saved before the script music overrides them.
            savedMaxRecordSeconds = maxRecordSeconds;
            savedMinRecordSeconds = minRecordSeconds;
            // 剧本音乐：有剧本节点
            boolean hasScript = music.isScript() && music.m_node != null && music.m_node.size() > 0;
            // The cast applies before the division, so the duration is truncated to whole seconds.
            // For example, 15300 ms gives 15.
            maxRecordSeconds = hasScript ? (int) music.getDuration() / 1000 : maxRecordSeconds;
            // Script music has no minimum length. It uses captureMode2 2, and other music uses 3.
            minRecordSeconds = hasScript ? 0 : minRecordSeconds;
            captureMode2 = hasScript ? 2 : 3;
            refreshRecordSettings();
            updateMusicUi(true);
        }
    }

    @Override
    public void onCameraClosed()
    {
        hasFrame = false;
        isReady = false;
    }

    private void showMusicScript(MusicRes musicRes)
    {
        // Any script view already shown is removed first, so only one is on top.
        hideMusicScript();
        if(musicRes != null)
        {
            // The view is created once and reused for later scripts.
            if(filterWidget == null)
            {
                filterWidget = new MusicScriptView(getContext());
                filterWidget.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
            filterWidget.setMusicScript(musicRes);
            filterWidget.setCameraMusicScriptCallback(audioCallback);
            Context context = getContext();
            FrameLayout layout = filterWidget;
            SiteNavigator.addTopView(context, layout, (FrameLayout.LayoutParams) layout.getLayoutParams());
            // exiting stays set while the script view is up, so shutter taps are ignored.
            exiting = true;
        }
    }

    private void applyBelriNor(BelriNorRes line, boolean keepSize)
    {
        // Teach lines apply only in photo mode (pageMode 1).
        if(line == null || pageMode != 1)
        {
            return;
        }
        belriNor = line;
        hasBelriNor = true;
        faceFlag = line.m_id;
        themeId = line.getThemeId();
        lastShapeIndex = line.m_tjId;
        BaseRes themeRes = ThemeResManager.getThemeRes(themeId);
        if(themeRes != null)
        {
            int themeTjId = themeRes.m_tjId;
        }
        curPath = line.getSource();
        guideRes = line.getCover();
        // The previous ratio is kept in lastFacing before the line's ratio replaces it.
        lastFacing = cameraFacing;
        // The line's ratio string picks the frame ratio. Unknown strings fall back to 3:4 (1).
        switch(line.getRatio())
        {
            case "1:1":
                cameraFacing = 2;
                break;
            case "3:4":
                cameraFacing = 1;
                break;
            case "9:16":
                cameraFacing = 0;
                break;
            default:
                cameraFacing = 1;
                break;
        }
        layoutPreview();
        updateRecordingState(true);
        int lineId = faceFlag;
        // The line and site ids are stored only for a non-zero line id.
        if(lineId != 0)
        {
            pageSite.setValue("camera_preview_selected_line_id", Integer.valueOf(lineId));
            pageSite.setValue("camera_line_page_result_site_id", Integer.valueOf(cameraState));
        }
    }

    private void handleTouchUp(float x, float y)
    {
        boolean dismissed = dismissPanels();
        if(!hasSwipedMode && !dismissed)
        {
            // Tapping the preview shoots only when isCapturing2 is set and the page is not in
            // video mode.
            if(isCapturing2 && pageMode != 2)
            {
                // 点击屏幕左右边缘以外的区域时拍照
                if(x > ScreenScaleUtils.scaleByWidth1080(25) && x < ShareData.m_screenRealWidth - ScreenScaleUtils.scaleByWidth1080(25))
                {
                    // Taps are ignored until a preview frame has arrived, and while exiting.
                    if(!hasFrame || exiting)
                    {
                        return;
                    }
                    onShutterTapped();
                }
            }
            else
            {
                isAwaitingClick = true;
                if(mainHandler != null)
                {
                    // Pending messages 23 and 33 are cancelled before 23 is scheduled again, 250
                    // ms later.
                    removeMessage(23);
                    removeMessage(33);
                }
                if(!isBeautyPanelOpen && !isDisabled)
                {
                    // The exposure ring is shown only when cameraId is 0. The field doc says 1 is
                    // the front lens.
                    if(cameraId == 0)
                    {
                        exposureView.setVisibility(VISIBLE);
                        moveExposureRing(x, y);
                    }
                    else
                    {
                        exposureView.setVisibility(GONE);
                    }
                    focusView.setVisibility(VISIBLE);
                    moveFocusRing(x, y);
                }
                initBrightnessBar();
                sendDelayedMessage(23, 250L);
            }
        }
        refreshOverlay();
        animateDecorViews();
        // These flags are reset after every touch-up, whatever branch ran.
        isBeautyPanelOpen = false;
        isDisabled = false;
        hasSwipedMode = false;
    }

    /**
     * 轨道带图标的显示与选中状态
     */
    private void setMusicBound(boolean isFull, boolean isRecording)
    {
        if(isFull)
        {
            // When isFull is true, the line icon shows only in photo mode with an active teach
            // line.
            if(pageMode == 1 && hasBelriNor)
            {
                CameraBottomController controlPanel = this.controlPanel;
                if(controlPanel != null)
                {
                    lineMaskShown = isRecording;
                    controlPanel.setNewLineIconVisible(true);
                    this.controlPanel.setLineShowIcon(isRecording);
                }
            }
        }
        else
        {
            CameraBottomController controlPanel = this.controlPanel;
            if(controlPanel != null)
            {
                controlPanel.setNewLineIconVisible(false);
                this.controlPanel.setLineShowIcon(isRecording);
            }
        }
    }

    private void runCameraCommand(@Nullable CameraHandler handler, String command)
    {
        // Nothing is sent for a null handler or for a null or empty command.
        if(handler != null && !TextUtils.isEmpty(command))
        {
            handler.sendCommand(command);
        }
    }

    private void setCameraFlag(String key, boolean value)
    {
        CameraHandler cameraHandler = getCameraHandler();
        if(cameraHandler != null)
        {
            cameraHandler.setFlag(key, value);
        }
    }

    @Override
    public void onOrientationChanged(int type, int deviceRotation, float angle, float degree)
    {
        this.deviceRotation = deviceRotation;
        // Maps the device rotation to a quarter-turn index from 0 to 3. 90 gives 0, 0 gives 1, 270
        // gives 2 and 180 gives 3.
        orientationIndex = (90 - deviceRotation + 360) % 360 / 90;
        int degreeValue = (int) degree;
        // Normalises the angle into 0..359. For example, -90 becomes 270.
        rotation = (degreeValue + 360) % 360;
        ScreenRatio.setRotation(rotation);
        setBtnRotateANM(degreeValue);
        if(hasBelriNor)
        {
            FrameLayout lineLayout = cameraViews.lineLayout;
            if(lineLayout != null)
            {
                int ratio = cameraFacing;
                if(ratio == 2)
                {
                    lineLayout.setRotation(rotation);
                }
                else if(ratio == 1)
                {
                    if(!isFrontMirror && !isRecording())
                    {
                        cameraViews.lineLayout.setRotation(rotation);
                    }
                    else if(isFrontMirror)
                    {
                        // 3:4 画幅下只在 0 与 180 度之间切换
                        if(rotation != 0 && rotation % 270 == 0)
                        {
                            cameraViews.lineLayout.setRotation(180.0F);
                        }
                        else
                        {
                            cameraViews.lineLayout.setRotation(0.0F);
                        }
                    }
                    else
                    {
                        cameraViews.lineLayout.setRotation(0.0F);
                    }
                }
            }
        }
        if(pageMode == 2)
        {
            // Re-layout is skipped while a clip is being deleted. onRecordEnd clears isDeleting.
            if(!isDeleting)
            {
                layoutPreviewByRatio();
                setRecordManagerVideoSize(true);
            }
        }
        else
        {
            updatePhotoRotation();
        }
    }

    @Override
    public void onFocusResult(boolean success)
    {
        // activeEffect is reset on every focus result, but isAwaitingClick is cleared only on
        // success.
        activeEffect = 0;
        if(success)
        {
            isAwaitingClick = false;
        }
    }

    @Override
    public void onCameraState(int state)
    {
        // States 1, 2 and 200 lead to onCameraReady. State 3 shows the preview-failure toast, and
        // all other states are ignored.
        if(state != 1 && state != 2)
        {
            if(state == 3)
            {
                hasFrame = false;
                postDelayedTask(() -> ToastUtil.show(getContext(),
                        getResources().getString(com.elnenor.camera21lite.R.string.camera_open_preview_fail), 1), 0L);
                return;
            }
            if(state != 200)
            {
                return;
            }
        }
        // hasFrame is cleared, so shutter taps are ignored until the next frame arrives.
        hasFrame = false;
        CameraPageView page = this;
        // onCameraReady is deferred through postDelayedTask with no delay instead of being called
        // directly.
        postDelayedTask(() -> page.onCameraReady(), 0L);
    }

    @Override
    public void openHelpPage()
    {
        // Nothing happens when no site is attached.
        if(pageSite.getSite() != null)
        {
            HashMap<String, Object> params = new HashMap<>();
            String url = UrlConfig.HELP_URL;
            try
            {
                // The build fingerprint is URL-encoded as UTF-8. If encoding throws, the bare
                // HELP_URL is used.
                url = url + URLEncoder.encode(Build.FINGERPRINT, "UTF-8");
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
            params.put("key_show_url", url);
            pageSite.getSite().showWebPage(getContext(), params);
        }
    }
}
