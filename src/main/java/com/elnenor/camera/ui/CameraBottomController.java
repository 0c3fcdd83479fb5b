package com.elnenor.camera.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import cn.garmevio.recycleview.AbsConfig;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.tool.AlbumTool;
import com.elnenor.camera.beautyShape.BeautyShapePanel;
import com.elnenor.camera.beautyShape.ShapeTabConfig;
import com.elnenor.camera.beautyShape.recycler.CropCircleTransformation;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.RecyclerConfig;
import com.elnenor.camera.video.widget.SegmentProgressView;
import com.elnenor.camera.video.widget.VideoSettingView;
import com.elnenor.camera.widget.FilterPanelView;
import com.elnenor.camera2.widget.SlidingTabLayout;
import com.elnenor.camera21lite.R;
import com.elnenor.framework.MyApplication;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.AnimationUtils2;
import com.elnenor.utils.AnimatorUtils;
import com.elnenor.utils.LogUtils;
import com.elnenor.utils.MediaUtils;
import com.elnenor.utils.ScaleClickListener;
import com.elnenor.utils.ScreenScaleUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.BaseRequestOptions;

import app.camera.CameraUiListener;
import app.camera.settings.CameraSettings;

import java.util.ArrayList;

/**
 * Bottom camera controller; callback, uiConfig, tabType, previewType, frameType, rotation,
 * fullRatio and topBarVisible are inherited from AbsCameraControllerUI and read throughout. Tab
 * type 1 is treated as the photo page and tab type 2 as the video page in every branch below.
 */
public class CameraBottomController extends AbsCameraControllerUI<CameraUiListener> {

    /* tab panels */
    @Nullable
    public BeautyShapePanel tabPanel;
    public FilterPanelView filterPanel;
    public SegmentProgressView videoSettingPanel;
    public VideoSettingView videoSettingView;

    /**
     * recordOpText's type decides what a tap on recordOpLayout does: 1 stops the recording, 2 goes
     * to the next step.
     */
    public MTextView recordOpText;
    public LinearLayout recordOpLayout;
    public RecordShutterView shutterButton;
    public TextView videoTimeText;
    /**
     * Filled by buildVideoRecordUi; once setRecordUiVisible(false) removes it and sets it to null,
     * nothing in this class creates it again.
     */
    public LinearLayout recordFullLayout;

    /**
     * Read from TagMgr in initDimens; setUIConfig and the dismiss methods can clear them, and
     * nothing in this class sets them back to true.
     */
    private boolean supportHotLine;
    private boolean supportNewMusic;
    private boolean supportNewFilter;

    /**
     * Panel heights also serve as slide distances: each panel animates its translationY between
     * its height (off screen) and 0.
     */
    protected int tabPanelHeight;
    protected int filterPanelHeight;
    protected int topOffset;
    protected int midPanelHeight;

    /**
     * Values set once in initDimens; initBottomViews and createPanelAnimator rely on them, so
     * initDimens must run first.
     */
    protected int bottomBaseHeight;
    protected int bottomBaseMargin;
    protected int shutterSize;
    protected int navBarOffset;
    /**
     * How far the shutter is assumed to move; 0.66 is the same factor the shutter is scaled to
     * while a panel is open.
     */
    protected float slideDistance;
    /**
     * Set by playPanelsAnimated; while true, setNewFilterTipVisible and setMusicButtonVisible do
     * nothing.
     */
    private boolean buttonsAnimating;

    protected ScaleClickListener touchListener;
    public RelativeLayout bottomBar;

    public IconLabelView albumButton;
    protected IconLabelView lineButton;
    protected ImageView tipImage;
    /**
     * Offsets added to the line button's screen position, used only by showMusicTip.
     */
    private int tipOffsetX;
    private int tipOffsetY;
    protected ImageView newFilterTip;
    public ImageView lineShowImage;

    protected IconLabelView beautyButton;
    protected IconLabelView filterButton;

    protected MImageView musicTipImage;
    protected MTextView musicScriptTip;
    protected boolean showMusicScriptTip;

    /**
     * True between an open or close animation's start and end; the show and hide methods return
     * early while these are set.
     */
    private boolean filterPanelAnimating = false;
    private boolean tabPanelAnimating = false;
    /**
     * Switches controlled from outside through the setSupportShow* setters; they gate
     * canShowLineTip, canShowNewLine and canShowNewFilter apart from the TagMgr-based flags above.
     */
    private boolean supportNewMusicFlag = true;
    private boolean supportNewLine = true;
    private boolean supportShowNewFilter = true;

    /**
     * initDimens must come before initBottomViews, which reads navBarOffset, bottomBaseMargin and
     * shutterSize; the touch listener must exist before the buttons that register it are built.
     */
    public CameraBottomController(@NonNull Context context) {
        super(context);

        initDimens();
        initTouchListener();
        initBottomViews();
    }

    /**
     * Places the shared tip image next to the line button with the ic_music_new drawable when
     * canShowNewLine allows it, otherwise hides it. The tag is written even when hiding, so later
     * checks see this tip as the last one requested.
     */
    private void showMusicTip(boolean show) {
        ensureTipImage();
        // 101 marks the music tip
        tipImage.setTag(101);
        if (show && canShowNewLine()) {
            if (lineButton != null) {
                // Screen coordinates of the button go straight into margins of this FrameLayout,
                // so the button needs to be laid out first; callers reach this through posted
                // runnables for that reason.
                int[] ints = new int[2];
                lineButton.getLocationOnScreen(ints);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tipImage.getLayoutParams();
                params.width = ScreenScaleUtils.scaleByWidth1080(72);
                params.height = ScreenScaleUtils.scaleByWidth1920Ratio(41);
                params.leftMargin = ints[0] + tipOffsetX;
                params.topMargin = ints[1] + tipOffsetY;
                tipImage.setImageResource(R.drawable.ic_music_new);
                tipImage.setVisibility(VISIBLE);
                tipImage.requestLayout();
            }
        } else {
            tipImage.setVisibility(GONE);
        }
    }

    /**
     * Shows the line tip above the line button when canShowLineTip allows it. The top margin
     * subtracts the tip's own height (69 in the same scale), so the tip's lower edge lines up with
     * the button's top; the left margin starts 24 to the left of the button.
     */
    private void showLineTip(boolean show) {
        ensureTipImage();
        // 100 marks the line tip
        tipImage.setTag(100);
        if (show && canShowLineTip()) {
            if (lineButton != null) {
                int[] ints = new int[2];
                lineButton.getLocationOnScreen(ints);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tipImage.getLayoutParams();
                params.width = ScreenScaleUtils.scaleByWidth1080(156);
                params.height = ScreenScaleUtils.scaleByWidth1920Ratio(69);
                params.leftMargin = ints[0] - ScreenScaleUtils.scaleByWidth1080(24);
                params.topMargin = ints[1] - ScreenScaleUtils.scaleByWidth1920Ratio(69);
                tipImage.setImageResource(R.drawable.ic_line_tip);
                tipImage.setVisibility(VISIBLE);
                tipImage.requestLayout();
            }
        } else {
            tipImage.setVisibility(GONE);
        }
    }

