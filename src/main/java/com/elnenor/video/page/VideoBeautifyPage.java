/*
 * Drives a screen where an imported or camera-recorded video is trimmed to a range, given beauty
 * strength, a filter and a zoom or pan, and then exported as a new clip. SetData receives a
 * VideoBean and a VideoInfo list, builds the views and configures the range selector. Once the
 * player's surface exists, a posted setup sets the controller to CLIP mode and registers
 * playerCallback, whose onStart begins a looping preview. The loop is timed by playRunnable and
 * stopRunnable posted on uiHandler plus progressAnimator, and cancelProgress clears them before
 * any seek. On confirm, exportClip turns the range into milliseconds for an AudioClipTask, and
 * clipCallback fills the VideoBean and opens the next page.
 */
package com.elnenor.video.page;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.ui.TipDialog;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.beauty.data.ShapeDataMale2;
import com.elnenor.camera21lite.R;
import com.elnenor.framework.BasePage2;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.resource.ResType;
import com.elnenor.resource2.FilterRes;
import com.elnenor.resource2.ThemeFilterRes;
import com.elnenor.resourceShop.ThemeItem;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.AnimationUtils2;
import com.elnenor.utils.MainHandler;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.ShapeDrawables;
import com.elnenor.utils.ToastUtil;
import com.elnenor.utils.TouchScaleListener;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.sequenceMosaics.VideoInfo;
import com.elnenor.video.videoFeature.layout.VideoSelectedLayout;
import com.elnenor.video.videoFeature.view.ZoomDragView;
import com.elnenor.videosupportlibs.ProcessMode;

import app.storage.AppPaths;
import app.theme.ThemeColors;
import image.zoom.TimelinePlayer;
import image.zoom.ZoomListeners;
import image.zoom.ZoomMatrix;
import app.video.importer.VideoImportChecker;
import app.site.ShopSite;
import app.media.process.AudioClipTask;
import app.media.process.TaskCallback;
import app.media.process.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Page view whose state sits in fields shared by many anonymous listeners. leftProgress,
 * rightProgress and lastProgress are fractions of the first video's duration, where 0 is its start
 * and 1 its end. BasePage2 overrides such as SetData, onBack, onPause, onResume and onClose form
 * its lifecycle.
 */
public class VideoBeautifyPage extends BasePage2 {
   protected ShopSite pageListener;
   /**
    * Created once in the constructor from the stored user mode. It receives the player and play
    * icon in bindPlayer, and the video list in SetData. Its enabled flag is set when beauty or a
    * filter changes or on confirm, and handleExit then asks before leaving.
    */
   private final VideoPlaybackController controller;
   protected TimelinePlayer player;
   protected ImageView playIcon;
   private ImageView randomButton;
   protected VideoEditPanel toolbar;
   private VideoBean videoBean;
   private ArrayList<VideoInfo> videoInfos;
   private TipDialog confirmDialog;
   /**
    * Mirrors whether FLAG_KEEP_SCREEN_ON is currently on the window, so setWindowKeepScreenOn only
    * touches the window on a change.
    */
   private boolean keepScreenOn;
   /**
    * Handler bound to the thread that builds the page. playRunnable and stopRunnable are posted
    * here, and cancelProgress, startProgressAnimation and onClose remove them.
    */
   private Handler uiHandler = new Handler();
   protected int previewHeight;
   private FilterRes filterRes;
   private String outputPath;
   private VideoSelectedLayout selectedLayout;
   /**
    * Right edge of the selection in milliseconds. SetData seeds it from videoBean.leftDuration,
    * onRangeChanged replaces it, and onSeek adds the seek offset to it.
    */
   long selectTimeMs;
   private ZoomDragView dragView;
   FrameLayout.LayoutParams dragLayoutParams;
   private ObjectAnimator alphaAnimator;
   /**
    * One animator reused for every loop. It runs linearly from lastProgress to rightProgress, and
    * cancelProgress reads its current value back into lastProgress so a resume can continue from
    * there.
    */
   private ValueAnimator progressAnimator = new ValueAnimator();
   private float lastProgress;
   private float leftProgress;
   private float rightProgress;
   /**
    * Set when the player reports its surface; confirm taps are ignored until then.
    */
   private boolean surfaceReady;
   /**
    * Copied from the incoming VideoBean in SetData, and written back to the bean when an export
    * finishes.
    */
   private int videoRatio = -1;
   private AudioManager audioManager;
   /**
    * Records only that focus was requested, because requestAudioFocus sets it from isMusicActive.
    */
   private boolean hasAudioFocus;
   private VideoBeautifyPage.EmptyAudioFocusListener audioFocusListener;
   /**
    * Chooses between the camera and import paths in SetData's selector setup and in the duration
    * arithmetic of playRunnable and startProgressTimer.
    */
   private boolean fromCamera = false;
   private PageHandler pageHandler;
   /**
    * Set by showLoading(true) and cleared on a clip error. While it is set, onInterceptTouchEvent
    * swallows touches and back is ignored.
    */
   private boolean processing;
   FrameLayout loadingLayout;
   ImageView loadingIcon;
   private ObjectAnimator loadingAnimator;
   private long animDurationMs;
   /**
    * Budget in milliseconds for the total clip time. canAddClip and clampRightProgress compare the
    * summed clip durations against it.
    */
   private long maxDurationMs = 179000L;

