package com.elnenor.camera2;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera.widget.MusicScriptView;
import com.elnenor.camera.widget.MusicPanelView;
import com.elnenor.camera21lite.R;
import com.elnenor.framework.IPageHost;
import com.elnenor.framework.LiteFrameworkApp;
import com.elnenor.framework.SiteMarker;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.resource2.MusicRes;
import com.elnenor.resource2.ThemeMusicRes;
import com.elnenor.resource2.data.IFilterRes;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.statistics.PendingStats;
import com.elnenor.utils.ThreadPoolManager;
import com.elnenor.utils.LogUtils;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.save.ExportParams;
import com.elnenor.video.save.listener.VideoSaveListener;
import com.elnenor.video.view.VideoLoadingView;
import com.tencent.bugly.crashreport.CrashReport;

import app.camera.beauty.BeautyFilter;
import app.camera.beauty.ShapeProvider;
import app.camera.listener.CameraListener;
import app.camera.listener.Recordable;
import app.camera.listener.ResultCallback;
import app.camera.device.control.CameraHandler;
import app.camera.preview.CameraThread;
import app.camera.track.FaceTracker;
import app.camera.track.IntBufferConsumer;
import app.camera.media.MusicPlayer;
import app.media.RecordController;
import app.camera.media.export.VideoExporter;
import app.camera.CameraControllerView;
import app.camera.CameraUiManager;
import app.camera.CloseListener;
import app.camera.MusicCallback;
import app.camera.PatchGuideView;
import app.camera.ScreenLifecycle;
import app.camera.ScreenRatio;
import filter.preset.FilterListFactory;
import app.nav.site.CameraSite;
import app.camera.render.RenderContext;
import app.render.RenderHelper;
import app.render.RenderTask;
import app.camera.storage.PathUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraPageView extends FrameLayout implements SiteMarker, CameraListener, Recordable, ScreenLifecycle, FaceTracker, IntBufferConsumer
{
    protected static int musicId = -1;
    //保存在获取视频帧时的中间画面
    protected Bitmap previewBitmap;
    private float previewRatio;
    //视频合成进度显示
    private VideoLoadingView progressView;
    private float focusY;
    protected Timer timer;
    private MusicCallback cameraConfig;
    //父类容器
    protected FrameLayout cameraContainer;
    private CloseListener audioCallback;
    protected ShapeProvider encoderHandle;
    private MusicPlayer cameraSurface;
    private MusicScriptView filterWidget;
    private MusicPanelView exposureSeekBar;
    private MusicRes currentMusic;
    private ThemeMusicRes themeMusicRes;
    protected CameraUiManager bottomBarController;
    private int cameraRatioIndex;
    protected CameraControllerView cameraViews;
    protected String deviceModel;
    private int musicDuration;
    protected CameraHeadController bottomPanel;
    private String cachedTitle;
    protected CameraBottomController controlPanel;
    public boolean isActive;
    private boolean hasMusic;
    private boolean hasTouchFocus;
    public boolean isRecording;
    private LinearLayout bottomBar;
    private LinearLayout bottomBar2;
    protected boolean isFrontFacing;
    private View.OnTouchListener touchListener;
    private PatchGuideView.PatchActionListener focusHelper;
    /**
     * 屏幕矩形宽高比率
     */
    protected float screenRatio;
    private FrameLayout filterContainer;
    protected FilterAlphaTask filterAlphaTask;
    private TextView timerText;
    protected RecordController recordTimer2;
    private boolean whereCome;
    protected ArrayList<FilterAdapter.ItemInfo> filterItems;
    protected boolean defaultVignette;
    protected int previewWidth;
    protected boolean blurEnabled;
    protected int previewHeight;
    protected int layoutWidth;
    //音效播放器
    private AudioManager audioManager;
    protected int layoutHeight;
    protected int cameraBaseRotation;
    protected int layoutTop;
    private int cameraThreadId;
    protected int bottomMaskHeight;
    protected int displayRotation;
    protected boolean cropEnabled = false;
    protected boolean isPreviewEnabled = true;
    protected boolean isCameraReady = true;
    protected boolean isCapturing2 = false;
    protected boolean fastTaken = false;
    protected boolean isAutoFocus = true;
    protected int defaultRotation = 90;
    /**
     * 页面状态
     */
    protected int pageMode = 1;
    protected int lastCameraMode = 1;
    private float[] beautyUiValues = null;
    private int lastFilterIndex = -1;
    protected int cameraFacing = 1;
    protected boolean hasFrame = false;
    protected boolean isFilterChanging = false;
    protected AtomicBoolean isBusy = new AtomicBoolean( false );
    protected AtomicBoolean cameraBusy = new AtomicBoolean( false );
    protected boolean beautyRunning = false;
    protected boolean hasPreview = false;
    protected boolean isAutoFocusing = false;
    private boolean isPatchAutoApplied = false;
    protected int captureMode = -1;
    private int previewPatchDegree = 0;
    private int picturePatchDegree = 0;
    //多次旋转角度
    private int patchCount = 0;
    protected int filterIndex = 0;
    private int animationDuration = 18;
    /**
     * 录制时间列表
     */
    private ArrayList<VideoBean> videoBeans = new ArrayList<>();
    /**
     * 视频文件索引
     */
    private int videoIndex = -1;
    private boolean isDeleting = false;
    protected int videoRatioType = 1;
    private float cachedRatio = 0.0F;
    //拍摄模式下，最大录制时间
    protected int maxRecordSeconds = 10;
    protected int minRecordSeconds = 4;
    protected int captureMode2 = 1;
    protected HashMap<String, Object> dataParams = new HashMap<>();
    //页面Site对象
    @NonNull
    private IPageHost<CameraSite> pageSite;

    private abstract static class BaseFilterTask implements RenderTask<BeautyFilter>
    {
    }

    protected static class FilterAlphaTask extends BaseFilterTask
    {
        /**
         * Filter strength, from 0 to 100.
         */
        @IntRange( from = 0L, to = 100L )
        public int alpha;

        protected FilterAlphaTask()
        {
            super();
        }

        @Override
        public void run( RenderContext context, BeautyFilter filter )
        {
            if( filter != null )
            {
                // A null filter is skipped, so the task does nothing until one exists.
                filter.setFilterAlpha( alpha );
            }
        }

        /**
         * The type number tells this task apart from the colour filter task, which returns 1.
         */
        public int getType()
        {
            return 2;
        }
    }

    private static class ColorFilterTask extends BaseFilterTask
    {
        public IColorFilterRes res;

        private ColorFilterTask()
        {
            super();
        }

        @Override
        public void run( RenderContext context, BeautyFilter filter )
        {
            if( filter != null )
            {
                filter.setColorFilter( res );
                IColorFilterRes current = res;
                // Blur is on only for an IFilterRes that asks for it. A null res fails the
                // instanceof check, so blur turns off.
                filter.setBlurEnabled( current instanceof IFilterRes && ( (IFilterRes) current ).getBlur() );
            }
        }

        public int getType()
        {
            return 1;
        }
    }

    private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener
    {

        @Override
        public void onAudioFocusChange(int focusChange)
        {

        }
    }

    private void layoutPreview()
    {
        // When recording is not allowed, the facing is forced to 1, so the 4:3 ratio below always
        // applies.
        if( !isRecordingAllowed() )
        {
            cameraFacing = 1;
        }
        float ratio = 4 / 3f;
        if( cameraFacing == 0 )
        {
            if( cropEnabled )
            {
                ratio = screenRatio;
            }
            else
            {
                ratio = 16 / 9f;
            }
        }
        //1:1 时预览区域为正方形，其余沿用上面的比例
        float maskRatio;
        // For facing 2 the mask is square while the camera ratio stays 4:3.
        if( cameraFacing == 2 )
        {
            maskRatio = 1.0f;
        }
        else
        {
            maskRatio = ratio;
        }
        applyAspectRatio( ratio, maskRatio );
        Rect rect = ScreenRatio.getMaskRect( maskRatio );
        layoutWidth = rect.right - rect.left;
        layoutHeight = rect.bottom - rect.top;
        cameraBaseRotation = rect.top - displayRotation;
        this.cameraViews.loadingView.snapRatio( maskRatio );
        applyPreviewFilter();
        layoutTop = rect.top;
        // Whatever the mask does not cover below the preview is left for the bottom controls. For
        // example, 2340 minus a rect bottom of 1800 leaves 540.
        bottomMaskHeight = ShareData.m_screenRealHeight - rect.bottom;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cameraViews.container.getLayoutParams();
        if( params != null )
        {
            params.width = layoutWidth;
            params.height = layoutHeight;
            params.setMargins( rect.left, rect.top, rect.right, rect.bottom );
            cameraViews.container.requestLayout();
            cameraViews.panel.requestLayout();
        }
        if( controlPanel.getPaddingBottom() != 0 )
        {
            controlPanel.setPadding( 0, 0, 0, 0 );
        }

        if( bottomBarController != null )
        {
            bottomBarController.setPreviewSize( layoutTop, bottomMaskHeight );
            bottomBarController.setDisplayMode( cameraFacing );
        }
        updateFilterBar( cameraFacing );
        getIPageImpl().updateTabColors();
    }

    private void syncFilterHeadState()
    {
        if( filterItems != null && filterItems.size() > 0 )//同步滤镜列表显示状态
        {
            // The head item is looked up by the uri -13. Only a HeadItemInfo receives the blur and
            // vignette state.
            FilterAdapter.ItemInfo headItem = FilterListFactory.findItemByUri( getContext(), filterItems, -13 );
            if( headItem != null && headItem instanceof FilterAdapter.HeadItemInfo )
            {
                ( (FilterAdapter.HeadItemInfo) headItem ).isSelectBlur = blurEnabled;
                ( (FilterAdapter.HeadItemInfo) headItem ).isSelectDark = defaultVignette;
            }
        }
    }

    /**
     * 保存视频
     */
    private void saveRecordedVideo()
    {
        releaseImageSaver();
        releaseRecordManager();
        // The encoder is paused and detached before export, then cleared so it is not released a
        // second time.
        if( this.encoderHandle != null )
        {
            this.encoderHandle.pause();
            this.encoderHandle.detach();
            this.encoderHandle = null;
        }
        // The output file is named after the current time in milliseconds.
        final String savePath = PathUtils.getVideoPath( System.currentTimeMillis() + ".mp4" );
        ExportParams params = VideoExporter.createParams( videoBeans, new Point( ShareData.m_screenWidth, ShareData.m_screenHeight ) );
        // When no export parameters can be built from the segments, nothing is exported and no
        // listener callback runs.
        if( params == null )
        {
            return;
        }
        params.needSave = true;
        params.outputPath = savePath;
        // The same animationDuration value is passed to the recorder's setBitRate when recording
        // starts.
        params.bitRate = animationDuration;
        VideoExporter.export( getContext(), params, new VideoSaveListener()
        {
            @Override
            public void onCancel()
            {
                onVideoSaveCancelled();
            }

            @Override
            public void onFinish()
            {
                onVideoSaved();
                // musicId is static, so this reset is seen by every page instance.
                musicId = 0;
                if( pageSite.getSite() != null )
                {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put( "video_save_path", savePath );
                    pageSite.getSite().openVideoPreview( getContext(), map );
                }
            }

            @Override
            public void onProgress( float progress )
            {
                if( progressView != null )
                {
                    // Progress arrives on a 0 to 100 scale and the view takes a fraction, so 50
                    // becomes 0.5.
                    progressView.setProgress( progress / 100.0F );
                }
            }

            @Override
            public void onStart()
            {
            }
        } );
    }

    private void updateRecordState()
    {
        // Nothing changes during a countdown, while a preview is shown, or after a fast capture.
        if( !isCountdownActive() && !hasPreview && !fastTaken )
        {
            if( controlPanel.isTabPanelShowing() || controlPanel.isFilterPanelShowing() )
            {
                bottomPanel.setBasicLayoutVisible( false );

            }
            else
            {
                bottomBarController.setInteractive( false );
            }
        }
    }


    /**
     * 回到拍摄模式
     */
    private void resetPictureIndex()
    {
        bottomPanel.hideMainLayout();
        captureMode = 0;
        showPatch( captureMode );
    }

    /**
     * 绑定相机内部监听
     */
    private void bindCameraIntListener()
    {
        CameraHandler cameraHandler = getCameraHandler();
        if( cameraHandler != null )
        {
            cameraHandler.queryValue( new ResultCallback<Integer>()
            {
                @Override
                public void onResult( Integer integer )
                {
                    // The value arrives asynchronously. A null Integer would throw here when it is
                    // unboxed.
                    previewPatchDegree = integer;
                }
            } );
        }
    }

    private void scheduleDelayedStart()
    {
        postDelayedTask( () -> applyBeautyShape(), 0L );
    }

    private void applyCaptureMode()
    {
        // Pending photo and video stats are cleared before either mode is set up.
        PendingStats.setCameraInfo( (MyBeautyStat.SaveInfo) null );
        PendingStats.setVideoInfo( (MyBeautyStat.SaveInfo) null );
        if( pageMode == 2 ) //视频拍摄
        {
            initCameraView();
            initRecorder();
            setRecordManagerVideoSize( false );
            // The recorder takes milliseconds, so 10 seconds becomes 10000.
            setRecordManagerDuration( maxRecordSeconds * 1000 );
            if( videoBeans != null && videoBeans.size() > 0 )
            {
                videoIndex = getVideoIndexByList();
                updateVideoProgress();
            }
        }
        else if( pageMode == 1 ) //图片拍摄
        {
            if( !TextUtils.isEmpty( deviceModel ) && deviceModel.equals( "NEXUS 6P" ) && TagMgr.CheckTag( getContext(), "camera_page_auto_patch_flag" ) )
            {
                // The auto patch flag is applied and saved only when filterIndex is not 8.
                if( filterIndex != 8 )
                {
                    isPatchAutoApplied = true;
                    TagMgr.SetTag( getContext(), "camera_page_auto_patch_flag" );
                    TagMgr.getInstance().Save( getContext() );
                }
            }
            // Entering photo mode discards any recorded video segments.
            deleteVideoSegments();
            if( filterIndex == 8 )
            {
                openFrameList();
            }
        }
    }

    private void resetCameraMode()
    {
        CameraHandler cameraHandler = getCameraHandler();
        if( cameraHandler != null )
        {
            cameraHandler.setZoom( 0 );
        }
    }

    private void requestTakePicture()
    {
        LogUtils.logError( "onTakenPicture" );
        System.currentTimeMillis();
        // The camera is marked busy before the zoom request is made.
        cameraBusy.set( true );
        CameraHandler cameraHandler = getCameraHandler();
        if( cameraHandler != null )
        {
            cameraHandler.setZoom( 3 );
        }
    }

    private void layoutPreviewByRatio()
    {
        float ratio;
        //超过 16:9 的预览比例按屏幕比例显示
        if( previewRatio > 1.7777777777f )
        {
            ratio = screenRatio;
            previewRatio = ratio;
        }
        else
        {
            ratio = 1.7777777777f;
        }
        // A cached ratio taller than 16:9 also switches the camera ratio to the screen ratio.
        if( cachedRatio > 0 && cachedRatio > 1.7777777777f )
        {
            ratio = screenRatio;
        }
        applyAspectRatio( ratio, previewRatio );
        Rect rect = ScreenRatio.getMaskRect( previewRatio );
        layoutWidth = rect.right - rect.left;
        layoutHeight = rect.bottom - rect.top;
        cameraBaseRotation = rect.top - displayRotation;
        this.cameraViews.loadingView.snapRatio( previewRatio );
        applyPreviewFilter();
        layoutTop = rect.top;
        bottomMaskHeight = ShareData.m_screenRealHeight - rect.bottom;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cameraViews.container.getLayoutParams();
        if( params != null )
        {
            params.width = layoutWidth;
            params.height = layoutHeight;
            params.setMargins( rect.left, rect.top, rect.right, rect.bottom );
            cameraViews.container.requestLayout();
            cameraViews.panel.requestLayout();
        }
        // Panels that were waiting for the padding to be cleared are shown again only when new
        // music or a new filter is pending.
        if( controlPanel.getPaddingBottom() != 0 )
        {
            controlPanel.setPadding( 0, 0, 0, 0 );
            if( controlPanel.hasNewMusic() )
            {
                controlPanel.postTabPanelVisibility( true, true );
            }
            if( controlPanel.hasNewFilter() )
            {
                controlPanel.postFilterVisibility( true, true );
            }
        }

        if( bottomBarController != null )
        {
            bottomBarController.setPreviewSize( layoutTop, bottomMaskHeight );
            bottomBarController.setStage( videoRatioType );
        }
        updateFilterBar( cameraFacing );
        updateHintTextColor();
        getIPageImpl().updateTabColors();

    }

    private void goBack()
    {
        pageSite.getSite().onBack( getContext() );
    }

    private void pauseBackgroundMusic()
    {
        if( isPreviewReady() )
        {
            // The script view takes precedence, and the player is paused only when there is no
            // script view.
            if( exposureSeekBar != null )
            {
                exposureSeekBar.stopPlayback();
            }
            else if( cameraSurface != null )
            {
                cameraSurface.pausePlayback();
            }
        }
    }

    /**
     * 更新音频区间
     */
    private void updateMusicSegment()
    {
        if( this.captureMode2 == 2 )
        {
            if( currentMusic == null )
            {
                return;
            }
            if( cameraSurface != null && !cameraSurface.getPath().equals( currentMusic.getMp3Res() ) )
            {
                cameraSurface.setDataSource( currentMusic.getMp3Res() );
            }
            // The cast applies before the division, so the duration is truncated to int and then
            // integer-divided by 1000.
            MusicRes.MusicNode musicNode = currentMusic.getNodeByTime( (int) currentMusic.getDuration() / 1000 );
            if( musicNode != null )
            {
                // The node for segment videoIndex + 1 is used, so with no segments (index -1) the
                // first node is taken. The length check keeps get() from going out of range.
                if( videoIndex + 1 < musicNode.m_node_length && musicNode.m_node_item.get( videoIndex + 1 ) != null )
                {
                    MusicRes.MusicNode.NodeItem nodeItem = musicNode.m_node_item.get( videoIndex + 1 );
                    if( nodeItem != null )
                    {
                        // Node times are scaled by 1000 and truncated, so 1.5 becomes 1500.
                        cameraRatioIndex = (int) ( nodeItem.m_start_time * 1000 );
                        musicDuration = (int) ( nodeItem.m_delay_time * 1000 );
                        if( nodeItem.m_tips != null )
                        {
                            // Escaped line-break markup in the tips is turned into real newlines
                            // for display.
                            cachedTitle = nodeItem.m_tips.replaceAll( "&lt;br rel=auto&gt;", "\n" );
                        }
                    }
                    setRecordManagerDuration( musicDuration );
                }
            }
        }
        else if( this.captureMode2 == 3 )
        {
            if( currentMusic != null )
            {
                if( cameraSurface != null && !cameraSurface.getPath().equals( currentMusic.getMp3Res() ) )
                {
                    cameraSurface.setDataSource( currentMusic.getMp3Res() );
                }
            }

            if( minRecordSeconds == 1 )
            {
                if( videoIndex == -1 )
                {
                    cameraRatioIndex = 0;
                    musicDuration = maxRecordSeconds * 1000;
                    setRecordManagerDuration( musicDuration );
                }
                else if( recordTimer2 != null )
                {
                    // Later segments in free mode start the music where the used time ends. With
                    // maxRecordSeconds 10 and 6000 ms still left, playback starts at 4000 ms.
                    cameraRatioIndex = (int) ( maxRecordSeconds * 1000 - recordTimer2.getMaxDuration() );
                    musicDuration = maxRecordSeconds * 1000;
                    setRecordManagerDuration( recordTimer2.getMaxDuration() );
                }
            }
            else if( minRecordSeconds == 2 || minRecordSeconds == 4 || minRecordSeconds == 6 )
            {
                // If normalizeMode returns 0, times becomes Infinity, and the int casts below
                // saturate to Integer.MAX_VALUE.
                float times = ( 1f / normalizeMode( controlPanel.videoSettingPanel.getSection() ) );

                if( videoIndex == -1 )
                {
                    cameraRatioIndex = 0;
                    // The music window is the record limit scaled by times. With times 0.5 and 10
                    // seconds this is 5000 ms, while the recorder still gets the full 10000 ms.
                    musicDuration = (int) ( times * maxRecordSeconds * 1000 );
                    setRecordManagerDuration( maxRecordSeconds * 1000 );
                }
                else
                {
                    int total = 0;
                    if( videoBeans != null && videoBeans.size() > 0 )
                    {
                        for( VideoBean bean : videoBeans )
                        {
                            total += bean.leftDuration;
                        }
                    }
                    // The music resumes at the sum of every recorded segment's leftDuration. An
                    // empty list starts it at 0.
                    cameraRatioIndex = total;
                    musicDuration = (int) ( times * maxRecordSeconds * 1000 );
                    setRecordManagerDuration( maxRecordSeconds * 1000 );
                }
            }
        }
    }

    /**
     * 视频录制开始
     */
    private void startRecording()
    {
        // Audio focus is requested before the frame check, so it is taken even when recording does
        // not start.
        requestAudioFocus();
        if( !hasFrame )
        {
            return;
        }
        if( recordTimer2 != null )
        {
            try
            {
                animateTips( false );
                setControlsVisible( true );
                setRecordManagerVideoSize( false );
                // The music player is created on demand so that the seek below has a target.
                if( this.cameraSurface == null )
                {
                    initCameraView();
                }
                cameraSurface.seekTo( cameraRatioIndex );
                recordTimer2.setFrontCamera( isSidewaysRotation() );
                recordTimer2.setBitRate( animationDuration );
                recordTimer2.startRecording();
            }
            catch( Throwable t )
            {
                CrashReport.postCatchedException( t );
                t.printStackTrace();
            }
        }
        // The start toast is shown only before the first segment exists.
        if( !hasVideoBeans() )
        {
            showToastById( R.string.拍视频_开始录制 );
        }
        warmUpBeautyShape();
    }

    /**
     * 暂停播放背景音乐
     */
    private void pausePlayback()
    {
        pauseBackgroundMusic();
    }

    private void warmUpBeautyShape()
    {
        // The save runs on the pool thread using the application context, so the task does not
        // hold this view's context.
        Runnable thread = new Runnable()
        {
            @Override
            public void run()
            {
                BeautyShapeManager.getInstance().save( LiteFrameworkApp.getLiteApp().getApplicationContext() );
            }
        };
        ThreadPoolManager.getInstance().execute( thread );
    }

    private void releaseAudioManager()
    {
        // Focus is abandoned before the manager reference is dropped.
        abandonAudioFocus();
        if( audioManager != null )
        {
            audioManager = null;
        }

    }

    @Nullable
    private CameraHandler getCameraHandler()
    {
        RenderHelper renderer = getRenderHelper();
        if( renderer != null )
        {
            return renderer.getCamera();
        }
        return null;
    }

    @NonNull
    private Point getCameraPreviewSize()
    {
        CameraThread cameraThread = getCameraThread();
        Point size = null;
        if( cameraThread != null )
        {
            Camera.Parameters parameters = cameraThread.getParameters();
            Camera.Size picSize = parameters != null ? parameters.getPreviewSize() : null;
            if( picSize != null )
            {
                size = new Point( picSize.width, picSize.height );
            }
        }
        // When the camera thread or its parameters are unavailable, the stored preview size is
        // returned, so the result is never null.
        if( size == null )
        {
            size = new Point( previewWidth, previewHeight );
        }
        return size;
    }

    @Nullable
    private CameraThread getCameraThread()
    {
        RenderHelper renderer = getRenderHelper();
        if( renderer != null )
        {
            return renderer.getCameraThread();
        }
        return null;
    }

    private CameraPageV3 getIPageImpl()
    {
        // This throws ClassCastException when the page implementation is not a CameraPageV3.
        return (CameraPageV3) pageSite.getIPageImpl();
    }

    //处理校正引导页的点击事件
    private PatchGuideView.PatchActionListener getPatchClickListener()
    {
        // The listener is built once and reused on every later call.
        if( focusHelper == null )
        {
            focusHelper = new PatchGuideView.PatchActionListener()
            {
                @Override
                public void onPatchAction( PatchGuideView guideView, View from, int type )
                {
                    switch( type )
                    {
                        case 0:
                        {
                            if( from.getId() == R.id.tv_cancel_delete )
                            {
                                resetPhotoPreview();
                            }
                            else if( from.getId() == R.id.tv_confirm_delete )
                            {
                                bottomBarController.setVisible( true );
                                captureMode = 1;
                                showPatch( captureMode );
                            }
                            break;
                        }
                        // Types 1 and 4 share handling; the rotate button re-reads the preview
                        // patch degree from the camera.
                        case 1:
                        case 4:
                        {
                            if( from.getId() == R.id.tv_patch_rotate )
                            {
                                bindCameraIntListener();
                            }
                            else if( from.getId() == R.id.tv_patch_ok )
                            {
                                releaseFrameworkContext();
                                controlPanel.shutterButton.setVisibility( VISIBLE );
                                isAutoFocusing = true;
                                sendDelayedMessage( 18, 0L );
                            }
                            break;
                        }
                        case 2:
                        case 5:
                        {
                            if( from.getId() == R.id.tv_cancel_delete )
                            {
                                if( guideView.picView != null )
                                {
                                    // Each cancel tap turns the preview a further quarter turn,
                                    // cycling 0, 90, 180, 270 and back to 0.
                                    patchCount = ( patchCount + 90 ) % 360;
                                    guideView.picView.setRotation( patchCount );
                                }
                            }
                            else if( from.getId() == R.id.tv_confirm_delete )
                            {
                                // Types 2 and 5 save the rotation the same way. Only type 2 also
                                // switches the camera before advancing to the next step.
                                if( type == 2 )
                                {
                                    // The tapped rotation is combined with the stored picture
                                    // patch degree, and the sum becomes the new picture patch
                                    // degree. For example, 90 tapped on top of a stored 270 stores
                                    // 0.
                                    patchCount = ( patchCount + getPicturePatchDegree() ) % 360;
                                    picturePatchDegree = patchCount;
                                    savePatchDegrees();
                                    releaseFrameworkContext();
                                    switchCamera();
                                    captureMode++;
                                    showPatch( captureMode );
                                }
                                else
                                {
                                    patchCount = ( patchCount + getPicturePatchDegree() ) % 360;
                                    picturePatchDegree = patchCount;
                                    savePatchDegrees();
                                    captureMode++;
                                    showPatch( captureMode );
                                }
                            }
                            break;
                        }
                        case 3:
                        {
                            if( from.getId() == R.id.tv_cancel_delete )
                            {
                                resetPhotoPreview();
                            }
                            else if( from.getId() == R.id.tv_confirm_delete )
                            {
                                previewBitmap = null;
                                captureMode++;
                                showPatch( captureMode );
                            }
                            break;
                        }
                        case 6:
                        {
                            resetPhotoPreview();
                            break;
                        }
                        default:
                            break;
                    }
                }
            };
        }

        return focusHelper;
    }

    private int getPictureDegree()
    {
        int rotate = defaultRotation;
        int patchDegree = getPicturePatchDegree();
        if( isFrontFacing )
        {
            // Java's % keeps the dividend's sign, so the front-camera angle is first folded into
            // 0..359 and then mirrored with 360 minus it. With cameraThreadId 0 and
            // defaultRotation 90 this gives 90, then 270; a patch degree of 90 then yields (270 -
            // 90 + 360) % 360 = 180.
            rotate = ( ( cameraThreadId + rotate ) % 360 );
            rotate = ( 360 - rotate ) % 360;
            if( patchDegree != 0 )
            {
                // Adding 360 before the modulo keeps the result non-negative for any patch degree
                // below 360; for example, rotate 0 with patch 90 gives 270, not -90.
                rotate = ( rotate - patchDegree + 360 ) % 360;
            }
        }
        else
        {
            if( patchDegree != 0 )
            {
                // The back camera adds the patch instead of subtracting it, so 90 + 90 gives 180
                // and 90 + 270 wraps to 0.
                rotate = ( rotate + patchDegree ) % 360;
            }
        }
        return rotate;
    }

    private int getPictureFlip()
    {
        // The picture is flipped only when the camera is ready and front facing.
        boolean hasFront = isCameraReady && isFrontFacing;
        return hasFront ? 1 : 0;
    }

    private float getPictureOffsetY()
    {
        // The 1F forces float division. When previewHeight is 0 this yields Infinity or NaN
        // instead of throwing.
        return ( cameraBaseRotation * 1F / previewHeight );
    }

    private float getPictureRatio()
    {
        // Facing 2 is square, facing 1 is 4:3, and facing 0 is 16:9 unless crop is enabled, in
        // which case it follows the full screen.
        if( cameraFacing == 2 )
        {
            return 1.0f;
        }
        if( cameraFacing == 1 )
        {
            return 4 / 3f;
        }
        if( cameraFacing == 0 )
        {
            if( cropEnabled )
            {
                // The float cast avoids integer division; a 2340 by 1080 screen gives about 2.17
                // instead of 2.
                return ( ((float) ShareData.m_screenRealHeight ) / ShareData.m_screenRealWidth );
            }
            return 16f / 9f;
        }
        // Facings other than 0, 1 and 2 give a ratio of 0.
        return 0.0f;
    }

    private int getPictureRotate()
    {
        // Front and back turn in opposite directions. With patch 0 the front gives 90 and the back
        // gives 270. With patch 90 both give 180. The extra 360 keeps the back value non-negative.
        int rotate = isFrontFacing ? ( ( getPicturePatchDegree() + 90 ) % 360 ) : ( ( 270 - getPicturePatchDegree() + 360 ) % 360 );
        return rotate;
    }
}