    /**
     * Positions newFilterTip at the filter button's upper right: 69 to the right of the button's
     * left edge and 6 above its top. Nothing happens while buttonsAnimating is set, not even
     * hiding.
     */
    private void setNewFilterTipVisible(boolean show) {
        if (buttonsAnimating) {
            return;
        }
        if (show && canShowNewFilter()) {
            ensureNewFilterTip();
            if (filterButton != null) {
                int[] ints = new int[2];
                filterButton.getLocationOnScreen(ints);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) newFilterTip.getLayoutParams();
                params.width = ScreenScaleUtils.scaleByWidth1080(72);
                params.height = ScreenScaleUtils.scaleByWidth1920Ratio(41);
                params.leftMargin = ints[0] + ScreenScaleUtils.scaleByWidth1080(69);
                params.topMargin = ints[1] - ScreenScaleUtils.scaleByWidth1920Ratio(6);
                newFilterTip.setImageResource(R.drawable.ic_music_new);
                newFilterTip.setVisibility(VISIBLE);
                newFilterTip.requestLayout();
            }
        } else {
            if (newFilterTip != null) {
                newFilterTip.setVisibility(GONE);
            }
        }
    }

    /**
     * Creates the filter tip once, hidden, as a wrap-content child of this layout; its margins are
     * filled in later by setNewFilterTipVisible.
     */
    private void ensureNewFilterTip() {
        if (newFilterTip == null) {
            newFilterTip = new ImageView(getContext());
            newFilterTip.setId(View.generateViewId());
            newFilterTip.setVisibility(GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
            addView(newFilterTip, params);
        }
    }

    /**
     * Forwards the highlight state to the segment progress view if it exists.
     */
    private void setVideoSettingShown(boolean show) {
        if (videoSettingPanel != null) {
            videoSettingPanel.setHighlighted(show);
        }
    }

    /**
     * Applies the theme choice to the video setting view if it exists.
     */
    private void setVideoSettingEnabled(boolean enabled) {
        if (videoSettingView != null) {
            videoSettingView.applyTheme(enabled);
        }
    }

    //更新底部图标颜色
    private void updateBottomIconColors() {
        // Black icons are chosen only when the mask is taller than the bar's bottom margin plus
        // its height. Example in scaled units: margin 156, bar height 228, threshold 384; a mask
        // of 400 gives black, a mask of 384 or 0 keeps white.
        int bottomMaskHeight = getBottomMaskHeight();
        int bottomMargin = ((FrameLayout.LayoutParams) bottomBar.getLayoutParams()).bottomMargin;
        boolean isWhite = true;
        /*如果背景区域遮罩层高度大于0，而且出现的高度超过visibleHeight，则显示黑色按钮字体*/
        if (bottomMaskHeight > 0 && bottomMaskHeight > (bottomMargin + bottomBar.getHeight())) {
            isWhite = false;
        }
        if (videoTimeText != null) {
            videoTimeText.setTextColor(isWhite ? Color.WHITE : Color.BLACK);
        }
        if (recordOpText != null) {
            recordOpText.setTextColor(isWhite ? Color.WHITE : Color.BLACK);
        }

        // Color.parseColor("#333333") and 0xFF333333 used below give the same opaque dark grey.
        filterButton.setImageResource(isWhite ? R.drawable.ic_camera_bottom_filter_white : R.drawable.ic_camera_bottom_filter_black);
        filterButton.setTextColor(isWhite ? Color.WHITE : Color.parseColor("#333333"));
        filterButton.setLabelShadow(isWhite);

        beautyButton.setImageResource(isWhite ? R.drawable.ic_camera_bottom_beauty_white : R.drawable.ic_camera_bottom_beauty_black);
        beautyButton.setTextColor(isWhite ? Color.WHITE : Color.parseColor("#333333"));
        beautyButton.setLabelShadow(isWhite);

        //教学和音乐
        if (lineButton.getType() == 3) {
            lineButton.setImageResource(isWhite ? R.drawable.ic_camera_bottom_line_white : R.drawable.ic_camera_bottom_line_black);
        } else if (lineButton.getType() == 4) {
            lineButton.setImageResource(isWhite ? R.drawable.ic_camera_bottom_add_music_white : R.drawable.ic_camera_bottom_add_music_black);
        } else if (lineButton.getType() == 5) {
            lineButton.setImageResource(isWhite ? R.drawable.ic_camera_bottom_video_delect_big_white : R.drawable.ic_camera_bottom_video_delect_big_black);
        }
        lineButton.setTextColor(isWhite ? Color.WHITE : 0xFF333333);
        lineButton.setLabelShadow(isWhite);

        //进入相册
        albumButton.setTextColor(isWhite ? Color.WHITE : 0xFF333333);
        albumButton.setLabelShadow(isWhite);
        // Type 2 shows a fixed add-video icon; type 1 reloads the newest album image as the
        // thumbnail, so its look does not depend on isWhite.
        if (albumButton.getType() == 2) {
            albumButton.setImageResource(isWhite ? R.drawable.ic_camera_bottom_add_video_white : R.drawable.ic_camera_bottom_add_video_black);
        } else if (albumButton.getType() == 1) {
            // Loads the first album image as a bitmap through Glide, cropped to a circle whose
            // radius is 56 scaled from a 720p base, with the album icon as placeholder and error
            // image. Any exception is caught so a bad path or load failure leaves the button as it
            // was.
            try {
                //圆形
                RequestBuilder<Bitmap> request = Glide.with(MyApplication.getInstance()).asBitmap();
                BaseRequestOptions<?> mRequestOptions = request.load(AlbumTool.getFirstImagePath(getContext()))
                        .placeholder(R.drawable.ic_album)
                        .error(R.drawable.ic_album);
                CropCircleTransformation transformation = new CropCircleTransformation(MyApplication.getInstance());
                transformation.setRadius(ShareData.getRealPixel_720P(56));
                mRequestOptions = mRequestOptions.transform(transformation);
                // The cast depends on transform returning the RequestBuilder it was called on, as
                // Glide's request builders do.
                RequestBuilder<Bitmap> mBuilder = (RequestBuilder<Bitmap>) mRequestOptions;
                mBuilder.into(albumButton.icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initDimens() {
        // Screens taller than 16:9 count as full screen. Example: 2340 / 1080 is about 2.17, above
        // 1.78, so fullRatio is true and navBarOffset (40 dp scaled by density) is added to the
        // shutter's bottom margin.
        float ratio = ShareData.m_screenRealHeight * 1.0f / ShareData.m_screenRealWidth;
        fullRatio = ratio > 16 / 9f;

        /*拍照按钮与底部的边距139，全面屏加上40*/
        bottomBaseMargin = ScreenScaleUtils.scaleByWidth1920Ratio(139);
        if (fullRatio) {
            navBarOffset = MediaUtils.scaleByDensity(40);
            bottomBaseMargin += navBarOffset;
        }
        /*拍照按钮尺寸*/
        shutterSize = ScreenScaleUtils.scaleByWidth1920Ratio(262);
        // Example at a scale where each call returns its argument: shutterSize 262 gives
        // slideDistance 262 × 0.66 = 172.92.
        slideDistance = shutterSize * 1.0f * 0.66f;

        bottomBaseHeight = ScreenScaleUtils.scaleByWidth1920Ratio(348);
        midPanelHeight = ScreenScaleUtils.scaleByWidth1920Ratio(478);

        tabPanelHeight = ScreenScaleUtils.scaleByWidth1920Ratio(778);

        filterPanelHeight = ScreenScaleUtils.scaleByWidth1920Ratio(540);

        // A notched screen adds 20 more (height-scaled) to topOffset.
        topOffset = ScreenScaleUtils.scaleByHeight1920(176);
        ScreenScaleUtils.scaleByHeight1920(330);

        tipOffsetX = ScreenScaleUtils.scaleByWidth1080(69);
        tipOffsetY = -ScreenScaleUtils.scaleByWidth1920Ratio(6);
        if (ShareData.m_HasNotch) {
            topOffset += ScreenScaleUtils.scaleByHeight1920(20);
        }

        // The three boolean flags come from CheckTag, while the filter flag is true only when the
        // stored int value is exactly 1.
        showMusicScriptTip = TagMgr.CheckTag(getContext(), "camera_music_script_tips");
        supportHotLine = TagMgr.CheckTag(getContext(), "camera_has_hot_line");
        supportNewMusic = TagMgr.CheckTag(getContext(), "camera_has_new_music");
        supportNewFilter = TagMgr.GetTagIntValue(getContext(), "camera_has_new_filter") == 1;
    }

    /**
     * Fades the music tip button in or out only when its visibility actually changes, so repeated
     * calls with the same value do not restart the fade. It creates the views on first use.
     */
    public void setMusicTipVisible(boolean show) {
        ensureMusicTip();

        if (show) {
            if (musicTipImage.getVisibility() != VISIBLE) {
                musicTipImage.setVisibility(VISIBLE);
                AnimationUtils2.fadeView(musicTipImage, 200L, 0L, 0.0f, 1.0f, false, null);
            }
        } else {
            if (musicTipImage.getVisibility() != GONE) {
                musicTipImage.setVisibility(GONE);
                AnimationUtils2.fadeView(musicTipImage, 200L, 0L, 1.0f, 0.0f, false, null);
            }
        }

        // The script bubble follows the button only while showMusicScriptTip is still set;
        // dismissMusicScriptTip clears that flag.
        if (showMusicScriptTip) {
            musicScriptTip.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Builds the listener shared by the bottom buttons, recordOpLayout and musicTipImage; it must
     * exist before initBottomViews registers it.
     */
    private void initTouchListener() {
        setObservable(new IntObservable());
        touchListener = new ScaleClickListener() {
            @Override
            public void onTouch(View v) {
                super.onTouch(v);
                if (callback != null) {
                    callback.showView(v, true);
                }
            }

            @Override
            public void onAnimationClick(View v) {
                if (callback != null) {
                    callback.showView(v, false);
                }
                // The click is dropped when there is no callback, when the callback refuses a
                // switch, or when the inherited isBtnClickable check fails.
                if (callback == null || !callback.isSwitchAllowed()) {
                    return;
                }
                if (!isBtnClickable()) {
                    return;
                }
                if (albumButton == v) {
                    if (v.getVisibility() == VISIBLE) {
                        if (callback != null) {
                            int type = albumButton.getType();
                            if (type == 1) {
                                callback.onEditClick();
                            } else if (type == 2) {
                                callback.onImportClick();
                            }
                        }
                    }
                } else if (lineButton == v) {
                    if (lineButton.getVisibility() == VISIBLE) {
                        if (callback != null) {
                            int type = lineButton.getType();
                            if (type == 3) {
                                callback.onBelriNorClick();
                            } else if (type == 4) {
                                callback.onMusicClick();
                            } else if (type == 5) {
                                callback.onDeleteClick();
                            }
                        }
                    }
                } else if (beautyButton == v) {
                    if (beautyButton.getVisibility() == VISIBLE) {
                        if (callback != null) {
                            callback.onBeautyClick();
                        }
                    }
                } else if (filterButton == v) {
                    if (filterButton.getVisibility() == VISIBLE) {
                        if (callback != null) {
                            callback.onFilterClick();
                        }
                    }
                } else if (recordOpLayout == v) {
                    if (recordOpLayout.getVisibility() == VISIBLE) {
                        // Stays false for 800 ms after updateRecordOp switches to "next", so a tap
                        // that was meant for the previous state is ignored.
                        if (!recordOpLayout.isClickable()) {
                            return;
                        }
                        if (callback != null) {
                            int type = recordOpText.getType();
                            if (type == 1) {
                                callback.onStopRecordClick();
                            } else if (type == 2) {
                                callback.onNextClick();
                            }
                        }
                    }
                } else if (musicTipImage == v) {
                    if (musicTipImage.getVisibility() == VISIBLE) {
                        if (callback != null) {
                            dismissMusicScriptTip();
                            // The tag holds the current on/off state and counts as on when no
                            // Boolean is set. A tap flips it: from on, the off icon is shown, the
                            // callback gets false and the tag becomes false.
                            boolean active = readBooleanTag(musicTipImage, true);
                            if (active) {
                                musicTipImage.setImageResource(R.drawable.ic_show_music_tip_off);
                            } else {
                                musicTipImage.setImageResource(R.drawable.ic_show_music_tip_on);
                            }
                            callback.onMusicScriptTipChanged(!active);
                            musicTipImage.setTag(!active);
                        }
                    }
                } else if (lineShowImage == v && lineShowImage.getVisibility() == VISIBLE) {
                    if (callback != null) {
                        boolean shown = readBooleanTag(lineShowImage, false);
                        setLineShowIcon(!shown);
                        callback.onLineShowChanged(!shown);
                    }
                }
            }

            @Override
            public void onRelease(View v) {
                super.onRelease(v);
                if (callback != null) {
                    callback.showView(v, false);
                }
            }
        };
    }

    /**
     * Creates the beauty/shape panel once, hidden, at full width and tabPanelHeight, anchored at
     * the bottom. The config is required only on this first call and is seeded with the current
     * bottom mask height; later calls ignore the argument.
     */
    public void ensureTabPanel(ShapeTabConfig config) {
        if (tabPanel == null) {
            if (config == null) {
                throw new IllegalStateException("tab config cannot be null");
            }
            config.setSelectedIndex(getBottomMaskHeight());
            tabPanel = new BeautyShapePanel(getContext(), config);
            tabPanel.setCallBack(callback);

            tabPanel.setVisibility(GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, tabPanelHeight);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            shouldHideTabPadding();
            addView(tabPanel, params);
        }
    }

    private boolean shouldHideTabPadding() {
        return false;
    }

    /**
     * Sets the bottom UI for a page: 1 gives the photo layout (line button type 3, shutter type 0,
     * video settings hidden), 2 gives the video layout (line button type 4, shutter type 1, video
     * setting views created and shown). Any other value changes nothing.
     */
    public void applyPageType(int currentBottomIndex) {
        if (currentBottomIndex == 1) {
            updateBottomButtons(true, currentBottomIndex);
            setPanelTypeVisible(true, currentBottomIndex);
            // On page 1 the line tip is requested through setMusicButtonVisible, which calls
            // showLineTip, gated by supportHotLine.
            setMusicButtonVisible(supportHotLine);
            postFilterVisibility(supportNewFilter, true);
            setShutterType(0);
            setVideoSettingPanelVisible(false);
            setVideoSettingViewVisible(false);
            applyTabPadding(currentBottomIndex);
        } else if (currentBottomIndex == 2) {
            updateBottomButtons(true, currentBottomIndex);
            setPanelTypeVisible(true, currentBottomIndex);
            // On page 2 the music tip is requested through setLineButtonVisible, which calls
            // showMusicTip, gated by supportNewMusic.
            setLineButtonVisible(supportNewMusic);
            postFilterVisibility(supportNewFilter, true);
            setShutterType(1);
            ensureVideoSettingPanel();
            setVideoSettingPanelVisible(true);
            ensureVideoSettingView();
            setVideoSettingViewVisible(true);
            applyTabPadding(currentBottomIndex);
        }
    }

    private void applyTabPadding(int currentBottomIndex) {
        if (tabPanel != null) {
            if (currentBottomIndex == 2) {
                tabPanel.setPadding(0, 0, 0, 0);
            } else if (currentBottomIndex == 1) {
                shouldHideTabPadding();
            }
        }
    }

    /**
     * Builds the shutter's translationY animation for a panel open or close. With isAnimatorIn
     * true it moves from -distance back to 0, otherwise from 0 up to -distance.
     */
    private ObjectAnimator createPanelAnimator(boolean isAnimatorIn, boolean isVideo) {
        int type = previewType;
        // On the video tab the type comes from frameType: 1, 3 and 6 give 0; 2 gives 0 with a mask
        // and 1 without; 4 gives 2; anything else gives 1.
        if (tabType == 2) {
            // in the video tab the layout type follows the frame type
            int frameType = this.frameType;
            boolean hasMask = getBottomMaskHeight() > 0;
            switch (frameType) {
                case 1:
                case 3:
                case 6:
                    type = 0;
                    break;
                case 2:
                    type = hasMask ? 0 : 1;
                    break;
                case 4:
                    type = 2;
                    break;
                default:
                    type = 1;
                    break;
            }
        }

        float distance;
        if (isVideo) {
            // Scaling the shutter to 0.66 shrinks it by 0.34 of its size, half of that on each
            // side, so that much is taken off. Example at scale 1 on a non-full screen: 348 − 139
            // − 262 × 0.34 / 2 ≈ 164.46.
            distance = bottomBaseHeight - bottomBaseMargin - shutterSize * 0.33999997f / 2.0f;
            if (type == 1) {
                // When less than slideDistance of mask shows above bottomBaseHeight, the shortfall
                // is subtracted. Example: mask 400 gives 52, the shortfall is 172.92 − 52 =
                // 120.92, and distance falls from 164.46 to about 43.54.
                float delta = getBottomMaskHeight() - bottomBaseHeight;
                if (delta < slideDistance) {
                    distance -= slideDistance - (getBottomMaskHeight() - bottomBaseHeight);
                }
            }
        } else {
            distance = midPanelHeight - bottomBaseMargin - shutterSize * 0.33999997f / 2.0f;
            // Here the excess mask height is added instead, and only for types 1 and 2 on a
            // notched or full-ratio screen.
            if ((type == 1 || type == 2) && getBottomMaskHeight() - midPanelHeight < slideDistance
                    && (ShareData.m_HasNotch || fullRatio)) {
                distance += (float) (getBottomMaskHeight() - midPanelHeight);
            }
        }

        return AnimatorUtils.createTranslationYAnimator(shutterButton, isAnimatorIn ?
                new float[]{-distance, 0.0f} : new float[]{0.0f, -distance});
    }

    @Override
    public void onEnter() {
        LogUtils.logInfoWithTag("CameraBottomController", "CameraBottomController --> lockUIUpdate: ");
        topBarVisible = true;
        setTabsClickable(false);
    }

    @Override
    public void onExit() {
        LogUtils.logInfoWithTag("CameraBottomController", "CameraBottomController --> unlockUIUpdate: ");
        topBarVisible = false;
        setTabsClickable(true);
    }

    public boolean isTabPanelAnimating() {
        return tabPanelAnimating;
    }

    public boolean isFilterPanelAnimating() {
        return filterPanelAnimating;
    }

    /**
     * Showing builds the record overlay's children and makes it visible; hiding removes it for
     * good. Each true call adds another set of children through buildVideoRecordUi.
     */
    public void setRecordUiVisible(boolean visible) {
        if (visible) {
            buildVideoRecordUi();
            if (recordFullLayout != null) {
                recordFullLayout.setVisibility(VISIBLE);
            }
        } else {
            if (recordFullLayout != null) {
                // The field is set to null after removal, so later calls to this method and to
                // buildVideoRecordUi do nothing.
                removeView(recordFullLayout);

                recordFullLayout = null;
            }
        }
    }

    public boolean hasNewFilter() {
        return supportNewFilter;
    }

    public boolean hasHotLine() {
        return supportHotLine;
    }

    public boolean hasNewMusic() {
        return supportNewMusic;
    }

    public boolean isTabPanelShowing() {
        return tabPanel != null && tabPanel.getVisibility() == VISIBLE;
    }

    public boolean isFilterPanelShowing() {
        return filterPanel != null && filterPanel.getVisibility() == VISIBLE;
    }

    public boolean isVideoSettingShowing() {
        return videoSettingView != null && videoSettingView.isPanelShown();
    }

    /**
     * True only when the tab panel exists and reports its reset dialog as showing.
     */
    public boolean isTabPanelReady() {
        return tabPanel != null && tabPanel.isResetDialogShowing();
    }

    /**
     * The line tip may show only on tab type 1, with the switch on, the bar visible and no
     * rotation away from 0 or 360.
     */
    public boolean canShowLineTip() {
        return supportNewMusicFlag && tabType == 1 && bottomBar.getVisibility() == VISIBLE
                && !isNavRotated();
    }

    /**
     * Computes where the filter panel's content sits and applies it after the panel's next layout.
     * Example at scale 1: (172.92 − 127) / 2 truncates to 22, plus 348 gives 370.
     */
    public void updateFilterPanelPosition(int frameType) {
        if (filterPanel == null) {
            return;
        }
        int dividerOffset = (int) ((slideDistance - ScreenScaleUtils.scaleByWidth1920Ratio(127)) / 2f);
        int translationY = dividerOffset + bottomBaseHeight;
        if (frameType == 1) {
            float delta = getBottomMaskHeight() - (bottomBaseHeight);
            if (delta < slideDistance) {
                // The compound assignment narrows back to int. With mask 400, 370 − 120.92 =
                // 249.08 is stored as 249.
                translationY -= slideDistance - (getBottomMaskHeight() - bottomBaseHeight);
            }
        }
        int transY = translationY;
        // transY is a final copy so the lambda can capture it.
        filterPanel.post(() -> filterPanel.updatePanelStyle(transY, getBottomMaskHeight()));
    }

    /**
     * Setters for the outside switches; they change nothing on screen until the next visibility
     * check.
     */
    public void setSupportShowNewFilter(boolean supportNewFilter) {
        this.supportShowNewFilter = supportNewFilter;
    }

    public void setSupportShowNewLine(boolean supportNewLine) {
        this.supportNewLine = supportNewLine;
    }

    public void setSupportShowNewMusic(boolean supportNewMusic) {
        this.supportNewMusicFlag = supportNewMusic;
    }

    /**
     * Shows the album button again and reapplies its type for the current tab.
     */
    private void animateShutterIn() {
        updateBottomButtons(true, tabType);
    }

    /**
     * Pushes the current mask height into the tab panel's config and has the panel re-theme
     * itself.
     */
    private void updateTabPanelLayout() {
        if (tabPanel != null) {
            tabPanel.getTabUIConfig().setSelectedIndex(getBottomMaskHeight());
            tabPanel.applyTheme();
        }
    }

    public void setShutterVisible(boolean show) {
        if (shutterButton != null) shutterButton.setVisibility(show ? VISIBLE : GONE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initBottomViews() {
        // Every visibility change of the bar also re-evaluates the filter tip and, depending on
        // the tab, the line tip or the music tip, so hiding the bar hides them too.
        bottomBar = new RelativeLayout(getContext()) {
            @Override
            public void setVisibility(int visibility) {
                super.setVisibility(visibility);
                boolean show = visibility == VISIBLE;
                showNewFilterTip(supportNewFilter && show);
                if (tabType == 1) {
                    setMusicButtonVisible(supportHotLine && show);
                } else if (tabType == 2) {
                    setLineButtonVisible(supportNewMusic && show);
                }
            }
        };
        // The bar is 228 high, anchored bottom-centre, 156 above the bottom plus navBarOffset on
        // full-ratio screens.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, ScreenScaleUtils.scaleByWidth1920Ratio(228));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(156) + navBarOffset;
        addView(bottomBar, layoutParams);

        // The label follows the type: 1 sets the "advanced" text, 2 the "add video" text;
        // setType(1) below sets the first label.
        albumButton = new IconLabelView(getContext()) {
            @Override
            public void setType(int type) {
                super.setType(type);

                if (type == 1) {
                    setText(getResources().getString(R.string.advanced));
                } else if (type == 2) {
                    setText(getResources().getString(R.string.video_add));
                }
            }
        };
        albumButton.setId(R.id.iv_to_albumPage);
        albumButton.icon.setScaleType(ImageView.ScaleType.CENTER);
        albumButton.setImageResource(R.drawable.ic_album);
        albumButton.setOnTouchListener(touchListener);
        albumButton.setType(1);
        RelativeLayout.LayoutParams albumBtnLayoutParam = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(108), -2);
        albumBtnLayoutParam.leftMargin = ScreenScaleUtils.scaleByWidth1080(60);
        albumBtnLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomBar.addView(albumButton, albumBtnLayoutParam);

        // Same pattern as the album button for types 3, 4 and 5; it is placed to the right of the
        // album button, so the album button's id must be set first.
        lineButton = new IconLabelView(getContext()) {
            @Override
            public void setType(int type) {
                super.setType(type);

                if (type == 3) {
                    setText(getResources().getString(R.string.teach_line));
                } else if (type == 4) {
                    setText(getResources().getString(R.string.music));
                } else if (type == 5) {
                    setText(getResources().getString(R.string.delete));
                }
            }
        };
        lineButton.setId(R.id.iv_to_cameraLine);
        lineButton.setOnTouchListener(touchListener);
        lineButton.setType(3);
        RelativeLayout.LayoutParams lineBtnLayoutParam = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(108), -2);
        lineBtnLayoutParam.leftMargin = ScreenScaleUtils.scaleByWidth1080(64);
        lineBtnLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        lineBtnLayoutParam.addRule(RelativeLayout.RIGHT_OF, albumButton.getId());
        bottomBar.addView(lineButton, lineBtnLayoutParam);

        filterButton = new IconLabelView(getContext());
        filterButton.setId(R.id.iv_to_filter);
        filterButton.setImageResource(R.drawable.ic_set_filter_camera);
        filterButton.setText(getResources().getString(R.string.filter));
        filterButton.setOnTouchListener(touchListener);
        RelativeLayout.LayoutParams filterBtnLayoutParam = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(108), -2);
        filterBtnLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        filterBtnLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        filterBtnLayoutParam.rightMargin = ScreenScaleUtils.scaleByWidth1080(60);
        bottomBar.addView(filterButton, filterBtnLayoutParam);

        beautyButton = new IconLabelView(getContext());
        beautyButton.setId(R.id.iv_to_beauty_shape);
        beautyButton.setImageResource(R.drawable.ic_beauty_shape);
        beautyButton.setText(getResources().getString(R.string.beauty));
        beautyButton.setOnTouchListener(touchListener);
        RelativeLayout.LayoutParams beautyBtnLayoutParam = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(108), -2);
        beautyBtnLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        // The beauty button sits left of the filter button, which is aligned to the right edge;
        // this needs the filter button's id to be set first.
        beautyBtnLayoutParam.addRule(RelativeLayout.LEFT_OF, filterButton.getId());
        beautyBtnLayoutParam.rightMargin = ScreenScaleUtils.scaleByWidth1080(64);
        bottomBar.addView(beautyButton, beautyBtnLayoutParam);

        /* 拍摄按钮 */
        shutterButton = new RecordShutterView(getContext(), ScreenScaleUtils.scaleByWidth1080(262), ScreenScaleUtils.scaleByWidth1920Ratio(262));
        shutterButton.setConfig(uiConfig);
        shutterButton.setId(R.id.iv_shutter);
        // The shutter is added to this FrameLayout rather than the bar, anchored bottom-centre at
        // bottomBaseMargin, so createPanelAnimator can move it on its own.
        FrameLayout.LayoutParams shutterParams = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(262), ScreenScaleUtils.scaleByWidth1920Ratio(262));
        shutterParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        shutterParams.bottomMargin = bottomBaseMargin;
        addView(shutterButton, shutterParams);

        //视频时间+红点
        videoTimeText = new TextView(getContext());
        // Timer text with a dot drawable on its left, hidden until setVideoTimeText receives
        // non-empty text.
        videoTimeText.setId(R.id.camera_video_time_txt);
        videoTimeText.setVisibility(GONE);
        videoTimeText.setGravity(Gravity.CENTER);
        videoTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        videoTimeText.setTextColor(Color.BLACK);
        videoTimeText.setMaxWidth(ScreenScaleUtils.scaleByWidth1080(262));
        // setCompoundDrawables draws nothing unless bounds are set, so they take the drawable's
        // minimum size.
        Drawable drawable = getResources().getDrawable(R.drawable.camera_video_record_point);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        videoTimeText.setCompoundDrawablePadding(ScreenScaleUtils.scaleByWidth720(10));
        videoTimeText.setCompoundDrawables(drawable, null, null, null);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, ScreenScaleUtils.scaleByWidth1920Ratio(80));
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        lp.rightMargin = ScreenScaleUtils.scaleByWidth1080(14);
        // The bottom margin equals the shutter's margin plus its size, which puts the timer just
        // above the shutter.
        lp.bottomMargin = bottomBaseMargin + shutterSize;
        addView(videoTimeText, lp);

        // Starts hidden with a false tag; updateRecordOp later sets its visibility, tag and
        // clickable state.
        recordOpLayout = new LinearLayout(getContext());
        recordOpLayout.setClickable(true);
        recordOpLayout.setId(View.generateViewId());
        recordOpLayout.setTag(false);
        recordOpLayout.setVisibility(View.GONE);
        recordOpLayout.setOrientation(LinearLayout.VERTICAL);
        recordOpLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        recordOpLayout.setOnTouchListener(touchListener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(262), ScreenScaleUtils.scaleByWidth1920Ratio(139));
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // The margin starts at 0, so this leaves only navBarOffset.
        params.bottomMargin += navBarOffset;
        addView(recordOpLayout, params);

        // Spaces weighted 1 above and 2 below put the label a third of the way down the free
        // height.
        Space space = new Space(getContext());
        LinearLayout.LayoutParams spaceLp = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(1), 0);
        spaceLp.weight = 1;
        recordOpLayout.addView(space, spaceLp);

        recordOpText = new MTextView(getContext());
        recordOpText.setId(R.id.camera_video_record_op);
        recordOpText.setGravity(Gravity.CENTER);
        recordOpText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        recordOpText.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams opTextParam = new LinearLayout.LayoutParams(-2, -2);
        recordOpLayout.addView(recordOpText, opTextParam);
        space = new Space(getContext());
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(1), 0);
        params1.weight = 2;
        recordOpLayout.addView(space, params1);

        // Full-screen white overlay at alpha 229 of 255, hidden until setRecordUiVisible(true).
        recordFullLayout = new LinearLayout(getContext());
        recordFullLayout.setId(R.id.ll_record_full);
        recordFullLayout.setBackgroundColor(ColorUtils.setAlphaComponent(Color.WHITE, 229));
        recordFullLayout.setOrientation(LinearLayout.VERTICAL);
        recordFullLayout.setVisibility(GONE);
        addView(recordFullLayout, new FrameLayout.LayoutParams(-1, -1));
    }

    @SuppressLint("ClickableViewAccessibility")
    public void buildVideoRecordUi() {

        // Adds to the overlay a delete row and a next row near the top, a weighted spacer, then a
        // bar with a delete button and a centred next button. It adds children on every call and
        // does nothing once the overlay has been removed.
        if (recordFullLayout != null) {

            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams cancelL = new LinearLayout.LayoutParams(-2, -2);
            cancelL.setMargins(0, ScreenScaleUtils.scaleByHeight1920(648), 0, 0);
            cancelL.gravity = Gravity.CENTER_HORIZONTAL;
            recordFullLayout.addView(linearLayout, cancelL);

            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);
            linearLayout.addView(layout, new LinearLayout.LayoutParams(-2, -2));

            ImageView cancelIv = new ImageView(getContext());
            cancelIv.setImageResource(R.drawable.ic_delete_video_min);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.setMargins(0, 0, ScreenScaleUtils.scaleByWidth1080(38), 0);
            layout.addView(cancelIv, params);

            TextView cancelTv = new TextView(getContext());
            cancelTv.setText(R.string.camera_record_delete);
            cancelTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            cancelTv.setTextColor(Color.BLACK);
            layout.addView(cancelTv, new LinearLayout.LayoutParams(-2, -2));

            LinearLayout mid = new LinearLayout(getContext());
            mid.setOrientation(LinearLayout.HORIZONTAL);
            mid.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams nextLayoutParams = new LinearLayout.LayoutParams(-2, -2);
            nextLayoutParams.setMargins(0, ScreenScaleUtils.scaleByHeight1920(8), 0, 0);
            linearLayout.addView(mid, nextLayoutParams);

            ImageView nextIv = new ImageView(getContext());
            nextIv.setImageResource(R.drawable.ic_video_next_big);
            params = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(80), ScreenScaleUtils.scaleByWidth1080(80));
            params.setMargins(0, 0, ScreenScaleUtils.scaleByWidth1080(38), 0);
            mid.addView(nextIv, params);

            TextView cancelTv2 = new TextView(getContext());
            cancelTv2.setText(R.string.camera_record_next);
            cancelTv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            cancelTv2.setTextColor(Color.BLACK);
            mid.addView(cancelTv2, new LinearLayout.LayoutParams(-2, -2));

            // Weight 1 with zero height makes the spacer take the remaining height, pushing the
            // button bar to the bottom less 158.
            Space mid2 = new Space(getContext());
            LinearLayout.LayoutParams midLayoutParam = new LinearLayout.LayoutParams(-1, 0);
            midLayoutParam.weight = 1;
            recordFullLayout.addView(mid2, midLayoutParam);

            RelativeLayout rl = new RelativeLayout(getContext());
            rl.setId(R.id.ll_video_op);
            LinearLayout.LayoutParams rlLayoutParam = new LinearLayout.LayoutParams(-1, -2);

            rlLayoutParam.setMargins(0, 0, 0, ScreenScaleUtils.scaleByHeight1920(158));
            recordFullLayout.addView(rl, rlLayoutParam);

            // Separate listener for the overlay's buttons: it tells them apart by id and calls
            // onDeleteClick or onNextClick without the gating in the shared listener.
            ScaleClickListener listener = new ScaleClickListener() {
                @Override
                public void onAnimationClick(View v) {
                    if (v.getId() == R.id.iv_delete_video) {
                        if (callback != null) callback.onDeleteClick();
                    } else if (v.getId() == R.id.iv_next_video) {
                        if (callback != null) callback.onNextClick();
                    }
                }
            };

            IconLabelView deleteBtn = new IconLabelView(getContext());
            deleteBtn.setId(R.id.iv_delete_video);
            deleteBtn.setImageResource(R.drawable.ic_delete_video_big);
            deleteBtn.setOnTouchListener(listener);
            deleteBtn.setTextColor(Color.parseColor("#333333"));
            deleteBtn.setText(getResources().getString(R.string.delete));
            RelativeLayout.LayoutParams deletebtnParam = new RelativeLayout.LayoutParams(-2, -2);
            deletebtnParam.addRule(RelativeLayout.CENTER_VERTICAL);
            deletebtnParam.setMargins(ScreenScaleUtils.scaleByWidth1080(232), 0, 0, 0);
            rl.addView(deleteBtn, deletebtnParam);

            ImageView iv_next = new ImageView(getContext());
            iv_next.setId(R.id.iv_next_video);
            iv_next.setImageResource(R.drawable.ic_video_next_big);
            iv_next.setOnTouchListener(listener);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(-2, -2);
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl.addView(iv_next, params1);
        }
    }

    /**
     * Sets the album button's visibility and type for the page, then refreshes its icon: a circle
     * thumbnail for page 1, an add-video icon in white or black for page 2.
     */
    private void updateBottomButtons(boolean visible, int currentBottomIndex) {
        if (albumButton != null) {
            // On pages 1 and 2 the button is hidden whenever grid lines are off. Example: page 2
            // with isGridLine false forces INVISIBLE; with grid lines on, the argument is kept.
            // Other pages keep the argument.
            visible = (currentBottomIndex == 2 ? !uiConfig.isGridLine()
                    : currentBottomIndex == 1 && !uiConfig.isGridLine()) ? false : visible;
            albumButton.setVisibility(visible ? VISIBLE : INVISIBLE);
            if (currentBottomIndex == 1) {
                albumButton.setType(1);
                try {
                    //圆形
                    RequestBuilder<Bitmap> request = Glide.with(MyApplication.getInstance()).asBitmap();
                    BaseRequestOptions<?> mRequestOptions = request.load(AlbumTool.getFirstImagePath(getContext()))
                            .placeholder(R.drawable.ic_album)
                            .error(R.drawable.ic_album);
                    CropCircleTransformation transformation = new CropCircleTransformation(MyApplication.getInstance());
                    transformation.setRadius(ShareData.getRealPixel_720P(56));
                    mRequestOptions = mRequestOptions.transform(transformation);
                    RequestBuilder<Bitmap> mBuilder = (RequestBuilder<Bitmap>) mRequestOptions;
                    mBuilder.into(albumButton.icon);
                } catch (Exception e) {
                }
            } else if (currentBottomIndex == 2) {
                albumButton.setType(2);
                if (albumButton.getType() == 2) {

                    // Same colour rule as updateBottomIconColors: black only when the mask is
                    // taller than the bar's bottom margin plus its height.
                    int bottomMask = getBottomMaskHeight();
                    int bottom = ((FrameLayout.LayoutParams) bottomBar.getLayoutParams()).bottomMargin;
                    boolean isWhite = true;
                    /*如果背景区域遮罩层高度大于0，而且出现的高度超过visibleHeight，则显示黑色按钮字体*/
                    if (bottomMask > 0 && bottomMask > (bottom + bottomBar.getHeight())) {
                        isWhite = false;
                    }

                    albumButton.setImageResource(isWhite ? R.drawable.ic_camera_bottom_add_video_white : R.drawable.ic_camera_bottom_add_video_black);
                }
            }
        }
    }

    /**
     * Shows or hides the record-action label and sets it up for type 1 (cancel, no icon) or type 2
     * (next step, right-hand arrow). The tag stores the show flag, and other types only change
     * visibility.
     */
    public void updateRecordOp(boolean show, int recordOpType) {
        if (recordOpLayout != null) {
            recordOpLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            recordOpLayout.setTag(show);
            // Reset to clickable first; only type 2 then turns it off for a while.
            recordOpLayout.setClickable(true);
            if (recordOpType == 1) {
                recordOpLayout.setClickable(true);
                recordOpText.setType(1);
                recordOpText.setText(getContext().getString(R.string.cancel));
                recordOpText.setCompoundDrawables(null, null, null, null);
                LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) recordOpText.getLayoutParams();
                l.leftMargin = 0;
                recordOpText.requestLayout();
            } else if (recordOpType == 2) {
                // not clickable for a short moment after switching to "next"
                recordOpLayout.setClickable(false);
                // Turns clicking back on after 800 ms; the null check covers the case where the
                // field was cleared meanwhile.
                recordOpLayout.postDelayed(() -> {
                    if (recordOpLayout != null) {
                        recordOpLayout.setClickable(true);
                    }
                }, 800L);
                recordOpText.setType(2);
                recordOpText.setText(getContext().getString(R.string.next_step));

                Drawable drawable = getResources().getDrawable(R.drawable.ic_record_next);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                // The arrow is tinted white when the label's bottom is at or below the mask
                // height, otherwise black.
                int colorType = recordOpText.getBottom() >= getBottomMaskHeight() ? Color.WHITE : Color.BLACK;
                drawable.setColorFilter(colorType, PorterDuff.Mode.SRC_IN);
                recordOpText.setCompoundDrawables(null, null, drawable, null);
                LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) recordOpText.getLayoutParams();
                // Shifts the text right by half the icon's width to offset the space the
                // right-hand icon takes.
                l.leftMargin = drawable.getMinimumWidth() / 2;
                recordOpText.requestLayout();
            }
        }
    }

    /**
     * Creates the segment progress view once, screen-wide and hidden, 406 above the bottom plus
     * navBarOffset; applyPageType page 2 calls this before showing it.
     */
    public void ensureVideoSettingPanel() {
        if (videoSettingPanel == null) {
            videoSettingPanel = new SegmentProgressView(getContext(), ShareData.m_screenRealWidth, ScreenScaleUtils.scaleByWidth1920Ratio(60));
            videoSettingPanel.setConfig(uiConfig);
            videoSettingPanel.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
            params.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(406) + navBarOffset;
            params.gravity = Gravity.BOTTOM;
            addView(videoSettingPanel, params);
        }
    }

    /**
     * Creates the video setting view once, hidden, with a false tag and the callback set, 502
     * above the bottom plus navBarOffset.
     */
    public void ensureVideoSettingView() {
        if (videoSettingView == null) {
            videoSettingView = new VideoSettingView(getContext());
            videoSettingView.setConfig(uiConfig);
            videoSettingView.setCameraVideoSettingUICallback(callback);
            videoSettingView.setTag(false);
            videoSettingView.setVisibility(GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(502) + navBarOffset;
            params.gravity = Gravity.BOTTOM;
            addView(videoSettingView, params);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void ensureMusicTip() {
        // The music tip button starts with the "on" icon and no tag, which readBooleanTag treats
        // as on.
        if (musicTipImage == null) {
            musicTipImage = new MImageView(getContext());
            musicTipImage.setId(View.generateViewId());
            musicTipImage.setVisibility(View.GONE);
            musicTipImage.setImageResource(R.drawable.ic_show_music_tip_on);
            musicTipImage.setOnTouchListener(touchListener);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(120), ScreenScaleUtils.scaleByWidth1080(120));
            params.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(474);
            params.leftMargin = ScreenScaleUtils.scaleByWidth1080(30);
            params.gravity = Gravity.LEFT | Gravity.BOTTOM;
            addView(musicTipImage, params);
        }

        // The script bubble is created only while showMusicScriptTip is set, so musicScriptTip can
        // stay null; setMusicTipVisible checks the same flag first.
        if (showMusicScriptTip && musicScriptTip == null) {
            musicScriptTip = new MTextView(getContext());
            musicScriptTip.setId(View.generateViewId());
            musicScriptTip.setVisibility(GONE);
            musicScriptTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            musicScriptTip.setTextColor(Color.WHITE);
            musicScriptTip.setText(getContext().getString(R.string.camera_hide_music_script));
            musicScriptTip.setBackgroundResource(R.drawable.ic_music_script_tips_bubble);
            musicScriptTip.setGravity(Gravity.CENTER_HORIZONTAL);
            musicScriptTip.setPadding(0, ScreenScaleUtils.scaleByWidth1920Ratio(28), 0, 0);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(399), ScreenScaleUtils.scaleByWidth1920Ratio(186));
            params.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(612);
            params.leftMargin = ScreenScaleUtils.scaleByWidth1080(42);
            params.gravity = Gravity.LEFT | Gravity.BOTTOM;
            addView(musicScriptTip, params);
        }
    }

    /**
     * One ImageView is shared by the line tip and the music tip; its Integer tag says which one
     * was last set up.
     */
    public void ensureTipImage() {
        if (tipImage == null) {
            tipImage = new ImageView(getContext());
            tipImage.setId(View.generateViewId());
            tipImage.setVisibility(GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
            addView(tipImage, params);
        }
    }

    /**
     * Requests the music tip (showMusicTip) after layout. It waits for the line button's own queue
     * when no tip is set up yet or the line tip is, and otherwise only when the button has not
     * been measured.
     */
    public void setLineButtonVisible(boolean show) {
        int tag = getIntTag(tipImage);
        boolean waitForLayout;
        // getIntTag gives -1 both when tipImage is null and when it has no Integer tag, so the
        // first call always waits for the line button.
        if (tag != -1 && tag != 100) {
            waitForLayout = lineButton != null && lineButton.getWidth() == 0 && lineButton.getHeight() == 0;
        } else {
            waitForLayout = true;
        }
        postTabPanelVisibility(show, waitForLayout);
    }

    /**
     * Requests the line tip (showLineTip), with the same wait rule keyed on tag 101; nothing
     * happens while buttonsAnimating is set.
     */
    public void setMusicButtonVisible(boolean show) {
        if (buttonsAnimating) {
            return;
        }
        int tag = getIntTag(tipImage);
        boolean waitForLayout;
        if (tag != -1 && tag != 101) {
            waitForLayout = lineButton != null && lineButton.getWidth() == 0 && lineButton.getHeight() == 0;
        } else {
            waitForLayout = true;
        }

        if (waitForLayout) {
            if (lineButton != null) {
                lineButton.post(new Runnable() {
                    @Override
                    public void run() {
                        showLineTip(show);
                    }
                });
            }
        } else {
            post(() -> showLineTip(show));
        }
    }

    /**
     * Posts showMusicTip either to the line button's queue, where it runs after that button is
     * attached and laid out, or to this view's queue.
     */
    public void postTabPanelVisibility(boolean show, boolean waitForLayout) {
        if (waitForLayout) {
            if (lineButton != null) {
                lineButton.post(new Runnable() {
                    @Override
                    public void run() {
                        showMusicTip(show);
                    }
                });
            }
        } else {
            post(() -> showMusicTip(show));
        }
    }

    public void showNewFilterTip(boolean show) {
        postFilterVisibility(show, false);
    }

    /**
     * Posts to the filter button when it is still 0×0 so its screen position is known when the tip
     * is placed; otherwise posts to this view with no delay.
     */
    public void postFilterVisibility(boolean show, boolean force) {
        if (filterButton != null && filterButton.getWidth() == 0 && filterButton.getHeight() == 0) {
            if (filterButton != null) {
                filterButton.post(() -> setNewFilterTipVisible(show));
            }
        } else {
            postDelayed(() -> setNewFilterTipVisible(show), 0L);
        }
    }

    /**
     * The music tip also needs tab type 2 and no recorded videos.
     */
    public boolean canShowNewLine() {
        return supportNewLine && isBottomEnabled() && tabType == 2 && bottomBar.getVisibility() == VISIBLE
                && !isNavRotated();
    }

    /**
     * The filter tip needs its switch, no recorded videos, a visible bar and no rotation.
     */
    private boolean canShowNewFilter() {
        return supportShowNewFilter && isBottomEnabled() && bottomBar.getVisibility() == VISIBLE && !isNavRotated();
    }

    /**
     * Releases the panel before removing it, and sets the field to null so ensureTabPanel builds a
     * fresh one.
     */
    public void removeTabPanel() {
        if (tabPanel != null) {
            tabPanel.release();
            removeView(tabPanel);
            tabPanel = null;
        }
    }

    /**
     * false hides the bar and tabs and stores the current shutter bitmap in baseBitmap before
     * drawing a save bitmap; true shows them and puts the stored bitmap back. The calls must
     * alternate: a second false would store the save bitmap itself.
     */
    public void setRecordingMode(boolean isRecord) {
        if (isRecord) {
            setBottomPanelsVisible(true);
            setTabLayoutVisible(true);
            Bitmap baseBitmap = shutterButton.baseBitmap;
            if (baseBitmap != null) {
                shutterButton.shutterBitmap = baseBitmap;
                shutterButton.invalidate();
            }
        } else {
            setBottomPanelsVisible(false);
            setTabLayoutVisible(false);
            // The replacement is stretched to 228 × 228 in the same scales as the other sizes.
            shutterButton.baseBitmap = shutterButton.shutterBitmap;
            shutterButton.shutterBitmap = MakeBmp.CreateTensileBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_preview_only_save),
                    ScreenScaleUtils.scaleByWidth1080(228), ScreenScaleUtils.scaleByWidth1920Ratio(228),
                    0, Bitmap.Config.ARGB_8888);
            shutterButton.invalidate();
        }
    }

    /**
     * Immediate visibility change, without a fade; the bar's override updates the tips as well.
     */
    public void setBottomPanelsVisible(boolean visible) {
        setBottomBarVisible(visible, false);
    }

    /**
     * Acts only when the callback's anchor view is a SlidingTabLayout; any other view is left
     * alone.
     */
    public void setTabLayoutVisible(boolean visible) {
        if (callback != null) {
            View opView = callback.getAnchorView();
            if (opView instanceof SlidingTabLayout) {
                opView.setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Same anchor check; onEnter and onExit use this to lock the tab strip during panel
     * animations.
     */
    public void setTabsClickable(boolean enable) {
        if (callback != null) {
            View opView = callback.getAnchorView();
            if (opView instanceof SlidingTabLayout) {
                ((SlidingTabLayout) opView).setClickTab(enable);
            }
        }
    }

    /**
     * Disabling the album button also dims it to 30 % opacity.
     */
    public void setBtnAlbumClickable(boolean clickable) {
        if (albumButton != null) {
            albumButton.setEnabled(clickable);
            albumButton.setClickable(clickable);
            albumButton.setAlpha(clickable ? 1.0f : 0.3f);
        }
    }

    /**
     * Makes the tab panel visible and slides it up from tabPanelHeight to 0 over 200 ms, while
     * animateBottomPanels fades the bar and shrinks the shutter in the same time.
     */
    public void showTabPanel() {
        if (tabPanel != null) {
            // Ignored while any panel animation holds topBarVisible or this panel is already
            // animating.
            if (topBarVisible || tabPanelAnimating) {
                return;
            }
            tabPanel.setVisibility(VISIBLE);
            ObjectAnimator animator = AnimatorUtils.createTranslationYAnimator(tabPanel, new float[]{tabPanelHeight, 0.0f});
            if (animator != null) {
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The listener both locks the controller and marks this panel as animating
                        // for the animation's length.
                        onEnter();
                        tabPanelAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        onExit();
                        tabPanelAnimating = false;
                    }
                });
                animator.setDuration(200L);
                animator.start();
                // Uses the midPanelHeight distance in createPanelAnimator.
                animateBottomPanels(false, false);
            }
        }
    }

    /**
     * No callback counts as enabled; with a callback, only a video count of 0 does.
     */
    private boolean isBottomEnabled() {
        return callback == null || callback.getVideoCount() == 0;
    }

    /** Closes the open bottom panel (beauty or filter). */
    public void closePopup() {
        hideTabPanel();
        hideFilterPanel();
    }

    public boolean hideTabPanel() {
        return hideTabPanelAnimated(null);
    }

    /**
     * Slides the tab panel down and sets it to GONE at the end. Returns true only when the
     * animation starts; false when locked, absent, hidden or already animating.
     */
    public boolean hideTabPanelAnimated(AnimatorListenerAdapter adapter) {
        if (topBarVisible) {
            return false;
        }
        if (tabPanel == null || tabPanel.getVisibility() != VISIBLE) {
            return false;
        }
        if (tabPanelAnimating) {
            return false;
        }
        ObjectAnimator animator = AnimatorUtils.createTranslationYAnimator(tabPanel, new float[]{0.0f, tabPanelHeight});
        if (animator != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    onEnter();
                    tabPanelAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    onExit();
                    tabPanelAnimating = false;
                    if (tabPanel != null) {
                        tabPanel.setVisibility(GONE);
                    }
                }
            });
            animator.setDuration(200L);
            animator.start();
            // Without a caller's listener the default empty listeners are used; with one, that
            // listener is attached to the bottom-bar and shutter animation.
            if (adapter == null) {
                animateBottomPanels(true, false);
            } else {
                playPanelAnimation(true, false, adapter);
            }
            return true;
        }
        return false;
    }

    /**
     * Creates the filter panel once, hidden, full width and filterPanelHeight tall; its recycler
     * config is locked when there is no bottom mask.
     */
    public void ensureFilterPanel(@NonNull AppUserMode userMode) {
        if (filterPanel == null) {
            filterPanel = new FilterPanelView(getContext(), userMode);

            AbsConfig config = filterPanel.adapter.m_config;
            // Only a RecyclerConfig can be locked; other config types are left as they are.
            if (config instanceof RecyclerConfig) {
                ((RecyclerConfig) config).setLocked(getBottomMaskHeight() == 0);
            }
            filterPanel.setVisibility(View.GONE);
            filterPanel.setCameraUICallback(callback);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, filterPanelHeight);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            addView(filterPanel, params);
        }
    }

    /**
     * Clears the panel's state before removing it; the null field lets ensureFilterPanel build a
     * new one.
     */
    public void removeFilterPanel() {
        if (filterPanel != null) {
            filterPanel.clearState();
            removeView(filterPanel);
            filterPanel = null;
        }
    }

    /**
     * Same flow as showTabPanel for the filter panel, sliding from filterPanelHeight to 0.
     */
    public void showFilterPanel() {
        if (filterPanel != null) {
            if (topBarVisible) {
                return;
            }
            if (filterPanelAnimating) {
                return;
            }
            filterPanel.setVisibility(VISIBLE);

            ObjectAnimator animator = AnimatorUtils.createTranslationYAnimator(filterPanel, new float[]{filterPanelHeight, 0.0f});
            if (animator != null) {
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        onEnter();
                        filterPanelAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        onExit();
                        filterPanelAnimating = false;
                    }
                });
                animator.setDuration(200L);
                animator.start();
                // The filter panel passes true, so createPanelAnimator uses the bottomBaseHeight
                // distance.
                animateBottomPanels(false, true);
            }
        }
    }

    public boolean hideFilterPanel() {
        return hideFilterPanelAnimated(null);
    }

    /**
     * Mirror of hideTabPanelAnimated; at the end it also hides the panel's slider.
     */
    public boolean hideFilterPanelAnimated(AnimatorListenerAdapter adapter) {
        if (topBarVisible) {
            return false;
        }
        if (filterPanel == null) {
            return false;
        }
        if (filterPanel.getVisibility() != VISIBLE) return false;
        if (filterPanelAnimating) return false;

        ObjectAnimator animator = AnimatorUtils.createTranslationYAnimator(filterPanel, new float[]{0.0f, filterPanelHeight});
        if (animator != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    onEnter();
                    filterPanelAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    onExit();
                    filterPanelAnimating = false;
                    // filterPanel is used without a null check here; removeFilterPanel during the
                    // 200 ms would leave it null.
                    filterPanel.setVisibility(GONE);
                    filterPanel.setSliderShown(false);
                }
            });
            animator.setDuration(200L);
            animator.start();
            if (adapter == null) {
                animateBottomPanels(true, true);
            } else {
                playPanelAnimation(true, true, adapter);
            }
            return true;
        }
        return false;
    }

    /**
     * Runs playPanelAnimation with listeners that do nothing; show true brings the bar and shutter
     * back, false fades and shrinks them.
     */
    private void animateBottomPanels(boolean show, boolean isVideo) {
        if (show) {
            playPanelAnimation(true, isVideo, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
        } else {
            playPanelAnimation(false, isVideo, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
        }
    }

    /**
     * Without fade the visibility is set at once; with fade, alpha runs over 200 ms.
     */
    public void setBottomBarVisible(boolean visible, boolean fade) {
        if (!fade) {
            if (bottomBar != null)
                bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            ObjectAnimator alphaAni = AnimatorUtils.createAlphaAnimator(bottomBar, visible ? new float[]{0.0f, 1.0f} : new float[]{1.0f, 0.0f});
            if (alphaAni != null) {
                alphaAni.setDuration(200L);
                alphaAni.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The bar becomes visible at the start of a fade-in and GONE only at the
                        // end of a fade-out, so the fade can be seen both ways.
                        if (visible && bottomBar != null) {
                            bottomBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!visible && bottomBar != null) {
                            bottomBar.setVisibility(View.GONE);
                        }
                    }
                });
                alphaAni.start();
            }
        }
    }

    public void setCameraBottomUICallback(CameraUiListener callback) {
        this.callback = callback;
    }

    /**
     * Passes the config to the shutter and the video setting views. A config that is not a face
     * frame turns off all six tip switches, with nothing here to turn them back on.
     */
    @Override
    public void setUIConfig(CameraSettings config) {
        super.setUIConfig(config);
        shutterButton.setConfig(config);
        if (!config.isFaceFrame()) {
            supportHotLine = false;
            supportNewFilter = false;
            supportNewMusic = false;
            supportNewMusicFlag = false;
            supportShowNewFilter = false;
            supportNewLine = false;
        }
        if (videoSettingPanel != null) {
            videoSettingPanel.setConfig(config);
        }
        if (videoSettingView != null) {
            videoSettingView.setConfig(config);
        }
    }

    /**
     * Disabling dims the bar and shutter to 30 % and makes them non-clickable; the buttons inside
     * keep their own listeners.
     */
    @Override
    public void setButtonsClickable(boolean clickable) {
        super.setButtonsClickable(clickable);
        boolean disabled = !clickable;
        if (disabled) {
            bottomBar.setClickable(false);
            bottomBar.setAlpha(0.3f);
            shutterButton.setClickable(false);
            shutterButton.setAlpha(0.3f);
        } else {
            bottomBar.setClickable(true);
            bottomBar.setAlpha(1.0f);
            shutterButton.setClickable(true);
            shutterButton.setAlpha(1.0f);
        }
    }

    /**
     * Rotates each button's icon; once the rotation has settled on its target, a tip whose
     * visibility no longer matches the rotation is recomputed.
     */
    @Override
    public void setRotationDegrees(int rotation, int targetRotation) {
        super.setRotationDegrees(rotation, targetRotation);
        if (videoSettingView != null) {
            videoSettingView.setRotate(rotation);
        }
        if (albumButton != null) {
            albumButton.setRotate(rotation);
        }
        if (lineButton != null) {
            lineButton.setRotate(rotation);
            // Tag 100 means the line tip is set up and is redone through setMusicButtonVisible;
            // tag 101 means the music tip, redone through setLineButtonVisible.
            if (tipImage != null && rotation == targetRotation) {
                int visibility = isNavRotated() ? GONE : VISIBLE;
                if (tipImage.getVisibility() != visibility) {
                    int tag = getIntTag(tipImage);
                    if (tag == 100) {
                        setMusicButtonVisible(supportHotLine && !isNavRotated());
                    } else if (tag == 101) {
                        setLineButtonVisible(supportNewMusic && !isNavRotated());
                    }
                }
            }
        }
        if (beautyButton != null) {
            beautyButton.setRotate(rotation);
        }
        if (filterButton != null) {
            filterButton.setRotate(rotation);
            // Hidden when rotated, visible when upright: only a mismatch triggers
            // showNewFilterTip.
            if (newFilterTip != null && rotation == targetRotation) {
                int visibility = isNavRotated() ? GONE : VISIBLE;
                if (newFilterTip.getVisibility() != visibility) {
                    showNewFilterTip(supportNewFilter && !isNavRotated());
                }
            }
        }
    }

    @Override
    public void setAppUserMode(@NonNull AppUserMode mode) {
        super.setAppUserMode(mode);
    }

    /**
     * Sets the blur and dark choices before setData, so the panel already has them while loading
     * the items.
     */
    public void setFilterData(ArrayList<FilterAdapter.ItemInfo> items, boolean selectBlur, boolean selectDark) {
        if (filterPanel != null) {
            filterPanel.selectBlur = selectBlur;
            filterPanel.selectDark = selectDark;
            filterPanel.setData(items);
        }
    }

    /**
     * The timer is shown for non-empty text and hidden for empty or null text, changing visibility
     * only when needed.
     */
    public void setVideoTimeText(String str) {
        if (videoTimeText != null) {
            videoTimeText.setText(str);
            boolean empty = TextUtils.isEmpty(str);
            boolean visibility = videoTimeText.getVisibility() == VISIBLE;
            if (!empty && !visibility) {
                videoTimeText.setVisibility(VISIBLE);
            } else if (empty && visibility) {
                videoTimeText.setVisibility(GONE);
            }
        }
    }

    /**
     * On tab type 2 the timer is placed again above the shutter with the red-dot drawable; on tab
     * type 1 it is hidden. Other tab types leave it unchanged.
     */
    public void updateVideoTimeText(int currentBottomIndex) {
        if (videoTimeText != null) {
            if (tabType == 2) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoTimeText.getLayoutParams();
                lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                lp.rightMargin = ScreenScaleUtils.scaleByWidth1080(14);
                lp.bottomMargin = bottomBaseMargin + shutterSize;
                Drawable drawable = getResources().getDrawable(R.drawable.ic_record_red_point);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                videoTimeText.setCompoundDrawablePadding(ScreenScaleUtils.scaleByWidth720(10));
                videoTimeText.setCompoundDrawables(drawable, null, null, null);
                videoTimeText.requestLayout();
            } else if (tabType == 1) {
                videoTimeText.setVisibility(GONE);
            }
        }
    }

    /** An Integer tag, or -1 when the view has none. */
    private static int getIntTag(View view) {
        return view != null && view.getTag() instanceof Integer ? (Integer) view.getTag() : -1;
    }

    /**
     * Returns the view's Boolean tag, or the default when the view is null or its tag is not a
     * Boolean.
     */
    private boolean readBooleanTag(View view, boolean defaultValue) {
        if (view != null) {
            Object tag = view.getTag();
            if (tag != null && tag instanceof Boolean) {
                defaultValue = (boolean) tag;
            }
        }
        return defaultValue;
    }

    /**
     * Any rotation other than 0 or 360, such as 90 or 270, counts as rotated and hides the tips.
     */
    private boolean isNavRotated() {
        return rotation != 0 && rotation != 360;
    }

    /**
     * Closes the script bubble, detaches the observer and frees panel resources, but leaves both
     * panels attached; onShow resumes the tab panel.
     */
    public void onPause() {
        dismissMusicScriptTip();
        detachObserver();
        if (tabPanel != null) {
            tabPanel.release();
        }
        if (filterPanel != null) {
            filterPanel.clearState();
        }
    }

    public void pauseTabPanel() {
        if (tabPanel != null) {
            tabPanel.pauseChildren();
        }
    }

    /**
     * Each dismiss method clears its flag, hides its tip, writes the tag and saves TagMgr. It
     * returns false when the flag is already off or the tip view was never created.
     */
    public boolean dismissHotLineTip() {
        if (supportHotLine && tipImage != null) {
            supportHotLine = false;
            tipImage.setVisibility(View.GONE);
            TagMgr.SetTag(getContext(), "camera_has_hot_line");
            TagMgr.getInstance().Save(getContext());
            return true;
        }
        return false;
    }

    public boolean dismissNewFilterTip() {
        if (supportNewFilter && newFilterTip != null) {
            supportNewFilter = false;
            newFilterTip.setVisibility(View.GONE);
            // This tag is reset, while the hot-line and music tags are set.
            TagMgr.ResetTag(getContext(), "camera_has_new_filter");
            TagMgr.getInstance().Save(getContext());
            return true;
        }
        return false;
    }

    public boolean dismissNewMusicTip() {
        if (supportNewMusic && tipImage != null) {
            supportNewMusic = false;
            tipImage.setVisibility(View.GONE);
            TagMgr.SetTag(getContext(), "camera_has_new_music");
            TagMgr.getInstance().Save(getContext());
            return true;
        }
        return false;
    }

    /**
     * Works only while the bubble is on screen; it clears showMusicScriptTip, so
     * setMusicTipVisible stops showing the bubble.
     */
    public boolean dismissMusicScriptTip() {
        if (musicScriptTip != null && musicScriptTip.getVisibility() == VISIBLE && showMusicScriptTip) {
            showMusicScriptTip = false;
            TagMgr.SetTag(getContext(), "camera_music_script_tips");
            musicScriptTip.setVisibility(GONE);
            return true;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void clearPending() {
    }

    public void setRecordOpVisible(boolean show) {
        if (recordOpLayout != null) {
            recordOpLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The order of the flag and the calls matters. With cancelPending true the two calls run first
     * and buttonsAnimating is then set, blocking later calls. With false the flag is cleared
     * first, so the calls go through.
     */
    public void playPanelsAnimated(boolean visible, boolean animVisible, boolean cancelPending) {
        if (cancelPending) {
            setMusicButtonVisible(visible);
            setNewFilterTipVisible(animVisible);
            buttonsAnimating = true;
        } else {
            buttonsAnimating = false;
            setMusicButtonVisible(visible);
            setNewFilterTipVisible(animVisible);
        }
    }

    public void setShutterMaskHeight(int height) {
        if (shutterButton != null) {
            shutterButton.setBottomMaskH(height);
        }
    }

    public void setVideoSection(int section) {
        if (videoSettingPanel != null) {
            videoSettingPanel.setSection(section);
        }
    }

    public void setShutterType(int type) {
        if (shutterButton != null) {
            shutterButton.setType(type);
        }
    }

    public void setPanelTypeVisible(boolean show, int pageType) {
        if (pageType == 1) {
            updateLineButtonIcons(show, 3);
        } else if (pageType == 2) {
            updateLineButtonIcons(show, 4);
        }
    }

    /**
     * Runs after the line button's layout: sets visibility and type (3, 4 or 5) and chooses white
     * when the space below the bar is larger than the mask height.
     */
    public void updateLineButtonIcons(boolean show, int type) {
        lineButton.post(() -> {
            // Measured in screen pixels: screen height minus the bar's bottom edge, compared with
            // the mask height.
            boolean isWhite = ShareData.m_screenRealHeight - bottomBar.getBottom() > getBottomMaskHeight();
            if (lineButton != null) {
                lineButton.setVisibility(show ? VISIBLE : INVISIBLE);
                if (type == 3) {
                    lineButton.setType(3);
                    lineButton.setImageResource(isWhite ? R.drawable.ic_camera_bottom_line_white : R.drawable.ic_camera_bottom_line_black);
                } else if (type == 4) {
                    lineButton.setType(4);
                    lineButton.setImageResource(isWhite ? R.drawable.ic_camera_bottom_add_music_white : R.drawable.ic_camera_bottom_add_music_black);
                } else if (type == 5) {
                    lineButton.setType(5);
                    lineButton.setImageResource(isWhite ? R.drawable.ic_camera_bottom_video_delect_big_white : R.drawable.ic_camera_bottom_video_delect_big_black);
                }
            }
        });
    }

    public void setVideoSettingViewVisible(boolean show) {
        if (videoSettingView != null) {
            videoSettingView.setTag(show);
            videoSettingView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setMusicTipIcon(boolean tipOn) {
        if (musicTipImage != null) {
            musicTipImage.setTag(tipOn);
            musicTipImage.setImageResource(tipOn ? R.drawable.ic_show_music_tip_on : R.drawable.ic_show_music_tip_off);
        }
    }

    /**
     * When off, the icon depends on previewType: 2 gets the 1:1 icon, anything else the 3:4 icon.
     */
    public void setLineShowIcon(boolean show) {
        if (lineShowImage != null) {
            lineShowImage.setTag(show);
            lineShowImage.setImageResource(show ? R.drawable.ic_line_show_sel : previewType == 2 ? R.drawable.ic_line_show_nor_1_1 : R.drawable.ic_line_show_nor_3_4);
        }
    }

    /**
     * A preview type change recolours the icons, relocks the filter list and re-themes the tab
     * panel at once.
     */
    @Override
    public void setPreviewType(int previewType) {
        super.setPreviewType(previewType);
        updateBottomIconColors();
        refreshFilterPanelMask();
        updateTabPanelLayout();
    }

    /**
     * The work is posted so bottomBar.getBottom() is measured when it is read.
     */
    @Override
    public void setFrameType(int type) {
        super.setFrameType(type);
        post(() -> {
            int bottomMaskHeight = getBottomMaskHeight();
            boolean highlighted;
            // Frame types 1 and 3 highlight when the space below the bar exceeds the mask height,
            // type 2 when the line-show tag is off, type 6 when there is no mask; other types do
            // not.
            if (type == 1 || type == 3) {
                highlighted = ShareData.m_screenRealHeight - bottomBar.getBottom() > bottomMaskHeight;
            } else if (type == 2) {
                highlighted = !readBooleanTag(lineShowImage, false);
            } else if (type == 6) {
                highlighted = bottomMaskHeight == 0;
            } else {
                highlighted = false;
            }
            updateBottomIconColors();
            refreshFilterPanelMask();
            updateTabPanelLayout();
            setShutterMaskHeight(bottomMaskHeight);
            setVideoSettingShown(highlighted);
            setVideoSettingEnabled(highlighted);
        });
    }

    /**
     * Relocks the filter list when the mask changes and redraws every item, because the lock
     * depends on the mask height being 0.
     */
    private void refreshFilterPanelMask() {
        if (filterPanel != null
                && filterPanel.adapter != null) {

            AbsConfig config = filterPanel.adapter.m_config;
            if (config instanceof RecyclerConfig) {
                ((RecyclerConfig) config).setLocked(getBottomMaskHeight() == 0);
                filterPanel.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows or hides the video setting panel inside its view; restore is passed through unchanged.
     */
    public void setVideoSettingState(boolean show, boolean restore) {
        if (videoSettingView != null) {
            videoSettingView.setPanelShown(show, restore);
        }
    }

    public void setVideoProgress(int progress, long time, int section) {
        if (videoSettingView != null) {
            videoSettingView.restoreSettings(progress, time, section);
        }
    }

    /**
     * Same call with restore always true.
     */
    public void setVideoSettingTrack(boolean isSlide) {
        if (videoSettingView != null) {
            videoSettingView.setPanelShown(isSlide, true);
        }
    }

    /**
     * Fades the line-show icon in or out only on an actual change.
     */
    public void setNewLineIconVisible(boolean visible) {
        clearPending();
        if (lineShowImage != null) {
            if (visible) {
                if (lineShowImage.getVisibility() != VISIBLE) {
                    lineShowImage.setVisibility(VISIBLE);
                    AnimationUtils2.fadeView(lineShowImage, 200L, 0L, 0.0f, 1.0f, false, null);
                }
            } else {
                if (lineShowImage.getVisibility() == VISIBLE) {
                    lineShowImage.setVisibility(GONE);
                    AnimationUtils2.fadeView(lineShowImage, 200L, 0L, 1.0f, 0.0f, false, null);
                }
            }
        }
    }

    /**
     * Reapplies the page for the current tab and pushes the config's values into the timer and
     * video settings; it does nothing before a config is set.
     */
    public void refreshFromUiConfig() {
        CameraSettings settings = uiConfig;
        if (settings == null) return;

        updateVideoTimeText(settings.getBurstCount());
        applyPageType(tabType);
        setVideoProgress(uiConfig.getRatioMode(), (long) uiConfig.getMaxDuration(), uiConfig.getBurstCount());
        setVideoSection(uiConfig.getBurstCount());
    }

    /**
     * Resumes the tab panel's children, clears any leftover animation lock, allows clicks again
     * and shows the album button for the current tab.
     */
    public void onShow() {
        if (tabPanel != null) {
            tabPanel.resumeChildren();
        }

        onExit();
        setBtnIsClick(true);
        animateShutterIn();
    }

    /**
     * Runs together, over 200 ms, a fade of the bar, the shutter's slide and a 0.66 ↔ 1.0 scale.
     * On tab type 2 it also fades any existing video setting views and the record-action layout.
     */
    private void playPanelAnimation(boolean show, boolean isVideo, AnimatorListenerAdapter adapter) {
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200L);
        set.addListener(adapter);
        ArrayList<Animator> list = new ArrayList<>();
        if (show) {
            list.add(AnimatorUtils.createAlphaAnimator(bottomBar, new float[]{0.0f, 1.0f}));
            list.add(createPanelAnimator(true, isVideo));
            // The 0.66 scale matches the factor used for slideDistance and the 0.34 shrink in
            // createPanelAnimator.
            list.add(ObjectAnimator.ofFloat(shutterButton, "scaleX", new float[]{0.66f, 1.0f}));
            list.add(ObjectAnimator.ofFloat(shutterButton, "scaleY", new float[]{0.66f, 1.0f}));
            if (tabType == 2) {
                if (videoSettingView != null) {
                    list.add(AnimatorUtils.createAlphaAnimator(videoSettingView, new float[]{0.0f, 1.0f}));
                }
                if (videoSettingPanel != null) {
                    list.add(AnimatorUtils.createAlphaAnimator(videoSettingPanel, new float[]{0.0f, 1.0f}));
                }
                if (recordOpLayout != null) {
                    list.add(AnimatorUtils.createAlphaAnimator(recordOpLayout, new float[]{0.0f, 1.0f}));
                }
            }
        } else {
            list.add(AnimatorUtils.createAlphaAnimator(bottomBar, new float[]{1.0f, 0.0f}));
            list.add(createPanelAnimator(false, isVideo));
            list.add(ObjectAnimator.ofFloat(shutterButton, "scaleX", new float[]{1.0f, 0.66f}));
            list.add(ObjectAnimator.ofFloat(shutterButton, "scaleY", new float[]{1.0f, 0.66f}));
            if (tabType == 2) {
                if (videoSettingView != null) {
                    list.add(AnimatorUtils.createAlphaAnimator(videoSettingView, new float[]{1.0f, 0.0f}));
                }
                if (videoSettingPanel != null) {
                    list.add(AnimatorUtils.createAlphaAnimator(videoSettingPanel, new float[]{1.0f, 0.0f}));
                }
                if (recordOpLayout != null) {
                    list.add(AnimatorUtils.createAlphaAnimator(recordOpLayout, new float[]{1.0f, 0.0f}));
                }
            }
        }
        set.playTogether(list);
        set.start();
    }

    /**
     * Sets the bottom UI for a record state; states other than 0, 7, 3 and 8 change nothing.
     */
    public void onRecordState(int cameraMode, int videoRecordType, int recordState) {
        switch (recordState) {
            // States 0 and 7: progress bar shown, settings and tabs hidden, line button turned
            // into delete (type 5), bar shown, and the label switched to "next".
            case 0:
            case 7:
                setVideoSettingPanelVisible(true);
                setVideoSettingViewVisible(false);
                setTabLayoutVisible(false);
                updateLineButtonIcons(true, 5);
                setBottomPanelsVisible(true);
                if (videoRecordType == 1) {
                    updateRecordOp(true, 2);
                } else {
                    updateRecordOp(true, 2);
                }
                break;
            // State 3 hides the bar, tabs and video settings. Record type 1 hides the label; any
            // other record type shows it as cancel.
            case 3:
                setVideoSettingPanelVisible(false);
                setVideoSettingViewVisible(false);
                setTabLayoutVisible(false);
                setBottomPanelsVisible(false);
                if (videoRecordType == 1) {
                    updateRecordOp(false, 1);
                } else {
                    updateRecordOp(true, 1);
                }
                break;
            // State 8 brings back the progress bar, settings, tabs and the music line button (type
            // 4) and hides the label.
            case 8:
                setVideoSettingPanelVisible(true);
                setVideoSettingViewVisible(true);
                setTabLayoutVisible(true);
                updateLineButtonIcons(true, 4);
                setBottomPanelsVisible(true);
                updateRecordOp(false, 1);
                break;
        }
    }

    public void setVideoSettingPanelVisible(boolean visible) {
        if (videoSettingPanel != null) {
            videoSettingPanel.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * While topBarVisible is set, during a panel animation, every touch is taken by this view so
     * its children get none.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return topBarVisible || super.onInterceptTouchEvent(ev);
    }

    /**
     * Swallows the same touches that were intercepted above while the lock is on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return topBarVisible || super.onTouchEvent(event);
    }
}