   /**
    * A tap on the player toggles playback: it pauses when the timeline is playing and otherwise
    * calls updatePlayback(false).
    */
   private View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         if(view == VideoBeautifyPage.this.player) {
            if(VideoBeautifyPage.this.controller.isTimelinePlaying()) {
               VideoBeautifyPage.this.controller.pause();
            } else {
               VideoBeautifyPage.this.controller.updatePlayback(false);
            }
         }
      }
   };

   /**
    * No-op progress listener. Adding and removing it in attachModeListener and detachModeListener
    * is what those methods pair with their playback refresh.
    */
   private ZoomListeners.ValueListener modeListener = (progress, fromUser) -> {};

   /**
    * Registered on the timeline by the surface-ready setup. A pause stops the loop timers, and a
    * resume restarts the progress animation only if it is not already running, so two animations
    * never overlap.
    */
   private ZoomListeners.LifecycleListener playerCallback = new ZoomListeners.LifecycleListener() {
      @Override
      public void onPause() {
         VideoBeautifyPage.this.cancelProgress();
         VideoBeautifyPage.this.controller.onPlayerPause();
      }

      @Override
      public void onResume() {
         VideoBeautifyPage.this.controller.onPlayerResume();
         if(!VideoBeautifyPage.this.progressAnimator.isRunning()) {
            VideoBeautifyPage.this.startProgressAnimation();
         }
      }

      // The first start marks the controller as started and ready, then launches the first loop
      // from the left edge through startPlayback.
      @Override
      public void onStart() {
         VideoBeautifyPage.this.controller.hasStarted = true;
         VideoBeautifyPage.this.controller.onPlayerResume();
         VideoBeautifyPage.this.controller.ready = true;
         if(!VideoBeautifyPage.this.progressAnimator.isRunning()) {
            Log.i("VideoBeautifyPage", "onStart: startPlay");
            VideoBeautifyPage.this.startPlayback();
         }
      }
   };

   /**
    * Only a release over the random button has an effect; it asks the toolbar for a random filter.
    */
   TouchScaleListener randomTouchListener = new TouchScaleListener() {
      @Override
      public void onRelease(View view, MotionEvent event) {
         if(view == VideoBeautifyPage.this.randomButton) {
            VideoBeautifyPage.this.refreshToolbar();
         }
      }

      @Override
      public void onPress(View view, MotionEvent event) {
      }

      @Override
      public void onMove(View view, MotionEvent event) {
      }

      @Override
      public void onReleaseOutside(View view, MotionEvent event) {
      }
   };

   /**
    * Routes toolbar touches. Confirm shows the loading overlay, pauses and exports, but only after
    * the surface exists. The face, filter and canvas buttons switch to modes 1, 2 and 3, and the
    * two group views delegate back to the toolbar.
    */
   VideoEditPanel.TouchCallback featureTouchListener = new VideoEditPanel.TouchCallback() {
      @Override
      public void onTouch(View view, MotionEvent event) {
         if(view == VideoBeautifyPage.this.toolbar.getTv_confirm()) {
            if(VideoBeautifyPage.this.surfaceReady) {
               VideoBeautifyPage.this.showLoading(true);
               VideoBeautifyPage.this.onClickStat(R.string.导入视频_确认);
               VideoBeautifyPage.this.controller.pause();
               VideoBeautifyPage.this.confirmEdit();
            }
         } else if(view != VideoBeautifyPage.this.toolbar.getIv_return() && view != VideoBeautifyPage.this.toolbar.getTv_cancel()) {
            if(view == VideoBeautifyPage.this.toolbar.getIv_faceclean()) {
               VideoBeautifyPage.this.onClickStat(R.string.导入视频_美颜);
               VideoBeautifyPage.this.setMode(1);
            } else if(view == VideoBeautifyPage.this.toolbar.getIv_filter()) {
               VideoBeautifyPage.this.onClickStat(R.string.导入视频_滤镜);
               VideoBeautifyPage.this.setMode(2);
            } else if(view == VideoBeautifyPage.this.toolbar.getIv_canvas()) {
               VideoBeautifyPage.this.setMode(3);
            } else if(view == VideoBeautifyPage.this.toolbar.getLl_skincolor()) {
               VideoBeautifyPage.this.toolbar.onGroupClick((ViewGroup)view);
            } else if(view == VideoBeautifyPage.this.toolbar.getLl_cleanface()) {
               VideoBeautifyPage.this.toolbar.onGroupClick((ViewGroup)view);
            }
         } else {
            if(view == VideoBeautifyPage.this.toolbar.getTv_cancel()) {
               VideoBeautifyPage.this.onClickStat(R.string.导入视频_取消);
            }

            VideoBeautifyPage.this.onBack();
         }
      }

      // alphaAnimator is only created in showDragOverlay, so this path expects canvas mode to have
      // been entered. It flashes the overlay, resets rotation, and shows the shrink icon whenever
      // the scale differs from minScale.
      @Override
      public void onCleanFaceSelected() {
         VideoBeautifyPage.this.alphaAnimator.cancel();
         VideoBeautifyPage.this.alphaAnimator.start();
         VideoBeautifyPage.this.player.rotateVideo(false);
         if(VideoBeautifyPage.this.player.getVideoInfos().get(0).getScale() != VideoBeautifyPage.this.player.getVideoInfos().get(0).minScale) {
            VideoBeautifyPage.this.toolbar.getIv_skincolor().setImageResource(R.drawable.ic_shrink_video);
         }
      }

      // Toggles framing. When the scale is above minScale the video shrinks to fit and the center
      // icon is shown; otherwise it fills the center and the shrink icon is shown.
      @Override
      public void onSkinColorSelected() {
         VideoBeautifyPage.this.alphaAnimator.cancel();
         VideoBeautifyPage.this.alphaAnimator.start();
         if(VideoBeautifyPage.this.player.getVideoInfos().get(0).getScale() > VideoBeautifyPage.this.player.getVideoInfos().get(0).minScale) {
            VideoBeautifyPage.this.player.shrinkToFit();
            VideoBeautifyPage.this.toolbar.getIv_skincolor().setImageResource(R.drawable.ic_center_video);
         } else {
            VideoBeautifyPage.this.player.fillCenter();
            VideoBeautifyPage.this.toolbar.getIv_skincolor().setImageResource(R.drawable.ic_shrink_video);
         }
      }
   };

   // Seeks to the left edge of the selection and schedules the loop restart at the right edge.
   private Runnable playRunnable = new Runnable() {
      @Override
      public void run() {
         VideoBeautifyPage.this.lastProgress = VideoBeautifyPage.this.leftProgress;
         long videoTime = VideoBeautifyPage.this.videoInfos.get(0).getVideoTime(VideoBeautifyPage.this.controller.getProcessMode());
         // Camera clips subtract the fractions before scaling, while imports scale each edge and
         // truncate separately. With left 0.3, right 0.55 and videoTime 20000, both give 5000 ms,
         // and they differ only by rounding.
         if(VideoBeautifyPage.this.fromCamera) {
            VideoBeautifyPage.this.animDurationMs = (long)((VideoBeautifyPage.this.rightProgress - VideoBeautifyPage.this.lastProgress) * (float)videoTime);
         } else {
            float videoTimeF = (float)videoTime;
            VideoBeautifyPage.this.animDurationMs = (long)(VideoBeautifyPage.this.rightProgress * videoTimeF) - (long)(VideoBeautifyPage.this.lastProgress * videoTimeF);
         }

         // Seeks to the left edge in milliseconds; with left 0.3 and videoTime 20000 that is 6000.
         VideoBeautifyPage.this.controller.seekTo((long)((float)videoTime * VideoBeautifyPage.this.leftProgress), true);
         VideoBeautifyPage.this.controller.updatePlayback(false);
         // stopRunnable fires after one selection length, which is what makes the range loop
         // rather than play to the end.
         VideoBeautifyPage.this.uiHandler.postDelayed(VideoBeautifyPage.this.stopRunnable, VideoBeautifyPage.this.animDurationMs);
      }
   };

   /**
    * When the selection ends while still playing, the loop restarts from the left edge. If
    * playback was paused meanwhile, the loop simply stops.
    */
   private Runnable stopRunnable = new Runnable() {
      @Override
      public void run() {
         if(VideoBeautifyPage.this.controller.isTimelinePlaying()) {
            VideoBeautifyPage.this.startPlayback();
         }
      }
   };

   /**
    * Attached to the range selector only once the surface exists. Every drag or seek callback sets
    * seeking and cancels the loop timers before moving the player.
    */
   private VideoSelectedLayout.VideoSelectedCallback selectCallback = new VideoSelectedLayout.VideoSelectedCallback() {
      @Override
      public void onProgressDragged(float left, float right, boolean updateDuration) {
         VideoInfo info = VideoBeautifyPage.this.getFirstVideoInfo();
         if(info == null) {
            return;
         }

         // Seeking stays true for the whole drag and is cleared only in onRangeDragEnd.
         VideoBeautifyPage.this.controller.setSeeking(true);
         VideoBeautifyPage.this.cancelProgress();
         VideoBeautifyPage.this.leftProgress = left;
         VideoBeautifyPage.this.rightProgress = right;
         if(updateDuration) {
            float selected = VideoBeautifyPage.this.rightProgress - VideoBeautifyPage.this.leftProgress;
            VideoBeautifyPage.this.selectedLayout.updateClipTime(selected, info.mDuration);
         }

         // The left edge in milliseconds; for example, left 0.25 of a 20000 ms video seeks to
         // 5000.
         long seekTime = (long)(left * (float)info.mDuration);
         if(VideoBeautifyPage.this.controller.isTimelinePlaying()) {
            VideoBeautifyPage.this.controller.pause();
         }

         VideoBeautifyPage.this.controller.seekTo(seekTime);
      }

      // Same as a drag, but it always refreshes the label and seeks to the right edge, so the
      // preview shows the last frame of the range.
      @Override
      public void onRangeChanged(float left, float right) {
         VideoInfo info = VideoBeautifyPage.this.getFirstVideoInfo();
         if(info == null) {
            return;
         }

         VideoBeautifyPage.this.controller.setSeeking(true);
         VideoBeautifyPage.this.cancelProgress();
         VideoBeautifyPage.this.leftProgress = left;
         VideoBeautifyPage.this.rightProgress = right;
         float selected = VideoBeautifyPage.this.rightProgress - VideoBeautifyPage.this.leftProgress;
         VideoBeautifyPage.this.selectedLayout.updateClipTime(selected, info.mDuration);
         // Remembers the right edge in milliseconds; onSeek offsets from it.
         VideoBeautifyPage.this.selectTimeMs = (long)(right * (float)info.mDuration);
         if(VideoBeautifyPage.this.controller.isTimelinePlaying()) {
            VideoBeautifyPage.this.controller.pause();
         }

         VideoBeautifyPage.this.controller.seekTo(VideoBeautifyPage.this.selectTimeMs);
      }

      @Override
      public void onRangeDragEnd(float left, float right) {
         VideoBeautifyPage.this.onClickStat(R.string.导入视频_拖动裁剪框);
         // lastProgress takes the left edge. leftProgress itself is only updated by the earlier
         // drag callbacks or by onProgress.
         VideoBeautifyPage.this.lastProgress = left;
         VideoBeautifyPage.this.rightProgress = right;
         // First caps the edge at the end of the video, then at the duration budget. Only after
         // both caps is seeking cleared and the loop restarted.
         VideoBeautifyPage.this.rightProgress = !(VideoBeautifyPage.this.rightProgress > 1.0F) ? VideoBeautifyPage.this.rightProgress : 1.0F;
         VideoBeautifyPage.this.clampRightProgress();
         VideoBeautifyPage.this.controller.setSeeking(false);
         VideoBeautifyPage.this.startPlayback();
      }

      // Both this and isDragEnabled defer to canAddClip, so the selector may only change the range
      // while the total stays within maxDurationMs.
      @Override
      public boolean isClipAllowed() {
         return VideoBeautifyPage.this.canAddClip();
      }

      @Override
      public void onProgress(float position) {
         VideoBeautifyPage.this.leftProgress = position;
         VideoInfo info = VideoBeautifyPage.this.getFirstVideoInfo();
         if(info != null) {
            // The right edge is placed one clip length after the slid left edge. For example, with
            // mDuration 20000, clip 5000 and position 0.3: (6000 + 5000) / 20000 = 0.55. onRangeDragEnd
            // then clamps this to 1.0 and to the duration budget.
            onRangeDragEnd(position, (VideoBeautifyPage.this.leftProgress * (float)info.mDuration + (float)info.GetClipTime()) * 1.0F / (float)info.mDuration * 1.0F);
         }
      }

      @Override
      public boolean isDragEnabled() {
         return VideoBeautifyPage.this.canAddClip();
      }

      // Seeks within the current selection. The /100 and *100 cancel, so the seek time is
      // selection length times progress; for a selection from 4000 to 9000 at progress 0.5 that is
      // 2500 ms.
      @Override
      public void onSeek(float progress) {
         VideoBeautifyPage.this.controller.setSeeking(true);
         VideoBeautifyPage.this.cancelProgress();
         float selectDuration = (float)(VideoBeautifyPage.this.controller.currentVideo.mSelectEndTime - VideoBeautifyPage.this.controller.currentVideo.mSelectStartTime);
         float maxProgress = 1.0F;
         long seekTime = (long)(selectDuration * 1.0F / 100.0F * 100.0F * progress);
         VideoBeautifyPage.this.controller.seekTo(seekTime);
         VideoInfo info = VideoBeautifyPage.this.getFirstVideoInfo();
         if(info != null) {
            // The right edge is offset from selectTimeMs when the video is longer than
            // leftDuration, and from leftDuration otherwise. For example, seek 2500, selectTimeMs
            // 5000 and duration 20000 give 7500 / 20000 = 0.375.
            if(info.mDuration > VideoBeautifyPage.this.videoBean.leftDuration) {
               VideoBeautifyPage.this.rightProgress = (float)(seekTime + VideoBeautifyPage.this.selectTimeMs) * 1.0F / (float)info.mDuration * 1.0F;
            } else {
               VideoBeautifyPage.this.rightProgress = (float)(seekTime + VideoBeautifyPage.this.videoBean.leftDuration) * 1.0F / (float)info.mDuration * 1.0F;
            }

            VideoBeautifyPage.this.rightProgress = !(VideoBeautifyPage.this.rightProgress > 1.0F) ? VideoBeautifyPage.this.rightProgress : maxProgress;
            if(VideoBeautifyPage.this.controller.isTimelinePlaying()) {
               VideoBeautifyPage.this.controller.pause();
            }
         }
      }
   };

   /**
    * Listener for the AudioClipTask started by exportClip. An error clears processing so touches
    * and back work again, then shows a failure toast.
    */
   private TaskCallback clipCallback = new TaskCallback() {
      @Override
      public void onError(String message) {
         VideoBeautifyPage.this.processing = false;
         ToastUtil.show(VideoBeautifyPage.this.getContext(), R.string.video_modify_failed);
      }

      // Writes the trimmed output into the first VideoInfo and the VideoBean. The material page
      // opens only when the player's output matrix is non-null; without one the callback ends
      // after copying the clip data.
      @Override
      public void onFinish() {
         VideoInfo info = VideoBeautifyPage.this.getFirstVideoInfo();
         if(info == null) {
            return;
         }

         info.mClipPath = VideoBeautifyPage.this.outputPath;
         // The new duration is the exported range; a selection from 6000 to 11000 gives 5000 ms.
         info.mDuration = info.mSelectEndTime - info.mSelectStartTime;
         VideoBeautifyPage.this.videoBean.path = VideoBeautifyPage.this.outputPath;
         VideoBeautifyPage.this.videoBean.duration = info.mDuration;
         // Filter fields are copied only when a filter was chosen through PageHandler code 2.
         if(VideoBeautifyPage.this.filterRes != null) {
            VideoBeautifyPage.this.videoBean.filterRes = VideoBeautifyPage.this.filterRes;
            VideoBeautifyPage.this.videoBean.filterID = VideoBeautifyPage.this.filterRes.m_id;
            VideoBeautifyPage.this.videoBean.alpha = VideoBeautifyPage.this.filterRes.getAlpha();
         }

         VideoBeautifyPage.this.videoBean.mBeautyData = VideoBeautifyPage.this.controller.getBeautyData();
         VideoBean bean = VideoBeautifyPage.this.videoBean;
         TimelinePlayer player = VideoBeautifyPage.this.player;
         bean.mvpMatrix = player.mvpMatrix;
         ZoomMatrix matrix = player.getOutputParams().getMatrix();
         if(matrix != null) {
            VideoBeautifyPage.this.videoBean.texMatrix = matrix.baseMatrix;
            VideoBeautifyPage.this.videoBean.curScale = matrix.getScale();
            VideoBeautifyPage.this.videoBean.data = matrix.imageInfo;
            if(VideoBeautifyPage.this.videoBean.data != null) {
               // Keeps the image info's duration equal to the trimmed duration, so it does not
               // still carry the source length.
               VideoBeautifyPage.this.videoBean.data.duration = VideoBeautifyPage.this.videoBean.duration;
            }

            VideoBeautifyPage.this.videoBean.video_ratio = VideoBeautifyPage.this.videoRatio;
            VideoBeautifyPage.this.videoBean.isFinish = false;
            HashMap<String, Object> params = new HashMap<>();
            params.put("key_video_bean", VideoBeautifyPage.this.videoBean);
            // The bean travels under key_video_bean, the same key SetData reads, together with the
            // fromCamera flag.
            VideoBeautifyPage.this.pageListener.openMaterial(VideoBeautifyPage.this.getContext(), params, VideoBeautifyPage.this.fromCamera);
         }
      }

      @Override
      public void onStart() {
      }
   };

   /**
    * Handles PageHandler code 3. It opens the resource list for a ThemeFilterRes by id and search
    * key, with a ThemeItem resolved for the filter type and the user mode. Clearing msg.obj drops
    * the message's hold on the filter; any other payload is ignored.
    */
   private void onThemeFilterMessage(Message msg) {
      if(msg != null) {
         Object tmp = msg.obj;
         if(tmp instanceof ThemeFilterRes) {
            ThemeFilterRes filter = (ThemeFilterRes)tmp;
            msg.obj = null;
            int id = filter.getId();
            int searchKey = filter.getSearchKey();
            HashMap<String, Object> params = new HashMap<>();
            params.put("key_theme_art_id", id);
            params.put("key_theme_search_key", searchKey);
            ThemeItem themeItem = new ThemeItem();
            themeItem.resolveState(this.getContext(), filter, ResType.FILTER, this.getAppuserMode());
            params.put("key_theme_data", themeItem);
            this.pageListener.openResourceList(this.getContext(), params);
         }
      }

   }

   /**
    * The field tracks the current state so the flag is only added or cleared on a change. The
    * context must be an Activity.
    */
   private void setWindowKeepScreenOn(boolean keepScreenOn) {
      if(keepScreenOn && !this.keepScreenOn) {
         ((Activity)this.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         this.keepScreenOn = true;
      } else if(!keepScreenOn && this.keepScreenOn) {
         ((Activity)this.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         this.keepScreenOn = false;
      }

   }

   /**
    * onWindowVisibilityChanged always passes GONE, so the bars are hidden.
    */
   private void showStatusBar(int visibility) {
      ShareData.showOrHideStatusAndNavigation(this.getContext(), visibility == View.VISIBLE, -1, visibility == View.VISIBLE, ShareData.m_HasNotch);
   }

   /**
    * Returns null when the list is empty, and callers return early on null. The list itself must
    * already have been set by SetData.
    */
   @Nullable
   private VideoInfo getFirstVideoInfo() {
      return this.videoInfos.size() > 0 ? this.videoInfos.get(0) : null;
   }

   /**
    * Modes 1 to 3 detach the progress listener and put the toolbar into its feature layout. Any
    * other mode, as used with -1, slides the selector back, hides the drag overlay, leaves canvas
    * mode and reattaches the listener.
    */
   private void switchMode(int mode) {
      switch(mode) {
         case 1:
         case 2:
            this.detachModeListener();
            this.toolbar.switchMode(true);
            return;
         case 3:
            this.toolbar.switchMode(true);
            this.detachModeListener();
            return;
         default:
            AnimationUtils2.fadeAndSlide(this.selectedLayout, 150L, 0.0F, 1.0F, ScreenScaleUtils.scaleByWidth1920Ratio(500), 0.0F, null);
            this.toolbar.switchMode(false);
            if(this.dragView != null && this.dragView.getVisibility() == VISIBLE) {
               this.dragView.setVisibility(GONE);
            }

            this.player.exitCanvasMode();
            this.attachModeListener();
      }
   }

   /**
    * The overlay is built only when loadingIcon is null. The spinner repeats forever at 500 ms per
    * turn.
    */
   private void showLoading(boolean show) {
      // Marks the page busy before anything is drawn, so touches are blocked from the first frame
      // of the overlay.
      if(show) {
         this.processing = true;
         if(this.loadingIcon == null) {
            this.loadingLayout = new FrameLayout(this.getContext());
            this.loadingLayout.setBackground(ShapeDrawables.createRoundRectDrawable(this.getResources().getColor(R.color.black_70), ScreenScaleUtils.scaleByWidth1080(15)));
            FrameLayout.LayoutParams loadingParams1 = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(370), ScreenScaleUtils.scaleByWidth1920Ratio(210));
            loadingParams1.gravity = Gravity.CENTER;
            this.addView(this.loadingLayout, loadingParams1);
            this.loadingIcon = new ImageView(this.getContext());
            this.loadingIcon.setImageResource(R.drawable.ic_circle_loading_edit);
            FrameLayout.LayoutParams loadingParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingParams2.gravity = Gravity.CENTER_HORIZONTAL;
            loadingParams2.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(40);
            this.loadingLayout.addView(this.loadingIcon, loadingParams2);
            TextView textView = new TextView(this.getContext());
            textView.setText(R.string.video_processing);
            textView.setTextColor(this.getResources().getColor(R.color.white));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0F);
            FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params3.gravity = Gravity.CENTER_HORIZONTAL;
            params3.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(124);
            this.loadingLayout.addView(textView, params3);
         }

         // A new animator is made on each show. Keeping it in loadingAnimator lets both the hide
         // path and onClose cancel it.
         ObjectAnimator animator = ObjectAnimator.ofFloat(this.loadingIcon, "rotation", new float[]{0.0F, 360.0F});
         animator.setRepeatCount(ValueAnimator.INFINITE);
         animator.setDuration(500L);
         animator.start();
         this.loadingAnimator = animator;
      } else if(this.loadingLayout != null) {
         this.loadingLayout.setVisibility(GONE);
         this.loadingAnimator.cancel();
         this.loadingIcon.clearAnimation();
         this.loadingIcon.setRotation(0.0F);
         this.loadingIcon = null;
      }

   }

   /**
    * Abandons focus only when a request was made. The same listener instance is passed so that
    * AudioManager matches the earlier request.
    */
   private void releaseAudioFocus() {
      if(this.hasAudioFocus) {
         this.audioManager.abandonAudioFocus(this.audioFocusListener);
      }

   }

   /**
    * Applies a ratio only when it differs from the stored one, resetting the bean's rotation. It
    * then always refreshes the surface, resumes a paused timeline and realigns the drag overlay
    * padding to the surface's new offsets.
    */
   private void setFrame(int videoRatio) {
      if(this.videoRatio != videoRatio) {
         this.videoRatio = videoRatio;
         this.videoBean.rotateAngle = 0;
         this.player.setPlayRatio(videoRatio);
      }

      this.player.refreshSurface();
      if(!this.controller.isTimelinePlaying()) {
         this.controller.updatePlayback(false);
      }

      if(this.dragView != null) {
         this.dragView.setPadding(this.player.getSurfaceLeft(), this.player.getSurfaceTop(), this.player.getSurfaceLeft(), this.player.getSurfaceTop());
      }

   }

   /**
    * Focus is requested only when music is already active. hasAudioFocus records that a request
    * was made, not that it was granted.
    */
   private void requestAudioFocus() {
      // Focus is requested as transient gain on the music stream, so other playback may resume
      // once it is abandoned.
      this.hasAudioFocus = this.audioManager.isMusicActive();
      if(this.hasAudioFocus) {
         this.audioManager.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
      }

   }

   /**
    * After any edit or confirm (controller.enabled), the video pauses and the user must confirm
    * abandoning. Otherwise the page goes straight to the shop page, and nothing happens if there
    * is no listener.
    */
   private void handleExit() {
      if(this.controller.enabled) {
         this.controller.pause();
         this.showAbandonDialog();
      } else if(this.pageListener != null) {
         this.pageListener.openShop(this.getContext());
      }

   }

   /**
    * Runs on every window visibility change, so the bars are hidden again each time the page's
    * window changes visibility.
    */
   @Override
   protected void onWindowVisibilityChanged(int visibility) {
      super.onWindowVisibilityChanged(visibility);
      this.showStatusBar(8);
   }

   /**
    * Handles PageHandler code 4 with an empty parameter map.
    */
   private void openNextPage() {
      HashMap<String, Object> params = new HashMap<>();
      this.pageListener.openResourceDetail(this.getContext(), params);
   }

   /**
    * Runs the loop step synchronously on the caller's thread instead of posting it, so the seek
    * happens immediately.
    */
   private void startPlayback() {
      this.playRunnable.run();
   }

   /**
    * SetData hides the system UI and onClose shows it again; regaining focus, for example after a
    * dialog, hides it again in between.
    */
   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      if(hasFocus) {
         VideoImportChecker.hideSystemUi(this.getContext());
      }

   }

   /**
    * The site must be a ShopSite because the cast is unchecked. Views are not built here; SetData
    * builds them after reading the parameters.
    */
   public VideoBeautifyPage(Context context, BaseSite site) {
      super(context, site);
      this.onClickStat(R.string.导入视频_导入视频_编辑页);
      this.onPageStartStat(R.string.导入视频_编辑页);
      this.pageListener = (ShopSite)site;
      this.controller = new VideoPlaybackController(SettingStorage.getAppUserMode());
      this.registerEventBus();
      this.initState();
      this.setBackgroundColor(ThemeColors.getWhite());
   }

   /**
    * Gives the controller its timeline and thumbnail view. It is called directly in buildViews and
    * again after the first layout, before controller.initialize.
    */
   private void bindPlayer() {
      if(this.controller != null) {
         this.controller.timeline = this.player;
         this.controller.thumbnailView = this.playIcon;
      }

   }

   /**
    * Recomputes the remaining loop time and restarts the shared animator with its listeners
    * removed. Math.abs guards against a right edge that is below lastProgress. With lastProgress
    * 0.4, right 0.55 and videoTime 20000, it runs for 3000 ms.
    */
   private void startProgressTimer(int videoTime) {
      if(this.fromCamera) {
         this.animDurationMs = (long)((this.rightProgress - this.lastProgress) * (float)videoTime);
      } else {
         this.animDurationMs = (long)(this.rightProgress * (float)videoTime) - (long)(this.lastProgress * (float)videoTime);
      }

      this.animDurationMs = Math.abs(this.animDurationMs);
      this.progressAnimator.cancel();
      this.progressAnimator.setFloatValues(this.lastProgress, this.rightProgress);
      this.progressAnimator.setDuration(this.animDurationMs);
      this.progressAnimator.setInterpolator(new LinearInterpolator());
      this.progressAnimator.removeAllUpdateListeners();
      this.progressAnimator.removeAllListeners();
      this.progressAnimator.start();
   }

   /**
    * Used when the player resumes mid-range. It animates the rest of the range and posts
    * playRunnable for when it ends, clearing both pending runnables first so only one loop is
    * scheduled.
    */
   private void startProgressAnimation() {
      VideoInfo info = this.getFirstVideoInfo();
      if(info != null) {
         long videoTime = info.getVideoTime(this.controller.getProcessMode());
         this.startProgressTimer((int)videoTime);
         this.animDurationMs = (long)(this.rightProgress * (float)videoTime - this.lastProgress * (float)videoTime);
         this.uiHandler.removeCallbacks(this.playRunnable);
         this.uiHandler.removeCallbacks(this.stopRunnable);
         this.uiHandler.postDelayed(this.playRunnable, this.animDurationMs);
      }
   }

   private void initState() {
      // The preview gets the real screen height minus the status bar on notched screens, minus the
      // 707 scaled units that buildViews gives the toolbar.
      this.previewHeight = ShareData.m_screenRealHeight - (ShareData.m_HasNotch ? ShareData.m_realStatusBarHeight : 0) - ScreenScaleUtils.scaleByWidth1920Ratio(707);
      this.controller.videoInfos = new ArrayList<>();
      this.audioManager = (AudioManager)this.getContext().getSystemService(Context.AUDIO_SERVICE);
      this.audioFocusListener = new VideoBeautifyPage.EmptyAudioFocusListener();
      this.pageHandler = new VideoBeautifyPage.PageHandler();
   }

   /**
    * The dialog is created once and reused. Confirm leaves for the shop page, and cancel keeps the
    * user on the page.
    */
   private void showAbandonDialog() {
      if(this.confirmDialog == null) {
         this.confirmDialog = TipDialog.create(this.getContext(), 1);
         this.confirmDialog.setTipText(this.getContext().getString(R.string.make_sure_abandon_edit_video));
         this.confirmDialog.setListener(new TipDialog.ClickListener() {
            @Override
            public void onConfirm(TipDialog dialog) {
               if(VideoBeautifyPage.this.pageListener != null) {
                  VideoBeautifyPage.this.pageListener.openShop(VideoBeautifyPage.this.getContext());
               }

            }

            @Override
            public void onCancel2(TipDialog dialog) {
            }
         });
      }

      this.confirmDialog.show();
   }

   /**
    * Without a process mode, confirm behaves like back. Only CLIP starts an export, and confirm
    * marks the controller as changed so a later exit asks first.
    */
   private void confirmEdit() {
      if(this.controller.getProcessMode() == null) {
         this.onBack();
      } else {
         this.controller.enabled = true;
         switch(this.controller.getProcessMode()) {
         case CLIP:
            this.exportClip();
            break;
         default:
            break;
         }
      }

   }

   /**
    * Converts the range to milliseconds; left 0.3 and right 0.55 of 20000 give 6000 to 11000. If
    * the clip time is longer than that span, the start moves back to fit it, so a 6000 ms clip
    * time gives 5000 to 11000.
    */
   private void exportClip() {
      VideoInfo info = this.getFirstVideoInfo();
      if(info != null) {
         long startTimeMs;
         long endTimeMs;
         if(!this.fromCamera) {
            startTimeMs = (long)(this.leftProgress * (float)info.mDuration);
            endTimeMs = (long)(this.rightProgress * (float)info.mDuration);
            if(startTimeMs > endTimeMs) {
               endTimeMs += startTimeMs;
            }
         } else {
            startTimeMs = (long)(this.leftProgress * (float)info.mDuration);
            endTimeMs = (long)(this.rightProgress * (float)info.mDuration);
            if(startTimeMs > endTimeMs) {
               endTimeMs += startTimeMs;
            }
         }

         if(info.GetClipTime() + startTimeMs > endTimeMs) {
            startTimeMs = endTimeMs - info.GetClipTime();
         }

         this.controller.pause();
         // The name joins a random UUID and the current time in the temp video directory, so each
         // export gets its own file.
         this.outputPath = AppPaths.getVideoTempDir() + File.separator + UUID.randomUUID() + (new Date()).getTime() + ".mp4";
         info.mSelectStartTime = startTimeMs;
         info.mSelectEndTime = endTimeMs;
         // The source is the controller's current video path, and the result is delivered to
         // clipCallback through the shared TaskExecutor.
         AudioClipTask task = new AudioClipTask(this.getContext(), this.controller.currentVideo.mClipPath, this.outputPath, startTimeMs, endTimeMs);
         task.setListener(this.clipCallback);
         TaskExecutor.getInstance().submit(task);
      }
   }

   /**
    * Builds the player at previewHeight, a random-filter button that stays hidden until filter
    * mode, a play icon, and the 707-unit toolbar with the range selector inside it. Controller
    * setup waits for the first layout, and clip-mode setup waits for the player's surface.
    */
   protected void buildViews() {
      this.setBackgroundColor(-986896);
      this.player = new TimelinePlayer(this.getContext(), false);
      this.player.setPreviewSize(ShareData.m_screenWidth, this.previewHeight);
      this.player.setBackgroundColor(-986896);
      FrameLayout.LayoutParams playerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.previewHeight);
      if(ShareData.m_HasNotch) {
         playerParams.topMargin += ShareData.m_realStatusBarHeight;
      }

      this.addView(this.player, playerParams);
      this.player.setOnClickListener(this.clickListener);
      FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      btnParams.gravity = Gravity.BOTTOM | Gravity.END;
      btnParams.rightMargin = ScreenScaleUtils.scaleByWidth1080(36);
      // Places the random button 44 scaled units above the toolbar's top edge.
      btnParams.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(707) + ScreenScaleUtils.scaleByWidth1920Ratio(44);
      this.randomButton = new ImageView(this.getContext());
      this.randomButton.setImageResource(R.drawable.ic_random);
      this.randomButton.setOnTouchListener(this.randomTouchListener);
      this.randomButton.setVisibility(GONE);
      this.addView(this.randomButton, btnParams);
      this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
         @Override
         public void onGlobalLayout() {
            // The listener removes itself first, so bindPlayer and controller.initialize run only
            // once.
            VideoBeautifyPage.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            VideoBeautifyPage.this.bindPlayer();
            if(VideoBeautifyPage.this.controller != null) {
               VideoBeautifyPage.this.controller.initialize(VideoBeautifyPage.this.getContext());
            }

         }
      });
      this.playIcon = new ImageView(this.getContext());
      this.playIcon.setImageResource(R.drawable.ic_video_play);
      this.playIcon.setVisibility(INVISIBLE);
      FrameLayout.LayoutParams playIconParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
      // Centers the icon vertically in the preview by subtracting half of a 150-unit height, and
      // shifts it down by the status bar on notched screens like the player.
      playIconParams.topMargin = this.previewHeight / 2 - ScreenScaleUtils.scaleByWidth1080(150) / 2;
      if(ShareData.m_HasNotch) {
         playIconParams.topMargin += ShareData.m_realStatusBarHeight;
      }

      this.addView(this.playIcon, playIconParams);
      this.player.setonCreateSurfaceListener(new TimelinePlayer.OnCreateSurfaceListener() {
         @Override
         public void onSurfaceCreated() {
            // The flag and callbacks are set at once, and the rest of the setup is posted through
            // MainHandler. It takes the first video from controller.videoInfos, so SetData must
            // have filled that list.
            VideoBeautifyPage.this.surfaceReady = true;
            VideoBeautifyPage.this.selectedLayout.setVideoSelectedCallback(VideoBeautifyPage.this.selectCallback);
            VideoBeautifyPage.this.controller.timeline.addProgressListener(VideoBeautifyPage.this.modeListener);
            MainHandler.post(new Runnable() {
               @Override
               public void run() {
                  VideoBeautifyPage.this.controller.currentVideo = VideoBeautifyPage.this.controller.videoInfos.get(0);
                  VideoBeautifyPage.this.controller.timeline.setBeautyData(VideoBeautifyPage.this.controller.getBeautyData());
                  VideoBeautifyPage.this.selectedLayout.setFeature(ProcessMode.CLIP);
                  VideoBeautifyPage.this.controller.setProcessMode(ProcessMode.CLIP);
                  VideoBeautifyPage.this.controller.timeline.setCurrentIndex(0);
                  VideoBeautifyPage.this.controller.timeline.setLooping(true);
                  VideoBeautifyPage.this.selectedLayout.setVideoInfoForMode(false, VideoBeautifyPage.this.getFirstVideoInfo(), ProcessMode.CLIP);
                  // The progress fractions are read back after the selector has laid out its CLIP
                  // range, so the first loop uses the selector's own edges.
                  VideoBeautifyPage.this.leftProgress = VideoBeautifyPage.this.selectedLayout.getLeftProgress();
                  VideoBeautifyPage.this.rightProgress = VideoBeautifyPage.this.selectedLayout.getRightProgress();
                  // The playback listener is added last, so its onStart sees the mode, current
                  // video and range already set.
                  VideoBeautifyPage.this.controller.timeline.addPlaybackListener(VideoBeautifyPage.this.playerCallback);
               }
            });
         }
      });
      this.bindPlayer();
      this.toolbar = new VideoEditPanel(this.getContext(), this.pageHandler, this.getAppuserMode());
      this.toolbar.initViews();
      IBeautyData data = this.controller.getBeautyData();
      if(data instanceof ShapeData2) {
         // The sliders start from the beauty data: index 15 for one control, and 66 or 17 for the
         // other depending on isMale, the same indices PageHandler writes.
         this.toolbar.setCleanValue(((ShapeData2)data).getArgs_UI_Value(15, 0.0F));
         this.toolbar.setColorValue(((ShapeData2)data).getArgs_UI_Value(this.isMale() ? 66 : 17, 0.0F));
      }

      this.toolbar.setBackgroundColor(ThemeColors.getWhite());
      this.toolbar.setGravity(Gravity.BOTTOM);
      FrameLayout.LayoutParams featureParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(707), Gravity.BOTTOM | Gravity.START);
      this.addView(this.toolbar, featureParams);
      this.toolbar.setManTouchListener(this.featureTouchListener);
      RelativeLayout.LayoutParams selectParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      selectParams.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(175);
      this.selectedLayout = new VideoSelectedLayout(this.getContext());
      this.selectedLayout.setLayoutParams(selectParams);
      this.toolbar.addView(this.selectedLayout);
      RelativeLayout.LayoutParams dragParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      dragParams.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(274);
      this.toolbar.setManTouchListener(this.featureTouchListener);
   }

   /**
    * The first call creates the overlay, adds it to the player and pads it by the surface offsets;
    * later calls only make it visible again. alphaAnimator is rebuilt on every call as a 1 s fade
    * from 0 to 1 and back to 0.
    */
   private void showDragOverlay() {
      if(this.dragView == null) {
         this.dragView = new ZoomDragView(this.getContext());
         this.dragView.setAlpha(0.0F);
         this.dragView.setPadding(this.player.getSurfaceLeft(), this.player.getSurfaceTop(), this.player.getSurfaceLeft(), this.player.getSurfaceTop());
         this.dragLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
         this.dragLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
         this.player.addView(this.dragView, this.dragLayoutParams);
         this.dragView.setOnViewDragListener(new ZoomDragView.OnViewDragListener() {
            @Override
            public void onScale(float scale, float focusX, float focusY) {
               VideoBeautifyPage.this.player.zoom(focusX, focusY, scale);
               VideoBeautifyPage.this.alphaAnimator.cancel();
               VideoBeautifyPage.this.dragView.setAlpha(1.0F);
               if(VideoBeautifyPage.this.player.getVideoInfos().get(0).getScale() != VideoBeautifyPage.this.player.getVideoInfos().get(0).minScale) {
                  VideoBeautifyPage.this.toolbar.getIv_skincolor().setImageResource(R.drawable.ic_shrink_video);
               }

            }

            @Override
            public void onScaleEnd() {
               VideoBeautifyPage.this.player.finishScale();
            }

            // A tap on the overlay toggles playback the same way a tap on the player does.
            @Override
            public void onClick() {
               VideoBeautifyPage.this.dragView.setAlpha(0.0F);
               if(VideoBeautifyPage.this.controller.isTimelinePlaying()) {
                  VideoBeautifyPage.this.controller.pause();
               } else {
                  VideoBeautifyPage.this.controller.updatePlayback(false);
               }

            }

            @Override
            public void onDrag(float distanceX, float distanceY) {
               VideoBeautifyPage.this.player.drag(distanceX, distanceY);
               VideoBeautifyPage.this.alphaAnimator.cancel();
               VideoBeautifyPage.this.dragView.setAlpha(1.0F);
            }

            // A double tap finishes the drag at the tap point and replays the fade.
            @Override
            public void onDoubleTap(float x, float y) {
               VideoBeautifyPage.this.player.endDrag(x, y);
               VideoBeautifyPage.this.alphaAnimator.cancel();
               VideoBeautifyPage.this.alphaAnimator.start();
            }

            @Override
            public void onTouchEnd() {
               VideoBeautifyPage.this.dragView.setAlpha(0.0F);
            }
         });
      } else {
         this.dragView.setVisibility(VISIBLE);
      }

      this.alphaAnimator = ObjectAnimator.ofFloat(this.dragView, View.ALPHA, new float[]{0.0F, 1.0F, 0.0F});
      this.alphaAnimator.setDuration(1000L);
   }

   /**
    * Checks whether the current selection fits the budget if it replaces this clip's length. For
    * example, total 170000, clip 5000 and selection 0.5 × 20000 = 10000 give 175000, which is
    * within 179000, so it returns true.
    */
   public boolean canAddClip() {
      VideoInfo info = this.getFirstVideoInfo();
      if(info == null) {
         return false;
      } else {
         long videoDuration = this.controller.getTotalClipTime();
         long clipDuration = info.GetClipTime();
         long curDuration = (long)((this.rightProgress - this.leftProgress) * (float)info.mDuration);
         long totalFutureDuration = videoDuration - clipDuration + curDuration;
         long diff = this.maxDurationMs - totalFutureDuration;
         return diff >= 0L;
      }
   }

   /**
    * Both attach and detach stop the loop timers and call updatePlayback(true) after changing the
    * listener.
    */
   public void attachModeListener() {
      this.controller.timeline.addProgressListener(this.modeListener);
      this.cancelProgress();
      this.controller.updatePlayback(true);
   }

   public void detachModeListener() {
      this.controller.timeline.removeProgressListener(this.modeListener);
      this.cancelProgress();
      this.controller.updatePlayback(true);
   }

   // Keeps the selection within the remaining maximum duration.
   public void clampRightProgress() {
      VideoInfo info = this.getFirstVideoInfo();
      if(info == null) {
         return;
      }

      long totalClipTime = this.controller.getTotalClipTime();
      long clipTime = info.GetClipTime();
      // The budget left over, plus this clip's own time, is turned into a fraction past the left
      // edge. For max 179000, total 170000, clip 5000, duration 20000 and left 0.3: 14000 / 20000
      // + 0.3 = 1.0.
      float maxRight = (float)(this.maxDurationMs - totalClipTime + clipTime) / (float)this.videoInfos.get(0).mDuration + this.leftProgress;
      if(this.rightProgress >= maxRight) {
         this.rightProgress = maxRight;
      }
   }

   /**
    * Listeners are removed before cancelling, so no end or cancel callbacks fire. The animator's
    * current value is kept in lastProgress only while it is running. The pending loop runnables
    * are removed in every case.
    */
   private void cancelProgress() {
      if(this.progressAnimator.isRunning()) {
         this.progressAnimator.removeAllUpdateListeners();
         this.progressAnimator.removeAllListeners();
         this.lastProgress = (Float)this.progressAnimator.getAnimatedValue();
         this.progressAnimator.cancel();
      }

      this.uiHandler.removeCallbacks(this.playRunnable);
      this.uiHandler.removeCallbacks(this.stopRunnable);
      this.progressAnimator.cancel();
   }

   /**
    * Accepts one VideoBean or a list whose first element is used. The info list is read only when
    * the bean key is present. Views are built only for non-null params, and params are cleared
    * after use. An empty info list goes straight back.
    */
   @Override
   public void SetData(HashMap<String, Object> params) {
      VideoImportChecker.hideSystemUi(this.getContext());
      if(params != null) {
         if(params.containsKey("key_video_bean")) {
            Object beanObj = params.get("key_video_bean");
            if(beanObj instanceof VideoBean) {
               VideoBean bean = (VideoBean)beanObj;
               this.fromCamera = bean.isFromCamera;
               this.videoBean = bean;
               this.videoRatio = bean.video_ratio;
            } else if(beanObj instanceof ArrayList) {
               ArrayList list = (ArrayList)beanObj;
               this.videoBean = (VideoBean)list.get(0);
               this.videoRatio = ((VideoBean)list.get(0)).video_ratio;
               this.fromCamera = ((VideoBean)list.get(0)).isFromCamera;
            }

            Object infoObj = params.get("key_video_info_list");
            if(infoObj instanceof ArrayList) {
               this.videoInfos = (ArrayList)infoObj;
            }
         }

         this.requestAudioFocus();
         this.buildViews();
         this.controller.setVideoInfos(this.videoInfos, this.videoRatio);
         this.controller.setVideoBean(this.videoBean);
         this.setFrame(this.videoRatio);
      }

      this.setWindowKeepScreenOn(true);
      if(params != null) {
         params.clear();
      }

      VideoInfo info = this.getFirstVideoInfo();
      if(info == null) {
         this.onBack();
         return;
      }

      this.selectedLayout.setVideoInfo(info);
      // Camera clips get a maximum clip time of leftDuration. Most sections freeze the selector at
      // that minimum, while section 1 centers it and disables dragging. Imports longer than 30000
      // ms are capped at 30000 and centered, and shorter ones get a 10000 ms default aligned left.
      if(this.fromCamera) {
         VideoBean bean = this.videoBean;
         if(bean.videoSection != 1) {
            info.setMaxClipTime(bean.leftDuration);
            this.selectedLayout.setMinClipTime(this.videoBean.leftDuration);
            this.selectedLayout.setMode(VideoSelectedLayout.Mode.Freeze);
         } else {
            info.setMaxClipTime(bean.leftDuration);
            this.selectedLayout.setMode(VideoSelectedLayout.Mode.alignCenter);
            this.selectedLayout.setCanDrag(false);
         }

         this.leftProgress = 0.0F;
      } else if(info.mDuration > 30000L) {
         info.setMaxClipTime(30000L);
         this.videoBean.leftDuration = 30000L;
         this.selectedLayout.setMode(VideoSelectedLayout.Mode.alignCenter);
         this.selectedLayout.setCanDrag(false);
      } else {
         info.setDefaultTime(10000L);
         this.selectedLayout.setMode(VideoSelectedLayout.Mode.alignLeft);
         this.selectedLayout.setCanDrag(false);
      }

      // Whatever the branch, the starting edges come from the selector after its mode is set.
      this.leftProgress = this.selectedLayout.getLeftProgress();
      this.rightProgress = this.selectedLayout.getRightProgress();
      this.selectedLayout.setFeature(ProcessMode.Edit);
      this.selectTimeMs = this.videoBean.leftDuration;
   }

   @Override
   public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
      // Back is always consumed, and ignored while processing.
      if(keyCode == KeyEvent.KEYCODE_BACK) {
         if(!this.processing) {
            this.onBack();
         }

         return true;
      } else {
         return super.onActivityKeyDown(keyCode, event);
      }
   }

   /**
    * In a feature mode, back returns to the main mode (-1); from the main mode it goes through the
    * exit flow.
    */
   @Override
   public void onBack() {
      if(this.toolbar != null && this.toolbar.editMode != -1) {
         this.setMode(-1);
         this.toolbar.editMode = -1;
      } else {
         this.handleExit();
      }

   }

   @Override
   public void onClose() {
      // Listeners and pending loop runnables are removed before the controller and player are
      // released, so no callback runs against released objects. The system UI and screen-on flag
      // are restored, the handler's queue is emptied and the loading spinner is cancelled.
      this.unregisterEventBus();
      VideoImportChecker.showSystemUi(this.getContext());
      this.setWindowKeepScreenOn(false);
      this.onPageEndStat(R.string.导入视频_编辑页);
      this.controller.timeline.removePlaybackListener(this.playerCallback);
      this.uiHandler.removeCallbacks(this.playRunnable);
      this.uiHandler.removeCallbacks(this.stopRunnable);
      this.controller.release();
      this.selectedLayout.refresh();
      TaskExecutor.getInstance().shutdown();
      this.releaseAudioFocus();
      if(this.player != null) {
         this.player.release();
      }

      if(this.toolbar != null) {
         this.toolbar.recycleFilterItems();
      }

      if(this.pageHandler != null) {
         this.pageHandler.removeCallbacksAndMessages(null);
         this.pageHandler = null;
      }

      if(this.loadingAnimator != null) {
         this.loadingAnimator.cancel();
      }

      this.clickListener = null;
   }

   /**
    * While processing, every touch is taken by this view, so child controls cannot be used.
    */
   @Override
   public boolean onInterceptTouchEvent(MotionEvent ev) {
      return this.processing ? true : super.onInterceptTouchEvent(ev);
   }

   @Override
   public void onPageResult(int requestType, HashMap<String, Object> params) {
      // For these two request types, need_refresh reloads the filter list. A returned art id is
      // selected 200 ms later, after clearing the current selection and only if the toolbar still
      // exists.
      if(requestType == 74 || requestType == 73) {
         boolean needRefresh = false;
         int artId = -1;
         if(params != null) {
            Object refreshObj = params.get("need_refresh");
            if(refreshObj instanceof Boolean) {
               needRefresh = (Boolean)refreshObj;
            }

            Object selectedArtObj = params.get("key_theme_art_id");
            if(selectedArtObj instanceof Integer) {
               artId = (Integer)selectedArtObj;
            }
         }

         if(needRefresh && this.toolbar != null) {
            this.toolbar.reloadFilters();
            if(artId != -1) {
               final int selectedArtId = artId;
               this.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                     if(VideoBeautifyPage.this.toolbar != null) {
                        VideoBeautifyPage.this.toolbar.cancelSelect();
                        VideoBeautifyPage.this.toolbar.selectFilterByUri(selectedArtId, 1);
                     }

                  }
               }, 200L);
            }
         }
      }

      // Any result resumes audio focus and the screen-on flag when the timeline is not playing.
      if(!this.controller.isTimelinePlaying()) {
         this.onResume();
      }

   }

   @Override
   public void onPause() {
      // Releases focus, stops the controller and lets the screen sleep; onResume reverses only the
      // focus and screen parts.
      this.releaseAudioFocus();
      this.controller.onStop();
      this.setWindowKeepScreenOn(false);
   }

   @Override
   public void onResume() {
      this.requestAudioFocus();
      this.setWindowKeepScreenOn(true);
   }

   @Override
   public void setAppUserMode(@NonNull AppUserMode appUserMode) {
      super.setAppUserMode(appUserMode);
   }

   /**
    * Stores the mode on the toolbar first, since onBack reads it. -1 restores cancel and confirm
    * and hides the random button. 1 and 2 show a title and return button, and 2 also shows the
    * random button. 3 also enters canvas mode and shows the drag overlay. 0 and other values only
    * store the mode.
    */
   public void setMode(int mode) {
      this.toolbar.editMode = mode;
      switch(mode) {
      case -1:
         this.toolbar.getTv_title().setVisibility(GONE);
         this.toolbar.getIv_return().setVisibility(GONE);
         this.toolbar.getTv_cancel().setVisibility(VISIBLE);
         this.toolbar.getTv_confirm().setVisibility(VISIBLE);
         this.randomButton.setVisibility(GONE);
         this.switchMode(mode);
         return;
      case 0:
      default:
         return;
      case 1:
         this.toolbar.getTv_title().setVisibility(VISIBLE);
         this.toolbar.getTv_title().setText(R.string.edit_face);
         this.toolbar.getIv_return().setVisibility(VISIBLE);
         this.toolbar.getTv_cancel().setVisibility(GONE);
         this.toolbar.getTv_confirm().setVisibility(GONE);
         AnimationUtils2.fadeAndSlide(this.selectedLayout, 150L, 0.0F, 1.0F, 0.0F, ScreenScaleUtils.scaleByWidth1920Ratio(800), null);
         this.switchMode(mode);
         return;
      case 2:
         this.randomButton.setVisibility(VISIBLE);
         this.toolbar.getTv_title().setVisibility(VISIBLE);
         this.toolbar.getTv_title().setText(R.string.filter);
         this.toolbar.getIv_return().setVisibility(VISIBLE);
         this.toolbar.getTv_cancel().setVisibility(GONE);
         this.toolbar.getTv_confirm().setVisibility(GONE);
         AnimationUtils2.fadeAndSlide(this.selectedLayout, 150L, 0.0F, 1.0F, 0.0F, ScreenScaleUtils.scaleByWidth1920Ratio(800), null);
         this.switchMode(mode);
         return;
      case 3:
         this.toolbar.getTv_title().setVisibility(VISIBLE);
         this.toolbar.getTv_title().setText(R.string.canvasAdjust);
         this.toolbar.getIv_return().setVisibility(VISIBLE);
         this.toolbar.getTv_cancel().setVisibility(GONE);
         this.toolbar.getTv_confirm().setVisibility(GONE);
         this.switchMode(mode);
         this.player.enterCanvasMode();
         AnimationUtils2.fadeAndSlide(this.selectedLayout, 150L, 0.0F, 1.0F, 0.0F, ScreenScaleUtils.scaleByWidth1920Ratio(800), null);
         this.showDragOverlay();
      }
   }

   /**
    * Does nothing until buildViews has created the toolbar.
    */
   private void refreshToolbar() {
      if(this.toolbar != null) {
         this.toolbar.pickRandomFilter();
      }

   }

   /**
    * Ignores every focus change; it only serves as the listener passed to both the request and the
    * abandon call.
    */
   private static class EmptyAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
      @Override
      public void onAudioFocusChange(int focusChange) {
      }
   }

   /**
    * Created in initState and given to the toolbar. Code 1 sets beauty strengths, 2 sets a filter,
    * 3 opens a theme filter list and 4 opens the next page; codes 3 and 4 pause the page first.
    */
   private class PageHandler extends Handler {
      public PageHandler() {
      }

      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         Object tmp;
         switch(msg.what) {
         case 1:
            // The payload holds two strengths. The first goes to index 15, and the second to 66
            // for male data or 17 otherwise. Marking the controller as enabled makes a later exit
            // ask for confirmation.
            Float[] floats = (Float[])msg.obj;
            if(VideoBeautifyPage.this.player != null) {
               VideoBeautifyPage.this.controller.enabled = true;
               IBeautyData data = VideoBeautifyPage.this.controller.getBeautyData();
               float cleanFace = floats[0];
               float filter = floats[1];
               if(data instanceof ShapeData2) {
                  ((ShapeData2)data).setArgs_Strength_Value_4_UI(15, cleanFace);
                  ((ShapeData2)data).setArgs_Strength_Value_4_UI(data instanceof ShapeDataMale2 ? 66 : 17, filter);
               }

               VideoBeautifyPage.this.player.setBeautyData(data);
               return;
            }
            break;
         case 2:
            tmp = msg.obj;
            // The filter is kept even when there is no player yet, so a later export still copies
            // it into the VideoBean.
            if(tmp instanceof FilterRes) {
               VideoBeautifyPage.this.filterRes = (FilterRes)tmp;
               if(VideoBeautifyPage.this.player != null) {
                  VideoBeautifyPage.this.controller.enabled = true;
                  VideoBeautifyPage.this.player.setFilter(VideoBeautifyPage.this.filterRes);
               }
            }
            break;
         case 3:
            VideoBeautifyPage.this.onPause();
            VideoBeautifyPage.this.onThemeFilterMessage(msg);
            return;
         case 4:
            VideoBeautifyPage.this.onPause();
            VideoBeautifyPage.this.openNextPage();
         }

      }
   }
}
