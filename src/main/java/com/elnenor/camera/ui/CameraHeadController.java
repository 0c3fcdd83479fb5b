/*
 * Builds a camera screen's top control row and the pop-up panels that drop beneath it, all created
 * in code, and keeps their icons in step with the current photo and video settings. The
 * constructor computes the padding rects, builds every view, hides the patch button, and then
 * repaints the flash, timer and touch icons from the fields. One shared ScaleClickListener
 * receives taps on the icon and text buttons. It dispatches on view id, updates the local state
 * (flashMode, takenTimerSeconds, touchTakePhoto, videoFlashMode) and forwards each choice to the
 * inherited callback. Row visibility inside the main panel goes through small setters gated by
 * fastTakeAllowed and userModeAllowed. Two animating flags keep hide requests from overlapping a
 * running fade.
 */
package com.elnenor.camera.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.camera21lite.R;
import com.elnenor.framework.MyApplication;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.CustomView.SwitchButton;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.AnimationUtils2;
import com.elnenor.utils.ImageUtils2;
import com.elnenor.utils.LogUtils;
import com.elnenor.utils.ScaleClickListener;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.ShapeDrawables;
import com.elnenor.utils.ToastUtil;

import app.camera.CameraControl;
import app.camera.ScreenRatio;
import app.theme.ThemeColors;

/**
 * 拍照模式顶部控制区控制器
 */
public class CameraHeadController extends AbsCameraControllerUI<CameraControl> {
    /**
     * Both top-row buttons are MImageView so they carry an int type. The click listener reads
     * cameraSizeButton's type (6 or 7) to pick its action. basicSettingButton's type is set to 8
     * or 9 per tab, but its tap branch chooses by tabType instead.
     */
    protected MImageView basicSettingButton;
    protected MImageView cameraSizeButton;

    /**
     * Each successful tap on this button spins it 180 degrees.
     */
    private ImageView switchCameraButton;
    /**
     * Hidden at construction through hideAllLayouts; setButtonsVisible with tag 10 or 11 controls
     * it together with topSpacer.
     */
    private ImageView patchCameraButton;
    /**
     * Added straight to this FrameLayout; updatePatchTip positions it by editing its margins.
     */
    private ImageView patchCameraTip;
    /**
     * Weighted spacer that is shown only alongside the patch button. With both visible the top row
     * has three weighted gaps instead of two.
     */
    private Space topSpacer;
    public LinearLayout topLayout;
    /**
     * Ratio pop-up holding the 9:16 (or full), 3:4 and 1:1 buttons. It shares mainLayout's
     * margins, so the two panels occupy the same spot.
     */
    private LinearLayout cameraSizeLayout;
    /**
     * Vertical pop-up whose rows, in the order they are added, are flashLayout, frontCameraLayout,
     * divider, flashOptionLayout, delayLayout, fastTakeLayout, userModeLayout, settingLayout and
     * videoTorchLayout. setBasicLayoutVisible may later move the last three.
     */
    private LinearLayout mainLayout;
    /**
     * Rear-camera row: flash, timer and touch buttons. toggleFastTakeLayout shows it only when the
     * camera id is not the front-facing one.
     */
    private LinearLayout flashLayout;
    /**
     * Empty until initVideoTorch fills it the first time the video panel opens on a non-front
     * camera.
     */
    private LinearLayout videoTorchLayout;
    /**
     * Both torch texts stay null until initVideoTorch. setVideoFlash and setFlashModeAndNotify
     * check them before recolouring.
     */
    private TextView openTorchText;
    private TextView closeTorchText;
    /**
     * Front-camera row with only the timer and touch buttons, since it has no flash control.
     */
    private LinearLayout frontCameraLayout;
    /**
     * Row of the four flash choices, opened and closed by the flash button.
     */
    private LinearLayout flashOptionLayout;
    private LinearLayout delayLayout;
    private FrameLayout fastTakeLayout;
    private SwitchButton fastTakeSwitch;
    private FrameLayout settingLayout;
    /**
     * Its tag holds a Boolean written by setUserModeLayoutClickable and read back in its click
     * handler.
     */
    private FrameLayout userModeLayout;
    /**
     * Marked nullable, but initViews assigns it during construction; the setters still null-check
     * it.
     */
    @Nullable
    public UserModeChooser userModeView;
    private ImageView settingArrow;
    /**
     * Takes the flash button's slot when flash is disabled, so the timer and touch buttons keep
     * even spacing.
     */
    private Space flashSpacer;
    private View divider;
    private ImageView cameraSize916Button, cameraSize34Button, cameraSize11Button;
    private ImageView flashButton, flashOnButton, flashAutoButton, flashOffButton, flashTorchButton;
    private ImageView delayPhotoFrontButton, delayPhotoBackButton;
    /**
     * These five texts map one to one to the takenTimerSeconds values 0, 1, 2, 3 and 10.
     */
    private TextView delayOffText, delay1sText, delay2sText, delay3sText, delay10sText;
    private ImageView touchPhotoFrontButton, touchPhotoBackButton;
    /**
     * Mirrors the fast-take switch. Its changes are forwarded through callback.setShutterEnabled.
     */
    private boolean fastTakeOn = false;
    /**
     * Read only by updateFlashLayoutIcons, so a new value shows up the next time the rear row is
     * prepared.
     */
    private boolean flashEnabled = true;
    /**
     * Gates setFastTakeVisible: with this false the fast-take row stays hidden whatever is
     * requested.
     */
    private boolean fastTakeAllowed = true;
    /**
     * Gates setUserModeVisible in the same way for the user mode row and, in the toggle methods,
     * the settings row.
     */
    private boolean userModeAllowed = true;
    /**
     * Read by toggleCameraSizeLayout; when false the ratio panel is hidden before toggling.
     */
    private boolean basicSettingEnabled = true;

    /**
     * Either "off" or the mode string last given to setVideoFlash or setFlashModeAndNotify.
     * initVideoTorch uses it to pick which torch text starts highlighted.
     */
    private String videoFlashMode = "off";
    /**
     * Small rect is 30 by 24 design units, large is 30 by 70. Both are scaled by screen width,
     * vertical sides included.
     */
    private Rect mSmallPaddingRect, mLargePaddingRect;

    /**
     * Both colours are read from ThemeColors once, when this object is created, not per call.
     */
    private int normalColor = ThemeColors.getBlack();
    private int selectedColor = ThemeColors.getSoftGray();

    /**
     * Set true when a hide fade starts and false when it ends. Hide requests made in between are
     * ignored.
     */
    private boolean mainLayoutAnimating = false;
    private boolean cameraSizeAnimating = false;
    /**
     * One of "on", "auto", "off" or "torch". setFlashMode reads the old value to clear the old
     * highlight before applying the new one.
     */
    private String flashMode = "off";
    /**
     * Initially 0, which highlights the Off text and shows the zero-second timer icon.
     */
    private int takenTimerSeconds = 0;
    /**
     * Flipped by toggleTouchTakePhoto and replaced by restoreState. Both timer rows read it for
     * their touch icons.
     */
    private boolean touchTakePhoto = false;

    /**
     * initRects must run before init, because initViews passes the padding rects to the button
     * factories. Those skip padding when given null, so every button would otherwise have none.
     */
    public CameraHeadController(Context context) {
        super(context);
        initRects();
        init();
    }

    /**
     * Values are in 1080-wide design units converted by ScreenScaleUtils, so padding grows and
     * shrinks with screen width.
     */
    private void initRects() {
        mSmallPaddingRect = new Rect(ScreenScaleUtils.scaleByWidth1080(30), ScreenScaleUtils.scaleByWidth1080(24),
                ScreenScaleUtils.scaleByWidth1080(30), ScreenScaleUtils.scaleByWidth1080(24));
        mLargePaddingRect = new Rect(ScreenScaleUtils.scaleByWidth1080(30), ScreenScaleUtils.scaleByWidth1080(70),
                ScreenScaleUtils.scaleByWidth1080(30), ScreenScaleUtils.scaleByWidth1080(70));
    }

    private void init() {
        // Every later step recolours or hides views that this call creates, so it has to come
        // first.
        initViews();

        // Only the patch button and topSpacer are hidden here; the panels are already GONE from
        // initViews.
        hideAllLayouts();

        initCameraSizeState();

        initState();
    }

    /**
     * Repaints the flash, timer and touch icons from the current field values, so it can be rerun
     * at any time to resync the views.
     */
    private void initState() {
        prepareFlashIcons();

        applyTakenTimer();

        refreshTouchIcons();
    }

    /**
     * fullRatio is inherited. When set, the first ratio button shows the full-screen icon instead
     * of 9:16.
     */
    private void initCameraSizeState() {
        if (fullRatio) {
            cameraSize916Button.setImageResource(R.drawable.ic_camerasize_full_black);
        }
        ImageUtils2.setImageColorFilter(getContext(), cameraSize916Button, normalColor);
        ImageUtils2.setImageColorFilter(getContext(), cameraSize34Button, normalColor);
        ImageUtils2.setImageColorFilter(getContext(), cameraSize11Button, normalColor);
        // A clickable panel consumes touches on its own background, so taps between the ratio
        // buttons do not fall through to views underneath.
        cameraSizeLayout.setClickable(true);
    }

    /**
     * Calls setTakenTimer with the value already stored. Its first branch resets the current text
     * to black and its second re-highlights the same text, so the net effect is a repaint.
     */
    private void applyTakenTimer() {
        setTakenTimer(takenTimerSeconds);
    }

    /**
     * Static so other views can be sized from the top bar height without an instance; the context
     * argument is not used.
     */
    public static int getHeadHeight(Context context) {
        return ScreenRatio.getTopBarHeight();
    }

    /**
     * Clears all five flash icons, then reapplies the current mode. For flashMode "off",
     * setFlashMode clears the Off option and then tints it as selected and sets the main button to
     * ic_flash_off.
     */
    private void prepareFlashIcons() {
        ImageUtils2.setImageColorFilter(getContext(), flashButton, normalColor);
        ImageUtils2.setImageColorFilter(getContext(), flashOnButton, normalColor);
        ImageUtils2.setImageColorFilter(getContext(), flashAutoButton, normalColor);
        ImageUtils2.setImageColorFilter(getContext(), flashOffButton, normalColor);
        ImageUtils2.setImageColorFilter(getContext(), flashTorchButton, normalColor);

        setFlashMode(flashMode);
    }

    /**
     * Builds the whole view tree in one pass. The order matters because LinearLayout places
     * children in insertion order and weighted spacers share the leftover width between them.
     */
    private void initViews() {
        FrameLayout.LayoutParams headParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, getHeadHeight(getContext()));
        // On notched devices the bar is pushed down by the real status bar height. The two panels
        // add the same margin, so everything moves together.
        headParams.topMargin = ShareData.m_HasNotch ? ShareData.m_realStatusBarHeight : 0;
        headParams.gravity = Gravity.TOP;

        topLayout = new LinearLayout(getContext());
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        topLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(topLayout, headParams);

        LinearLayout.LayoutParams basicSettingParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        basicSettingButton = createMImageButton(basicSettingParams, R.id.head_set_basic, R.drawable.ic_set_basic_white, mSmallPaddingRect, clickListener);
        topLayout.addView(basicSettingButton);

        // createSpacer gives each zero-width spacer weight 1. Here it starts hidden together with
        // the patch button.
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(
                0, ScreenScaleUtils.scaleByHeight1920(1));
        topSpacer = createSpacer(spaceParams);
        topSpacer.setVisibility(View.GONE);
        topLayout.addView(topSpacer);

        LinearLayout.LayoutParams patchCameraparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        patchCameraButton = createImageButton(patchCameraparams, R.id.head_patch_camera, R.drawable.ic_to_patch_camera_white, mSmallPaddingRect, clickListener);
        patchCameraButton.setVisibility(View.GONE);
        topLayout.addView(patchCameraButton);

        LinearLayout.LayoutParams freeSpaceParams = new LinearLayout.LayoutParams(
                0, ScreenScaleUtils.scaleByHeight1920(1));
        // With the patch button hidden, this spacer and the one after the size button split the
        // free width evenly, so the size button sits midway between the basic and switch buttons.
        topLayout.addView(createSpacer(freeSpaceParams));

        LinearLayout.LayoutParams detailCameraParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cameraSizeButton = createMImageButton(detailCameraParams, R.id.head_set_camera_size, R.drawable.ic_camerasize_9_16_white, mSmallPaddingRect, clickListener);
        // Type 6 makes a tap on this button act in photo mode; setCameraSizeVisible switches it to
        // 7 for video.
        cameraSizeButton.setType(6);
        topLayout.addView(cameraSizeButton);

        spaceParams = new LinearLayout.LayoutParams(0, ScreenScaleUtils.scaleByHeight1920(1));
        topLayout.addView(createSpacer(spaceParams));

        LinearLayout.LayoutParams freeSpaceParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        switchCameraButton = createImageButton(freeSpaceParams2, R.id.head_switch_camera, R.drawable.ic_switch_camera_white, mSmallPaddingRect, clickListener);
        topLayout.addView(switchCameraButton);

        FrameLayout.LayoutParams patchTipParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        patchCameraTip = new ImageView(getContext());
        patchCameraTip.setImageResource(R.drawable.ic_camera_patch_tip);
        patchCameraTip.setVisibility(View.GONE);
        addView(patchCameraTip, patchTipParams);

        // Height 176+48 design units, placed 162 units from the top plus the notch offset.
        FrameLayout.LayoutParams sizeLayParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByHeight1920(176 + 48));
        sizeLayParams.setMargins(ScreenScaleUtils.scaleByWidth1080(30), ScreenScaleUtils.scaleByHeight1920(162) + headParams.topMargin, ScreenScaleUtils.scaleByWidth1080(30), 0);
        cameraSizeLayout = new LinearLayout(getContext());
        cameraSizeLayout.setPadding(ScreenScaleUtils.scaleByWidth1080(64), 0, ScreenScaleUtils.scaleByWidth1080(64), 0);
        // 0xE6FFFFFF is white with alpha 0xE6 (230 of 255), so the panel is about 90% opaque.
        cameraSizeLayout.setBackground(ShapeDrawables.createRoundRectDrawable(0xE6FFFFFF, 6));
        cameraSizeLayout.setOrientation(LinearLayout.HORIZONTAL);
        cameraSizeLayout.setGravity(Gravity.CENTER);
        cameraSizeLayout.setVisibility(View.GONE);
        addView(cameraSizeLayout, sizeLayParams);

        // The three ratio buttons are separated by weighted spacers, so they spread evenly across
        // the panel inside its 64-unit side padding.
        LinearLayout.LayoutParams detailSize916Layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cameraSize916Button = createImageButton(detailSize916Layout, R.id.head_camerasize_9_16, R.drawable.ic_camerasize_9_16_black, mLargePaddingRect, clickListener);
        cameraSizeLayout.addView(cameraSize916Button);

        LinearLayout.LayoutParams freeSpaceDetailParams = new LinearLayout.LayoutParams(0, ScreenScaleUtils.scaleByHeight1920(1));
        spaceParams = freeSpaceDetailParams;
        cameraSizeLayout.addView(createSpacer(spaceParams));

        LinearLayout.LayoutParams freeSpaceDetailParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cameraSize34Button = createImageButton(freeSpaceDetailParams2, R.id.head_camerasize_3_4, R.drawable.ic_camerasize_3_4_black, mLargePaddingRect, clickListener);
        cameraSizeLayout.addView(cameraSize34Button);

        LinearLayout.LayoutParams freeSpaceDetailParams3 = new LinearLayout.LayoutParams(0, ScreenScaleUtils.scaleByHeight1920(1));
        spaceParams = freeSpaceDetailParams3;
        cameraSizeLayout.addView(createSpacer(spaceParams));

        LinearLayout.LayoutParams freeSpaceDetailParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cameraSize11Button = createImageButton(freeSpaceDetailParams4, R.id.head_camerasize_1_1, R.drawable.ic_camerasize_1_1_black, mLargePaddingRect, clickListener);
        cameraSizeLayout.addView(cameraSize11Button);
        FrameLayout.LayoutParams fastLayParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        fastLayParams.setMargins(ScreenScaleUtils.scaleByWidth1080(30), ScreenScaleUtils.scaleByHeight1920(162) + headParams.topMargin, ScreenScaleUtils.scaleByWidth1080(30), 0);
        // Clickable and long-clickable so touches on gaps inside the panel are consumed by it
        // rather than reaching the preview beneath.
        mainLayout = new LinearLayout(getContext());
        mainLayout.setClickable(true);
        mainLayout.setLongClickable(true);
        mainLayout.setBackground(ShapeDrawables.createRoundRectDrawable(0xE6FFFFFF, 6));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mainLayout.setVisibility(View.GONE);
        addView(mainLayout, fastLayParams);

        // Every control row in the panel uses this 176+48 height with 64-unit side margins, apart
        // from the timer row (54) and the torch row.
        LinearLayout.LayoutParams controlLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByHeight1920(176 + 48));
        controlLayoutParams.setMargins(ScreenScaleUtils.scaleByWidth1080(64), 0, ScreenScaleUtils.scaleByWidth1080(64), 0);
        flashLayout = new LinearLayout(getContext());
        flashLayout.setOrientation(LinearLayout.HORIZONTAL);
        flashLayout.setGravity(Gravity.CENTER);
        flashLayout.setVisibility(View.GONE);
        mainLayout.addView(flashLayout, controlLayoutParams);

        LinearLayout.LayoutParams controlParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Its icon follows flashMode through setFlashMode; tapping it opens or closes
        // flashOptionLayout.
        flashButton = createImageButton(controlParams, R.id.head_flash, R.drawable.ic_flash_off, mLargePaddingRect, clickListener);
        flashLayout.addView(flashButton);

        LinearLayout.LayoutParams controlParams1 = new LinearLayout.LayoutParams(
                0, ScreenScaleUtils.scaleByHeight1920(1));
        flashLayout.addView(createSpacer(controlParams1));

        LinearLayout.LayoutParams controlParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Rear-camera timer button. Its image follows takenTimerSeconds and its tint marks whether
        // the timer row is open.
        delayPhotoBackButton = createImageButton(controlParams2, R.id.head_delay_take_photo_back, R.drawable.ic_timeing_takepic_0, mLargePaddingRect, clickListener);
        ImageUtils2.setImageColorFilter(getContext(), delayPhotoBackButton, normalColor);
        flashLayout.addView(delayPhotoBackButton);

        LinearLayout.LayoutParams controlParams3 = new LinearLayout.LayoutParams(
                0, ScreenScaleUtils.scaleByHeight1920(1));
        flashLayout.addView(createSpacer(controlParams3));

        LinearLayout.LayoutParams controlParams4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        touchPhotoBackButton = createImageButton(controlParams4, R.id.head_touch_take_photo_back, R.drawable.ic_touch_takepic_off, mLargePaddingRect, clickListener);
        ImageUtils2.setImageColorFilter(getContext(), touchPhotoBackButton, normalColor);
        flashLayout.addView(touchPhotoBackButton);
        // The variable is reused for a fresh params object, so flashSpacer gets its own weight and
        // does not share the touch button's params.
        controlParams4 = new LinearLayout.LayoutParams(
                0, ScreenScaleUtils.scaleByHeight1920(1));
        // Visible at first; updateFlashLayoutIcons hides it when the flash button shows. With
        // flash hidden the row reads spacer, timer, spacer, touch, flashSpacer, keeping three
        // equal gaps.
        flashSpacer = createSpacer(controlParams4);
        flashLayout.addView(flashSpacer);

        LinearLayout.LayoutParams controlParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByHeight1920(176 + 48));
        controlParams5.setMargins(ScreenScaleUtils.scaleByWidth1080(64), 0, ScreenScaleUtils.scaleByWidth1080(64), 0);
        frontCameraLayout = new LinearLayout(getContext());
        frontCameraLayout.setOrientation(LinearLayout.HORIZONTAL);
        frontCameraLayout.setGravity(Gravity.CENTER);
        frontCameraLayout.setVisibility(View.GONE);
        mainLayout.addView(frontCameraLayout, controlParams5);

        LinearLayout.LayoutParams controlParams6 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The front row has no spacers. This fixed 322-unit margin alone separates the timer and
        // touch buttons, and the pair is centred.
        controlParams6.rightMargin = ScreenScaleUtils.scaleByWidth1080(322);
        delayPhotoFrontButton = createImageButton(controlParams6, R.id.head_delay_take_photo_front, R.drawable.ic_timeing_takepic_0, mLargePaddingRect, clickListener);
        ImageUtils2.setImageColorFilter(getContext(), delayPhotoFrontButton, normalColor);
        frontCameraLayout.addView(delayPhotoFrontButton);

        LinearLayout.LayoutParams controlParams7 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        touchPhotoFrontButton = createImageButton(controlParams7, R.id.head_touch_take_photo_front, R.drawable.ic_touch_takepic_off, mLargePaddingRect, clickListener);
        ImageUtils2.setImageColorFilter(getContext(), touchPhotoFrontButton, normalColor);
        frontCameraLayout.addView(touchPhotoFrontButton);

        LinearLayout.LayoutParams controlParams8 = new LinearLayout.LayoutParams(
                ScreenScaleUtils.scaleByWidth1080(952), ScreenScaleUtils.scaleByHeight1920(1));
        // A 952 by 1 line shown between the camera row and the option rows when toggled on.
        divider = new View(getContext());
        divider.setBackgroundResource(R.color.camera_head_DBD6D4);
        divider.setVisibility(View.GONE);
        mainLayout.addView(divider, controlParams8);

        LinearLayout.LayoutParams controlParams9 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByHeight1920(176 + 48));
        controlParams9.setMargins(ScreenScaleUtils.scaleByWidth1080(64), 0, ScreenScaleUtils.scaleByWidth1080(64), 0);
        // The flash choices are laid out as on, off, auto, torch, which differs from the order
        // used in the switch statements.
        flashOptionLayout = new LinearLayout(getContext());
        flashOptionLayout.setOrientation(LinearLayout.HORIZONTAL);
        flashOptionLayout.setGravity(Gravity.CENTER_VERTICAL);
        flashOptionLayout.setVisibility(View.GONE);
        mainLayout.addView(flashOptionLayout, controlParams9);

        LinearLayout.LayoutParams controlParamsOn = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        flashOnButton = createImageButton(controlParamsOn, R.id.head_flash_on, R.drawable.ic_flash_on, mLargePaddingRect, clickListener);
        flashOptionLayout.addView(flashOnButton);

        LinearLayout.LayoutParams controlParams10 = new LinearLayout.LayoutParams(
                0, ScreenScaleUtils.scaleByHeight1920(1));
        flashOptionLayout.addView(createSpacer(controlParams10));

        LinearLayout.LayoutParams controlParamsOff = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        flashOffButton = createImageButton(controlParamsOff, R.id.head_flash_off, R.drawable.ic_flash_off, mLargePaddingRect, clickListener);
        flashOptionLayout.addView(flashOffButton);

        LinearLayout.LayoutParams flashSpacerParam = new LinearLayout.LayoutParams(
                0, ScreenScaleUtils.scaleByHeight1920(1));
        flashOptionLayout.addView(createSpacer(flashSpacerParam));

        LinearLayout.LayoutParams controlParamsAuto = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        flashAutoButton = createImageButton(controlParamsAuto, R.id.head_flash_auto, R.drawable.ic_flash_auto, mLargePaddingRect, clickListener);
        flashOptionLayout.addView(flashAutoButton);

        LinearLayout.LayoutParams flashSpacerParam2 = new LinearLayout.LayoutParams(
                0, ScreenScaleUtils.scaleByHeight1920(1));
        flashOptionLayout.addView(createSpacer(flashSpacerParam2));

        LinearLayout.LayoutParams controlParamsTorch = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        flashTorchButton = createImageButton(controlParamsTorch, R.id.head_flash_torch, R.drawable.ic_flash_torch, mLargePaddingRect, clickListener);
        flashOptionLayout.addView(flashTorchButton);

        LinearLayout.LayoutParams controlParamsDelay = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByHeight1920(176 + 48));
        controlParamsDelay.setMargins(ScreenScaleUtils.scaleByWidth1080(54), 0, ScreenScaleUtils.scaleByWidth1080(54), 0);
        delayLayout = new LinearLayout(getContext());
        delayLayout.setOrientation(LinearLayout.HORIZONTAL);
        delayLayout.setGravity(Gravity.CENTER_VERTICAL);
        delayLayout.setVisibility(View.GONE);
        // The first timer text gets a 54-unit left pad and the rest 30, together with the row's
        // own 54-unit margins.
        Rect delayPadding = new Rect(ScreenScaleUtils.scaleByWidth1080(54), 0, ScreenScaleUtils.scaleByWidth1080(30), 0);
        Rect delayPadding2 = new Rect(ScreenScaleUtils.scaleByWidth1080(30), 0, ScreenScaleUtils.scaleByWidth1080(30), 0);
        mainLayout.addView(delayLayout, controlParamsDelay);

        LinearLayout.LayoutParams delayParamsOff = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        delayOffText = createTextButton(delayParamsOff, R.id.head_delay_off, getContext().getString(R.string.camera_time_off), delayPadding, clickListener);
        delayLayout.addView(delayOffText);

        LinearLayout.LayoutParams controlParams13 = new LinearLayout.LayoutParams(
                0, ScreenScaleUtils.scaleByHeight1920(1));
        delayLayout.addView(createSpacer(controlParams13));

        LinearLayout.LayoutParams delayParams1s = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        delay1sText = createTextButton(delayParams1s, R.id.head_delay_1s, getContext().getString(R.string.camera_time_1), delayPadding2, clickListener);
        delayLayout.addView(delay1sText);

        LinearLayout.LayoutParams controlParams14 = new LinearLayout.LayoutParams(
                0, ScreenScaleUtils.scaleByHeight1920(1));
        delayLayout.addView(createSpacer(controlParams14));

        LinearLayout.LayoutParams delayParams2s = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        delay2sText = createTextButton(delayParams2s, R.id.head_delay_2s, getContext().getString(R.string.camera_time_2), delayPadding2, clickListener);
        delayLayout.addView(delay2sText);

        LinearLayout.LayoutParams controlParams15 = new LinearLayout.LayoutParams(
                0, ScreenScaleUtils.scaleByHeight1920(1));
        delayLayout.addView(createSpacer(controlParams15));

        LinearLayout.LayoutParams delayParams3s = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        delay3sText = createTextButton(delayParams3s, R.id.head_delay_3s, getContext().getString(R.string.camera_time_3), delayPadding2, clickListener);
        delayLayout.addView(delay3sText);

        LinearLayout.LayoutParams controlParams16 = new LinearLayout.LayoutParams(
                0, ScreenScaleUtils.scaleByHeight1920(1));
        delayLayout.addView(createSpacer(controlParams16));

        LinearLayout.LayoutParams delayParams10s = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        delay10sText = createTextButton(delayParams10s, R.id.head_delay_10s, getContext().getString(R.string.camera_time_10), delayPadding2, clickListener);
        delayLayout.addView(delay10sText);

        LinearLayout.LayoutParams controlParams17 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenScaleUtils.scaleByHeight1920(176 + 48));
        // A frame so the title block can be left-aligned and the switch right-aligned in the same
        // row.
        fastTakeLayout = new FrameLayout(getContext());
        fastTakeLayout.setVisibility(View.GONE);
        mainLayout.addView(fastTakeLayout, controlParams17);

        FrameLayout.LayoutParams fastTakeDescParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fastTakeDescParams.gravity = Gravity.CENTER_VERTICAL;
        fastTakeDescParams.leftMargin = ScreenScaleUtils.scaleByWidth1080(68);
        LinearLayout fastTakeDescLayout = new LinearLayout(getContext());
        fastTakeDescLayout.setOrientation(LinearLayout.VERTICAL);
        fastTakeLayout.addView(fastTakeDescLayout, fastTakeDescParams);

        LinearLayout.LayoutParams fastTakeTitleParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView fastTakeTitle = new TextView(getContext());
        fastTakeTitle.setGravity(Gravity.CENTER);
        fastTakeTitle.setText(getContext().getString(R.string.camera_fast_take));
        fastTakeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        fastTakeTitle.setTextColor(getResources().getColor(R.color.black));
        fastTakeDescLayout.addView(fastTakeTitle, fastTakeTitleParam);

        LinearLayout.LayoutParams fastTakeDescParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fastTakeDescParam.topMargin = ScreenScaleUtils.scaleByWidth1080(6);
        TextView fastTakeDesc = new TextView(getContext());
        fastTakeDesc.setGravity(Gravity.CENTER);
        fastTakeDesc.setText(getContext().getString(R.string.camera_fast_take_introduce));
        fastTakeDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        fastTakeDesc.setTextColor(getResources().getColor(R.color.black_60));
        fastTakeDescLayout.addView(fastTakeDesc, fastTakeDescParam);

        FrameLayout.LayoutParams fastTakeSwitchParam = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fastTakeSwitchParam.rightMargin = ScreenScaleUtils.scaleByWidth1080(40);
        fastTakeSwitchParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        // The listener stores the new state and forwards it through setShutterEnabled when a
        // callback is set. setSwitchStatusWithoutCB is used for the initial state and in
        // restoreState.
        fastTakeSwitch = new SwitchButton(getContext());
        fastTakeSwitch.setColor_bg(0xFFD8D8D8);
        fastTakeSwitch.setSwitchStatusWithoutCB(fastTakeOn);
        fastTakeSwitch.setOnSwitchListener((view, isOpen) -> {
            fastTakeOn = isOpen;
            if (callback != null) {
                callback.setShutterEnabled(fastTakeOn);
            }
        });
        fastTakeLayout.addView(fastTakeSwitch, fastTakeSwitchParam);

        // One unit taller than the other rows to leave room for the divider drawn at its top.
        LinearLayout.LayoutParams controlParams18 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenScaleUtils.scaleByHeight1920(176 + 48 + 1));
        userModeLayout = new FrameLayout(getContext());
        userModeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unboxing needs a Boolean tag, which setUserModeLayoutClickable(true) sets
                // later in this method before any tap can arrive; a null tag would throw here.
                boolean userModeClickable = (boolean) v.getTag();
                if (!userModeClickable) {
                    // Tapping the row itself only shows this notice when user mode is locked;
                    // actual choices go through userModeView's buttons.
                    ToastUtil.show(getContext(), R.string.page_camera_cannot_selected_user_mode_tips);
                }
            }
        });
        userModeLayout.setVisibility(View.GONE);
        mainLayout.addView(userModeLayout, controlParams18);

        FrameLayout.LayoutParams controlParams19 = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(952),
                ScreenScaleUtils.scaleByHeight1920(1));
        controlParams19.gravity = Gravity.CENTER_HORIZONTAL;
        View userModeDivider = new View(getContext());
        userModeDivider.setBackgroundResource(R.color.camera_head_DBD6D4);
        userModeLayout.addView(userModeDivider, controlParams19);

        FrameLayout.LayoutParams controlParams20 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        controlParams20.gravity = Gravity.CENTER_VERTICAL;
        controlParams20.topMargin = ScreenScaleUtils.scaleByHeight1920(1);
        controlParams20.leftMargin = ScreenScaleUtils.scaleByWidth1080(68);
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        userModeLayout.addView(linearLayout, controlParams20);

        LinearLayout.LayoutParams controlParams21 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        TextView userModeTitle = new TextView(getContext());
        userModeTitle.setGravity(Gravity.CENTER);
        userModeTitle.setText(getContext().getString(R.string.page_camer_app_user_mode_tips));
        userModeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        userModeTitle.setTextColor(getResources().getColor(R.color.black));
        linearLayout.addView(userModeTitle, controlParams21);

        LinearLayout.LayoutParams controlParams22 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        controlParams22.topMargin = ScreenScaleUtils.scaleByWidth1080(6);
        TextView userModeDesc = new TextView(getContext());
        userModeDesc.setGravity(Gravity.CENTER);
        userModeDesc.setText(getContext().getString(R.string.page_camer_app_user_mode_tips2));
        userModeDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        userModeDesc.setTextColor(getResources().getColor(R.color.black_60));
        linearLayout.addView(userModeDesc, controlParams22);

        FrameLayout.LayoutParams controlParams23 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        controlParams23.topMargin = ScreenScaleUtils.scaleByHeight1920(1);
        controlParams23.rightMargin = ScreenScaleUtils.scaleByWidth1080(40);
        controlParams23.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        // On a choice the mode is written to SettingStorage and saved before the callback hears of
        // it, then a toast names the chosen mode.
        userModeView = new UserModeChooser(getContext(), (AppUserMode mode) -> {
            SettingStorage.setAppUserMode(mode);
            SettingStorage.SaveIn(MyApplication.getInstance());
            if (null != callback) {
                callback.setAppUserMode(mode);
            }
            ToastUtil.show(getContext(), mode == AppUserMode.female ? R.string.app_user_mode_female : R.string.app_user_mode_male);
        });
        // The chooser starts on the stored mode; setUserModeVisible and onAppUserModeChanged
        // refresh it later.
        userModeView.updateSelection(SettingStorage.getAppUserMode());
        userModeLayout.addView(userModeView.rootView, controlParams23);
        setUserModeLayoutClickable(true);

        LinearLayout.LayoutParams controlParams24 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                ScreenScaleUtils.scaleByHeight1920(176 + 48 + 1));
        settingLayout = new FrameLayout(getContext());
        // The whole settings row is the touch target, and a tap only asks the callback to stop the
        // preview.
        settingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.stopPreview();
                }
            }
        });
        mainLayout.addView(settingLayout, controlParams24);

        FrameLayout.LayoutParams controlParams25 = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(952),
                ScreenScaleUtils.scaleByHeight1920(1));
        controlParams25.gravity = Gravity.CENTER_HORIZONTAL;
        View settingDivider = new View(getContext());
        settingDivider.setBackgroundResource(R.color.camera_head_DBD6D4);
        settingLayout.addView(settingDivider, controlParams25);

        FrameLayout.LayoutParams controlParams26 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        controlParams26.gravity = Gravity.CENTER_VERTICAL;
        controlParams26.topMargin = ScreenScaleUtils.scaleByHeight1920(1);
        controlParams26.leftMargin = ScreenScaleUtils.scaleByWidth1080(68);
        LinearLayout controlParams26Layout = new LinearLayout(getContext());
        controlParams26Layout.setOrientation(LinearLayout.VERTICAL);
        settingLayout.addView(controlParams26Layout, controlParams26);

        LinearLayout.LayoutParams controlParams27 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        TextView settingTitle = new TextView(getContext());
        settingTitle.setGravity(Gravity.CENTER);
        settingTitle.setText(getContext().getString(R.string.camera_setting));
        settingTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        settingTitle.setTextColor(getResources().getColor(R.color.black));
        controlParams26Layout.addView(settingTitle, controlParams27);

        LinearLayout.LayoutParams controlParams28 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        controlParams28.topMargin = ScreenScaleUtils.scaleByWidth1080(6);
        TextView settingDesc = new TextView(getContext());
        settingDesc.setGravity(Gravity.CENTER);
        settingDesc.setText(getContext().getString(R.string.page_camera_setting_desc));
        settingDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        settingDesc.setTextColor(getResources().getColor(R.color.black_60));
        controlParams26Layout.addView(settingDesc, controlParams28);

        // A 96 by 96 square, right-aligned, with the arrow centred and tinted black.
        FrameLayout.LayoutParams controlParams29 = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(96),
                ScreenScaleUtils.scaleByWidth1080(96));
        controlParams29.topMargin = ScreenScaleUtils.scaleByHeight1920(1);
        controlParams29.rightMargin = ScreenScaleUtils.scaleByWidth1080(20);
        controlParams29.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        settingArrow = new ImageView(getContext());
        settingArrow.setScaleType(ImageView.ScaleType.CENTER);
        settingArrow.setImageResource(R.drawable.setting_right_push);
        ImageUtils2.setImageColorFilter(getContext(), settingArrow, Color.BLACK);
        settingLayout.addView(settingArrow, controlParams29);
        // Added last and six units shorter than the other rows; its contents come from
        // initVideoTorch.
        videoTorchLayout = new LinearLayout(getContext());
        videoTorchLayout.setOrientation(LinearLayout.HORIZONTAL);
        videoTorchLayout.setGravity(Gravity.CENTER_VERTICAL);
        videoTorchLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams controlParams30 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByHeight1920(176 + 48 - 6));
        controlParams30.leftMargin = ScreenScaleUtils.scaleByWidth1080(20);
        mainLayout.addView(videoTorchLayout, controlParams30);
    }

    /**
     * Shared touch listener for every image and text button made here. It reports press state
     * through callback.showView and routes taps by view id.
     */
    private OnAnimationClickListener clickListener = new ScaleClickListener() {
        @Override
        public void onAnimationClick(View v) {
            // Clears the pressed display before the gates, so it happens even when the tap is then
            // ignored.
            if (null != callback) {
                callback.showView(v, false);
            }
            // Both gates end the tap before dispatch: the callback's canOperate, then the
            // inherited isBtnClickable flag.
            if (null != callback && !callback.canOperate()) {
                return;
            }
            if (!isBtnClickable()) {
                return;
            }
            int i = v.getId();
            if (i == R.id.head_back) {
                if (null != callback) {
                    callback.goBack();
                }

            } else if (i == R.id.head_set_basic) {
                if (null != callback) {
                    callback.openCamera();
                }
                // Video tab: the panel's new visibility goes to switchCamera, and its boolean
                // result decides both user mode clickability and whether the settings row shows.
                if (tabType == 2) {
                    if (null != callback && callback.isPreviewing()) {
                        boolean visible = toggleMainLayout();
                        boolean switchedRear = callback.switchCamera(visible);
                        setUserModeLayoutClickable(switchedRear);
                        if (null != settingLayout) {
                            settingLayout.setVisibility(switchedRear ? View.VISIBLE : View.GONE);
                        }
                    }
                } else if (tabType == 1) {
                    if (null != callback && callback.isPreviewing()) {
                        hideCameraSizeLayoutIfShown();
                        boolean visible = toggleFastTakeLayout();
                        callback.switchCamera(visible);
                        setUserModeLayoutClickable(true);
                        if (null != settingLayout) {
                            settingLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else if (i == R.id.head_patch_camera) {
                // openCamera is immediately followed by closeCamera.
                if (null != callback) {
                    callback.openCamera();
                    callback.closeCamera();
                }

            } else if (i == R.id.head_set_camera_size) {
                if (null != callback) {
                    callback.openCamera();
                }
                // Type 6 (photo) hides the main panel and restarts the preview only for a front
                // camera; type 7 (video) toggles the recording countdown.
                if (v instanceof MImageView) {
                    int type = ((MImageView) v).getType();
                    if (type == 6) {
                        if (null != callback && callback.isFrontCamera()) {
                            hideMainLayout();
                            if (null != callback) {
                                callback.startPreview();
                            }
                        }
                    } else if (type == 7) {
                        if (null != callback) {
                            callback.toggleRecordCountdown();
                        }
                    }
                }
            } else if (i == R.id.head_camerasize_9_16) {
                // The three ratio buttons send modes 0, 1 and 2, the same codes
                // updateCameraSizeImage maps to 9:16, 3:4 and 1:1.
                if (null != callback) {
                    callback.setMode(0);
                }

            } else if (i == R.id.head_camerasize_3_4) {
                if (null != callback) {
                    callback.setMode(1);
                }

            } else if (i == R.id.head_camerasize_1_1) {
                if (null != callback) {
                    callback.setMode(2);
                }

            } else if (i == R.id.head_switch_camera) {
                // Ends the tap with no rotation or other change when there is no callback or it is
                // not ready.
                if (callback == null || !callback.isReady()) {
                    return;
                }
                // The icon spins and the panel closes before openCamera and takePhoto go to the
                // callback.
                rotateSwitchCameraIcon();
                hideMainLayout();
                callback.openCamera();
                callback.takePhoto();

            } else if (i == R.id.head_flash) {
                toggleFlashLayout();

            } else if (i == R.id.head_flash_on) {
                // Each flash choice updates the highlighted option and main icon, then shows a
                // hint with that mode string; the option row stays open.
                setFlashMode("on");
                if (null != callback) {
                    callback.showHint("on", false);
                }

            } else if (i == R.id.head_flash_auto) {
                setFlashMode("auto");
                if (null != callback) {
                    callback.showHint("auto", false);
                }

            } else if (i == R.id.head_flash_off) {
                setFlashMode("off");
                if (null != callback) {
                    callback.showHint("off", false);
                }

            } else if (i == R.id.head_flash_torch) {
                setFlashMode("torch");
                if (null != callback) {
                    callback.showHint("torch", false);
                }

            } else if (i == R.id.head_delay_take_photo_back || i == R.id.head_delay_take_photo_front) {
                // Timer buttons from either camera row share this branch; opening or closing the
                // timer row also resets callback state.
                toggleDelayLayout();
                if (null != callback) {
                    callback.resetState();
                }

            } else if (i == R.id.head_delay_off) {
                // Each timer choice records the same seconds locally and in the callback, so the
                // highlighted text and the callback's delay agree.
                setTakenTimer(0);
                if (null != callback) {
                    callback.setDelay(0);
                }

            } else if (i == R.id.head_delay_1s) {
                setTakenTimer(1);
                if (null != callback) {
                    callback.setDelay(1);
                }

            } else if (i == R.id.head_delay_2s) {
                setTakenTimer(2);
                if (null != callback) {
                    callback.setDelay(2);
                }

            } else if (i == R.id.head_delay_3s) {
                setTakenTimer(3);
                if (null != callback) {
                    callback.setDelay(3);
                }

            } else if (i == R.id.head_delay_10s) {
                setTakenTimer(10);
                if (null != callback) {
                    callback.setDelay(10);
                }

            } else if (i == R.id.head_touch_take_photo_back || i == R.id.head_touch_take_photo_front) {
                // The flag flips inside toggleTouchTakePhoto, so the callback receives the new
                // value.
                toggleTouchTakePhoto();
                if (null != callback) {
                    callback.setTouchEnabled(touchTakePhoto);
                }
            } else if (i == R.id.tv_video_open_light) {
                // These ids exist only on the torch texts built by initVideoTorch.
                setVideoFlash("torch");
            } else if (i == R.id.tv_video_close_light) {
                setVideoFlash("off");
            }
        }

        // Pressing reports true and releasing reports false, so the callback can track the pressed
        // state.
        @Override
        public void onTouch(View v) {
            super.onTouch(v);
            if (null != callback) {
                callback.showView(v, true);
            }
        }

        @Override
        public void onRelease(View v) {
            super.onRelease(v);
            if (null != callback) {
                callback.showView(v, false);
            }
        }
    };

    public void onHeadShown() {
    }

    public void onHeadHidden() {
    }

    /**
     * The animated hide, which also closes the ratio panel; returns whether the main panel was
     * visible and not already fading.
     */
    public boolean hideMainLayout() {
        return hideMainLayoutAnimated(true);
    }

    private void hideAllLayouts() {
        // Hides only the patch button and topSpacer, through tag 10 of setButtonsVisible.
        setPatchCameraVisible(false);
    }

    /**
     * Opening hides the fast-take, user mode, settings and timer rows so the flash choices stand
     * alone. Closing asks for those rows back, and the allowed flags can still keep some hidden.
     */
    private void toggleFlashLayout() {
        if (flashOptionLayout == null) {
            prepareFlashIcons();
        }
        if (flashOptionLayout.getVisibility() != VISIBLE) {
            //开启
            setFastTakeVisible(false);
            setUserModeVisible(false);
            setSettingVisible(false);
            hideDelayLayout();
            setDividerVisible(true);
            showFlashLayout();
        } else {
            setFastTakeVisible(true);
            setUserModeVisible(true);
            setSettingVisible(true);
            hideDelayLayout();
            setDividerVisible(true);
            //关闭
            hideFlashLayout();
        }
    }

    /**
     * Rows are reset to what the allowed flags permit and both option rows close before the flag
     * flips and both touch icons repaint.
     */
    private void toggleTouchTakePhoto() {
        if (fastTakeAllowed) {
            setFastTakeVisible(true);
            setDividerVisible(true);
        } else {
            setFastTakeVisible(false);
            setDividerVisible(false);
        }
        if (userModeAllowed) {
            setUserModeVisible(true);
            setSettingVisible(true);
        } else {
            setUserModeVisible(false);
            setSettingVisible(false);
        }
        hideFlashLayout();
        hideDelayLayout();
        touchTakePhoto = !touchTakePhoto;
        refreshTouchIcons();
    }

    /**
     * Same pattern as toggleFlashLayout, but for the timer row; the flash row is closed in both
     * branches.
     */
    private void toggleDelayLayout() {
        if (null == delayLayout) {
            applyTakenTimer();
        }
        if (delayLayout.getVisibility() != VISIBLE) {
            setFastTakeVisible(false);
            setUserModeVisible(false);
            setSettingVisible(false);
            hideFlashLayout();
            setDividerVisible(true);
            showDelayLayout();
        } else {
            setFastTakeVisible(true);
            setUserModeVisible(true);
            setSettingVisible(true);
            hideFlashLayout();
            setDividerVisible(true);
            hideDelayLayout();
        }
    }

    /**
     * Closing the flash choices also returns the main flash button to the normal tint, which
     * showFlashLayout had switched to the selected tint.
     */
    private void hideFlashLayout() {
        flashOptionLayout.setVisibility(GONE);
        updateFlashIcon(false);
    }

    private void showFlashLayout() {
        flashOptionLayout.setVisibility(VISIBLE);
        updateFlashIcon(true);

    }

    /**
     * Despite the touch-take name, updateTouchTakeIcons tints the timer button of whichever camera
     * row is current.
     */
    private void hideDelayLayout() {
        delayLayout.setVisibility(GONE);
        updateTouchTakeIcons(false);
    }

    private void showDelayLayout() {
        delayLayout.setVisibility(VISIBLE);
        updateTouchTakeIcons(true);
    }

    /**
     * Photo-tab panel toggle: returns true when it opened the panel, false when it asked for a
     * hide. The front camera gets the front row; any other camera id gets the rear row with its
     * flash button set up first.
     */
    private boolean toggleFastTakeLayout() {
        if (null == mainLayout) {
            initState();
        }
        if (mainLayout.getVisibility() != VISIBLE) {
            if (this.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (null != frontCameraLayout) {
                    frontCameraLayout.setVisibility(VISIBLE);
                }
                if (null != flashLayout) {
                    flashLayout.setVisibility(GONE);
                }
                if (null != flashOptionLayout) {
                    flashOptionLayout.setVisibility(GONE);
                }
            } else {
                if (null != flashLayout) {
                    flashLayout.setVisibility(VISIBLE);
                    updateFlashLayoutIcons();
                }
                if (null != frontCameraLayout) {
                    frontCameraLayout.setVisibility(GONE);
                }
                if (null != flashOptionLayout) {
                    flashOptionLayout.setVisibility(GONE);
                }
            }
            // Rows are requested only through the gated setters, so a false allowed flag keeps its
            // row hidden even while the panel opens.
            if (fastTakeAllowed) {
                setFastTakeVisible(true);
                setDividerVisible(true);
            } else {
                setFastTakeVisible(false);
                setDividerVisible(false);
            }
            if (userModeAllowed) {
                setUserModeVisible(true);
                setSettingVisible(true);
            } else {
                setUserModeVisible(false);
                setSettingVisible(false);
            }
            // Made visible before the fade starts so the fade has something to show.
            mainLayout.setVisibility(VISIBLE);
            AnimationUtils2.fadeView(mainLayout, 200, 0, 0, 1, false, null);
            return true;
        } else {
            hideMainLayout();
        }
        return false;
    }

    /**
     * Video-tab panel toggle with the same return rule as toggleFastTakeLayout. It shows the torch
     * row only for a non-front camera, building it on first use.
     */
    @SuppressLint("ClickableViewAccessibility")
    private boolean toggleMainLayout() {
        if (mainLayout.getVisibility() != VISIBLE) {
            // 后置摄像头时显示视频补光灯选项
            if (getCameraId() != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                initVideoTorch();
                videoTorchLayout.setVisibility(VISIBLE);
            }
            // The divider and fast-take row belong to the photo panel and are hidden here.
            divider.setVisibility(GONE);
            fastTakeLayout.setVisibility(GONE);

            mainLayout.setVisibility(VISIBLE);
            // Sets the user mode row visible directly, without the userModeAllowed check and
            // selection refresh done by setUserModeVisible.
            userModeLayout.setVisibility(VISIBLE);
            setSettingVisible(true);
            AnimationUtils2.fadeView(mainLayout, 200, 0, 0, 1, false, null);
            return true;
        } else {
            hideMainLayout();
        }
        return false;
    }

    /**
     * Swaps the flash button and flashSpacer so that exactly one of them occupies that slot in the
     * rear row.
     */
    private void updateFlashLayoutIcons() {
        if (null != flashButton && null != flashSpacer) {
            if (flashEnabled) {
                flashButton.setVisibility(View.VISIBLE);
                flashSpacer.setVisibility(View.GONE);
            } else {
                //隐藏闪光灯
                flashButton.setVisibility(View.GONE);
                flashSpacer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateFlashIcon(boolean show) {
        if (show) {
            ImageUtils2.setImageColorFilter(getContext(), flashButton, selectedColor);
        } else {
            ImageUtils2.setImageColorFilter(getContext(), flashButton, normalColor);
        }
    }

    /**
     * The field is updated first, then the old mode's option is un-tinted and the new one tinted.
     * Going from "off" to "torch" un-tints the Off option, tints Torch, and sets the main icon to
     * ic_flash_torch. A string outside the four cases is stored and clears the old highlight but
     * tints nothing.
     */
    private void setFlashMode(String flashMode) {
        String lastMode = this.flashMode;
        this.flashMode = flashMode;
        switch (lastMode) {
            case "on":
                ImageUtils2.setImageColorFilter(getContext(), flashOnButton, normalColor);
                break;
            case "auto":
                ImageUtils2.setImageColorFilter(getContext(), flashAutoButton, normalColor);
                break;
            case "off":
                ImageUtils2.setImageColorFilter(getContext(), flashOffButton, normalColor);
                break;
            case "torch":
                ImageUtils2.setImageColorFilter(getContext(), flashTorchButton, normalColor);
                break;
        }
        switch (this.flashMode) {
            case "on":
                flashButton.setImageResource(R.drawable.ic_flash_on);
                ImageUtils2.setImageColorFilter(getContext(), flashOnButton, selectedColor);
                break;
            case "auto":
                flashButton.setImageResource(R.drawable.ic_flash_auto);
                ImageUtils2.setImageColorFilter(getContext(), flashAutoButton, selectedColor);
                break;
            case "off":
                flashButton.setImageResource(R.drawable.ic_flash_off);
                ImageUtils2.setImageColorFilter(getContext(), flashOffButton, selectedColor);
                break;
            case "torch":
                flashButton.setImageResource(R.drawable.ic_flash_torch);
                ImageUtils2.setImageColorFilter(getContext(), flashTorchButton, selectedColor);
                break;
        }
    }

    /**
     * The row shows only when asked to and fastTakeAllowed is true; any other request hides it.
     */
    private void setFastTakeVisible(boolean show) {
        if (null != fastTakeLayout) {
            if (show && fastTakeAllowed) {
                fastTakeLayout.setVisibility(VISIBLE);
            } else {
                fastTakeLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * When the row becomes visible its chooser is resynced from SettingStorage, so changes saved
     * elsewhere are reflected.
     */
    private void setUserModeVisible(boolean show) {
        if (null != userModeLayout) {
            boolean visible = show && userModeAllowed;
            userModeLayout.setVisibility(visible ? VISIBLE : GONE);
            if (visible) {
                if (null != userModeView) {
                    userModeView.updateSelection(SettingStorage.getAppUserMode());
                }
            }
        }
    }

    private void setSettingVisible(boolean show) {
        if (null != settingLayout) {
            settingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void setDividerVisible(boolean show) {
        if (null != divider) {
            divider.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A screen counts as long when height over width exceeds 1.8888888 (17:9). For example
     * 2340/1080 ≈ 2.17 is long and 1920/1080 ≈ 1.78 is not. Type 0 gives white icons, type 1 gives
     * black only on long screens, type 2 gives black, and -1 keeps the theme while the size icons
     * still refresh.
     */
    private void refreshIconsForState(int previewType) {
        boolean longScreen = ((ShareData.m_screenRealHeight * 1.0f) / ShareData.m_screenRealWidth > 1.8888888f);
        if (previewType != -1) {
            switch (previewType) {
                case 0:
                    updateIconsTheme(false);
                    break;
                case 1:
                    updateIconsTheme(longScreen);
                    break;
                case 2:
                    updateIconsTheme(true);
                    break;
            }
        }
        updateTakePhotoIcons();
        // The preview type is passed on as updateCameraSizeImage's argument, since both use 0, 1
        // and 2 for the same three ratios.
        updateCameraSizeImage(previewType);
    }

    /**
     * Types 6, 1 and 2 switch to dark icons only when the inherited top mask height is positive; 3
     * and 4 always switch to dark. The countdown icon refreshes whatever the type.
     */
    private void updateCameraStateIcons(int previewType) {
        if (previewType != -1) {
            switch (previewType) {
                case 6:
                case 1:
                case 2:
                    updateIconsTheme(getTopMaskHeight() > 0);
                    break;
                case 3:
                case 4:
                    updateIconsTheme(true);
                    break;
            }
        }
        updateRecordCountdownIcon(getTopMaskHeight() > 0);
    }

    /**
     * The argument is compared with the ratio codes 0 (9:16 or full), 1 (3:4) and 2 (1:1); any
     * other value leaves the icon unchanged. 3:4 uses the same long-screen test as
     * refreshIconsForState.
     */
    private void updateCameraSizeImage(int cameraId) {
        boolean longScreen = (((float) ShareData.m_screenRealHeight) / (float) ShareData.m_screenRealWidth) > 1.8888888f;
        if (cameraId == 0) {
            //9:16
            if (fullRatio) {
                cameraSizeButton.setImageResource(R.drawable.ic_camerasize_full_white);
            } else {
                cameraSizeButton.setImageResource(R.drawable.ic_camerasize_9_16_white);
            }
        } else if (cameraId == 1) {
            //3:4
            cameraSizeButton.setImageResource(longScreen ? R.drawable.ic_camerasize_3_4_black : R.drawable.ic_camerasize_3_4_white);
        } else if (cameraId == 2) {
            //1:1
            cameraSizeButton.setImageResource(R.drawable.ic_camerasize_1_1_black);
        }

    }

    /**
     * Callers pass getTopMaskHeight() > 0 as the argument. True selects the black icons, and the
     * callback's isBusy picks the on or off variant, counting as off when there is no callback.
     */
    private void updateRecordCountdownIcon(boolean longScreen) {
        boolean busy = null != callback && callback.isBusy();
        if (longScreen) {
            cameraSizeButton.setImageResource(
                    busy ? R.drawable.ic_record_countdown_on_black
                            : R.drawable.ic_record_countdown_off_black);
        } else {
            cameraSizeButton.setImageResource(
                    busy ? R.drawable.ic_record_countdown_on_white
                            : R.drawable.ic_record_countdown_off_white);
        }
    }

    /**
     * The callback's getFlashMode result picks which ratio button is reset to normal and
     * getCameraId picks which is tinted selected. Without a callback these default to -1 and 1, so
     * the 1:1 button is reset and the 3:4 button tinted.
     */
    private void updateTakePhotoIcons() {
        int flashMode = -1;
        if (null != callback) {
            flashMode = callback.getFlashMode();
        }
        int cameraId = 1;
        if (null != callback) {
            cameraId = callback.getCameraId();
        }
        // The 9:16 image is reapplied first, following fullRatio, before any tint changes.
        if (fullRatio) {
            cameraSize916Button.setImageResource(R.drawable.ic_camerasize_full_black);
        } else {
            cameraSize916Button.setImageResource(R.drawable.ic_camerasize_9_16_black);
        }

        if (flashMode == 0) {
            ImageUtils2.setImageColorFilter(getContext(), cameraSize916Button, normalColor);
        } else if (flashMode == 1) {
            ImageUtils2.setImageColorFilter(getContext(), cameraSize34Button, normalColor);
        } else {
            ImageUtils2.setImageColorFilter(getContext(), cameraSize11Button, normalColor);
        }
        if (cameraId == 0) {
            ImageUtils2.setImageColorFilter(getContext(), cameraSize916Button, selectedColor);
        } else if (cameraId == 1) {
            ImageUtils2.setImageColorFilter(getContext(), cameraSize34Button, selectedColor);
        } else {
            ImageUtils2.setImageColorFilter(getContext(), cameraSize11Button, selectedColor);
        }
    }

    /**
     * Dark icons for light backgrounds, white otherwise; the patch button follows even while
     * hidden.
     */
    private void updateIconsTheme(boolean longScreen) {
        if (longScreen) {
            switchCameraButton.setImageResource(R.drawable.ic_switch_camera_black);
            patchCameraButton.setImageResource(R.drawable.ic_to_patch_camera_black);
            basicSettingButton.setImageResource(R.drawable.ic_set_basic_black);
        } else {
            switchCameraButton.setImageResource(R.drawable.ic_switch_camera_white);
            patchCameraButton.setImageResource(R.drawable.ic_to_patch_camera_white);
            basicSettingButton.setImageResource(R.drawable.ic_set_basic_white);
        }
    }

    /**
     * The argument is a timer in seconds. The text for the previous value goes back to black, then
     * the new value's text is highlighted and both timer icons updated. Going from 3 to 10
     * blackens "3s", highlights "10s" and sets both icons to ic_timeing_takepic_10. A value
     * outside 0, 1, 2, 3 and 10 is stored but highlights nothing.
     */
    private void setTakenTimer(int zoom) {
        int timerId = takenTimerSeconds;
        takenTimerSeconds = zoom;
        if (timerId == 0) {
            delayOffText.setTextColor(getResources().getColor(R.color.black));
        } else if (timerId == 1) {
            delay1sText.setTextColor(getResources().getColor(R.color.black));
        } else if (timerId == 2) {
            delay2sText.setTextColor(getResources().getColor(R.color.black));
        } else if (timerId == 3) {
            delay3sText.setTextColor(getResources().getColor(R.color.black));
        } else if (timerId == 10) {
            delay10sText.setTextColor(getResources().getColor(R.color.black));
        }
        if (this.takenTimerSeconds == 0) {
            delayOffText.setTextColor(selectedColor);
            delayPhotoBackButton.setImageResource(R.drawable.ic_timeing_takepic_0);
            delayPhotoFrontButton.setImageResource(R.drawable.ic_timeing_takepic_0);
        } else if (this.takenTimerSeconds == 1) {
            delay1sText.setTextColor(selectedColor);
            delayPhotoBackButton.setImageResource(R.drawable.ic_timeing_takepic_1);
            delayPhotoFrontButton.setImageResource(R.drawable.ic_timeing_takepic_1);
        } else if (this.takenTimerSeconds == 2) {
            delay2sText.setTextColor(selectedColor);
            delayPhotoBackButton.setImageResource(R.drawable.ic_timeing_takepic_2);
            delayPhotoFrontButton.setImageResource(R.drawable.ic_timeing_takepic_2);
        } else if (this.takenTimerSeconds == 3) {
            delay3sText.setTextColor(selectedColor);
            delayPhotoBackButton.setImageResource(R.drawable.ic_timeing_takepic_3);
            delayPhotoFrontButton.setImageResource(R.drawable.ic_timeing_takepic_3);
        } else if (this.takenTimerSeconds == 10) {
            delay10sText.setTextColor(selectedColor);
            delayPhotoBackButton.setImageResource(R.drawable.ic_timeing_takepic_10);
            delayPhotoFrontButton.setImageResource(R.drawable.ic_timeing_takepic_10);
        }
    }

    /**
     * Both camera rows get the same icon, so switching cameras does not need a repaint.
     */
    private void refreshTouchIcons() {
        if (touchTakePhoto) {
            touchPhotoBackButton.setImageResource(R.drawable.ic_touch_takepic_on);
            touchPhotoFrontButton.setImageResource(R.drawable.ic_touch_takepic_on);
        } else {
            touchPhotoBackButton.setImageResource(R.drawable.ic_touch_takepic_off);
            touchPhotoFrontButton.setImageResource(R.drawable.ic_touch_takepic_off);
        }
    }

    /**
     * Only the visible camera row's timer button is tinted, chosen by the inherited camera id.
     */
    private void updateTouchTakeIcons(boolean show) {
        if (show) {
            if (getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                ImageUtils2.setImageColorFilter(getContext(), delayPhotoFrontButton, selectedColor);
            } else {
                ImageUtils2.setImageColorFilter(getContext(), delayPhotoBackButton, selectedColor);
            }
        } else {
            if (getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                ImageUtils2.setImageColorFilter(getContext(), delayPhotoFrontButton, normalColor);
            } else {
                ImageUtils2.setImageColorFilter(getContext(), delayPhotoBackButton, normalColor);
            }
        }
    }

    private void rotateSwitchCameraIcon() {
        if (null != switchCameraButton) {
            // Each tap starts the spin from 0 and runs it for 250 ms, so the icon ends upside down
            // rather than accumulating turns.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(switchCameraButton, "rotation", 0, 180);
            objectAnimator.setDuration(250);
            objectAnimator.start();
        }
    }


    /**
     * With basicSettingEnabled false, the ratio panel is asked to hide before the visibility
     * toggle runs.
     */
    public void toggleCameraSizeLayout() {
        if (!basicSettingEnabled) {
            //隐藏其它
            hideCameraSizeLayoutIfShown();
        }
        toggleCameraSizeVisibility();
    }

    /**
     * While topBarVisible is true this view claims every touch first and consumes it, so no child
     * button receives taps. onEnter and onExit switch this.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return topBarVisible || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return topBarVisible || super.onTouchEvent(event);
    }

    public void enableButtons() {
        // Opens the inherited isBtnClickable gate that the click listener checks before
        // dispatching.
        setBtnIsClick(true);
    }

    /**
     * Clearing the mirror flag also stops updatePatchTip from showing the tip or patch button in
     * tab 1 until the flag is set true again.
     */
    public void hidePatchCameraTip() {
        if (uiConfig != null) {
            uiConfig.setMirror(false);
        }
        if (patchCameraTip != null && patchCameraTip.getVisibility() == View.VISIBLE) {
            patchCameraTip.setVisibility(View.GONE);
        }
    }

    public void setPatchCameraVisible(boolean visible) {
        // Tag 10 shows or hides the patch button and topSpacer together.
        setButtonsVisible(visible, 10);
    }

    /**
     * A disabled button stays in place at 30% opacity.
     */
    public void setBtnCameraSizeClickable(boolean clickable) {
        if (cameraSizeButton != null) {
            cameraSizeButton.setEnabled(clickable);
            cameraSizeButton.setClickable(clickable);
            cameraSizeButton.setAlpha(clickable ? 1.0f : 0.3f);
        }
    }

    /**
     * Both the row's tag, checked by its own click handler, and the chooser's buttons follow this
     * flag.
     */
    public void setUserModeLayoutClickable(boolean clickable) {
        if (null != userModeLayout) {
            userModeLayout.setTag(clickable);
        }
        if (null != userModeView) {
            userModeView.setButtonsClickable(clickable);
        }
    }

    public View getPatchCameraTipView() {
        return patchCameraTip;
    }

    /**
     * The pair of overrides turns topBarVisible on while entered and off on exit, which toggles
     * the touch interception above.
     */
    @Override
    public void onEnter() {
        LogUtils.logInfoWithTag("CameraHeadController", "CameraHeadController --> lockUIUpdate: ");
        topBarVisible = true;
    }

    @Override
    public void onExit() {
        LogUtils.logInfoWithTag("CameraHeadController", "CameraHeadController --> unlockUIUpdate: ");
        topBarVisible = false;
    }

    /**
     * Does nothing without uiConfig. setModeState runs first so icons and row order match the tab
     * before the stored values are applied. The values are read from uiConfig's getters as written
     * here: getZoom for the timer, isFlash for touch, isBeauty for fast take, isShutterSound for
     * fastTakeAllowed and isWatermark for flashEnabled.
     */
    public void restoreState() {
        if (uiConfig == null) {
            return;
        }
        setModeState(tabType);
        setTakenTimer(uiConfig.getZoom());
        touchTakePhoto = uiConfig.isFlash();
        refreshTouchIcons();
        fastTakeOn = uiConfig.isBeauty();
        fastTakeSwitch.setSwitchStatusWithoutCB(fastTakeOn);
        // The two allowed flags change only the field; rows change at the next visibility setter
        // or panel toggle.
        fastTakeAllowed = uiConfig.isShutterSound();
        flashEnabled = uiConfig.isWatermark();
        if (flashOptionLayout != null) {
            // The video torch mode is stored even if its texts are not built yet, and its hint
            // goes out with notify false. The photo flash mode then comes from getMode(1).
            setFlashModeAndNotify(uiConfig.getMode(2), false);
            setFlashMode(uiConfig.getMode(1));
        }
    }

    /**
     * The inherited frame type change also repaints the theme and ratio icons.
     */
    @Override
    public void setFrameType(int ratio) {
        super.setFrameType(ratio);
        refreshIconsForState(ratio);
    }

    /**
     * The inherited preview type change also repaints the theme and countdown icons.
     */
    @Override
    public void setPreviewType(int previewType) {
        super.setPreviewType(previewType);
        updateCameraStateIcons(previewType);
    }

    public void updatePatchIcon(int previewType) {
        // Uses the same 17:9 long-screen test and 0/1/2 branches as refreshIconsForState; other
        // types leave the icon as it is.
        boolean longScreen = ((ShareData.m_screenRealHeight * 1.0f) / ShareData.m_screenRealWidth > 1.8888888f);
        switch (previewType) {
            case 0:
                patchCameraButton.setImageResource(R.drawable.ic_to_patch_camera_white);
                break;
            case 1:
                patchCameraButton.setImageResource(longScreen ? R.drawable.ic_to_patch_camera_black : R.drawable.ic_to_patch_camera_white);
                break;
            case 2:
                patchCameraButton.setImageResource(R.drawable.ic_to_patch_camera_black);
                break;
        }
    }

    public void updatePatchTip(int previewType) {
        // Type 2 hides both tip and button. Type 1 shows them only while uiConfig reports mirror,
        // placing the tip 300 by 106 design units from the top left plus the notch offset. Other
        // types change nothing.
        if (previewType == 2) {
            patchCameraTip.setVisibility(View.GONE);
            setPatchCameraVisible(false);
        } else if (previewType == 1) {
            if (uiConfig != null && uiConfig.isMirror()) {
                setPatchCameraVisible(true);
                // The cast holds because the tip was added to this FrameLayout with FrameLayout
                // params.
                final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) patchCameraTip.getLayoutParams();
                params.leftMargin = ScreenScaleUtils.scaleByWidth1080(300);
                params.topMargin = ScreenScaleUtils.scaleByHeight1920(106);
                if (ShareData.m_HasNotch) {
                    params.topMargin += ShareData.m_realStatusBarHeight;
                }
                patchCameraTip.setVisibility(View.VISIBLE);
            } else {
                patchCameraTip.setVisibility(View.GONE);
                setPatchCameraVisible(false);
            }
        }
    }

    /** Closes the head bar's open popup (settings, ratio); true when one was open. */
    public boolean closePopup() {
        // The main-panel result is stored in a local first, so the ratio panel hide still runs
        // even when the main panel was open.
        boolean main = hideMainLayout();
        return hideCameraSizeLayoutIfShown() || main;
    }

    public boolean hideCameraSizeLayoutIfShown() {
        // The animated form of hideCameraSizeLayout, used by the click listener and both hide
        // paths.
        return hideCameraSizeLayout(true);
    }

    @Override
    public void setCallback(CameraControl callback) {
        super.setCallback(callback);
    }

    @Override
    public void setBtnIsClick(boolean state) {
        super.setBtnIsClick(state);
    }

    /**
     * Changes the caller's LinearLayout params to weight 1, so zero-width spacers share leftover
     * width. Null gets plain params with no weight.
     */
    private Space createSpacer(ViewGroup.LayoutParams params) {
        if (params == null) {
            params = new ViewGroup.LayoutParams(0, ScreenScaleUtils.scaleByHeight1920(1));
        } else if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).weight = 1;
        }
        Space space = new Space(getContext());
        space.setLayoutParams(params);
        return space;
    }

    public void setBasicLayoutVisible(boolean visible) {
        setTopLayoutVisible(visible);
    }

    public void setTopLayoutVisible(boolean visible) {
        if (topLayout != null) {
            topLayout.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * The shared listener is attached as a touch listener, so the press and release callbacks and
     * the tap dispatch all come through touch events. A null rect leaves the default padding.
     */
    @SuppressLint("ClickableViewAccessibility")
    private ImageView createImageButton(ViewGroup.LayoutParams params, int id,
                                        int resid, Rect mPaddingRect,
                                        OnAnimationClickListener listener) {
        if (null == params) {
            params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        ImageView childView = new ImageView(getContext());
        if (mPaddingRect != null) {
            childView.setPadding(mPaddingRect.left, mPaddingRect.top, mPaddingRect.right, mPaddingRect.bottom);
        }
        childView.setId(id);
        childView.setImageResource(resid);
        childView.setOnTouchListener(listener);
        childView.setLayoutParams(params);
        return childView;
    }

    /**
     * Tab 1 and tab 2 refresh the size button, the basic button (including row order) and the
     * patch tip; tab 1 also unlocks user mode. Other values do nothing.
     */
    public void setModeState(int tabType) {
        if (tabType == 1) {
            setCameraSizeVisible(true, tabType);
            setBasicButtonVisible(true, tabType);
            updatePatchTip(tabType);
            setUserModeLayoutClickable(true);
        } else if (tabType == 2) {
            setCameraSizeVisible(true, tabType);
            setBasicButtonVisible(true, tabType);
            updatePatchTip(tabType);
        }
    }

    /**
     * Same as createImageButton but builds an MImageView, so the caller can set its type
     * afterwards.
     */
    @SuppressLint("ClickableViewAccessibility")
    private MImageView createMImageButton(ViewGroup.LayoutParams params, int id, int resId, Rect mPaddingRect, OnAnimationClickListener listener) {
        if (null == params) {
            params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        MImageView childView = new MImageView(getContext());
        if (mPaddingRect != null) {
            childView.setPadding(mPaddingRect.left, mPaddingRect.top, mPaddingRect.right, mPaddingRect.bottom);
        }
        childView.setId(id);
        childView.setImageResource(resId);
        childView.setOnTouchListener(listener);
        childView.setLayoutParams(params);
        return childView;
    }

    /**
     * Returns true once a hide has begun, even though the animated path sets GONE only when the
     * fade ends. Returns false when the panel is not visible or a fade is already running.
     */
    public boolean hideCameraSizeLayout(boolean animate) {
        if (!cameraSizeAnimating) {
            if (null != cameraSizeLayout && cameraSizeLayout.getVisibility() == VISIBLE) {
                if (animate) {
                    AnimationUtils2.fadeView(cameraSizeLayout, 200, 0, 1, 0, false, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            cameraSizeAnimating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            cameraSizeLayout.setVisibility(GONE);
                            cameraSizeAnimating = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {
                    cameraSizeLayout.setVisibility(GONE);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whether the main panel was hidden. When it is hidden, the torch, front and rear rows
     * are set GONE, both option rows close with their tints reset, and the divider hides.
     */
    public boolean hideMainLayoutAnimated(boolean animated) {
        boolean hidden = false;
        if (!mainLayoutAnimating) {
            if (null != mainLayout && mainLayout.getVisibility() == VISIBLE) {
                if (animated) {

                    AnimationUtils2.fadeView(mainLayout, 200, 0, 1, 0, false, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mainLayoutAnimating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mainLayoutAnimating = false;
                            mainLayout.setVisibility(GONE);
                            videoTorchLayout.setVisibility(GONE);
                            frontCameraLayout.setVisibility(GONE);
                            flashLayout.setVisibility(GONE);
                            hideFlashLayout();
                            hideDelayLayout();
                            setDividerVisible(false);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {
                    mainLayout.setVisibility(GONE);
                    videoTorchLayout.setVisibility(GONE);
                    frontCameraLayout.setVisibility(GONE);
                    flashLayout.setVisibility(GONE);
                    hideFlashLayout();
                    hideDelayLayout();
                    setDividerVisible(false);
                }
                hidden = true;
            }
        }
        // Runs whether or not the main panel was hidden, so any main-panel hide request also
        // closes the ratio panel.
        hideCameraSizeLayoutIfShown();
        return hidden;
    }

    /**
     * Only GONE counts as closed, so an INVISIBLE panel takes the hide path. The ratio icons are
     * refreshed before the panel appears.
     */
    public void toggleCameraSizeVisibility() {
        if (null == cameraSizeLayout) {
            initCameraSizeState();
        }
        int visibility = cameraSizeLayout.getVisibility();
        if (visibility == GONE) {
            //展开
            updateTakePhotoIcons();
            cameraSizeLayout.setVisibility(VISIBLE);
            AnimationUtils2.fadeView(cameraSizeLayout, 200, 0, 0, 1, false, null);
        } else {
            //折叠
            hideCameraSizeLayoutIfShown();
        }
    }

    /**
     * Builds the torch row once. Later calls return at the null check, and the row's children are
     * created only here. It is laid out as label, weighted gap, open text, close text.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initVideoTorch() {
        if (null == videoTorchLayout) {
            return;
        }
        if (null == openTorchText || null == closeTorchText) {
            // Alpha 51 of 255 makes the unselected text black at 20% opacity.
            int videoTextNormalColor = ColorUtils.setAlphaComponent(Color.BLACK, 51);
            Resources resources = getResources();

            TextView videoTorchTextView = new TextView(getContext());
            videoTorchTextView.setGravity(Gravity.CENTER);
            videoTorchTextView.setText(getContext().getString(R.string.camera_video_torch));
            videoTorchTextView.setTextColor(videoTextNormalColor);
            videoTorchTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textParams.leftMargin = ScreenScaleUtils.scaleByWidth1080(48);
            videoTorchLayout.addView(videoTorchTextView, textParams);

            View space0 = new Space(getContext());
            LinearLayout.LayoutParams space0Params = new LinearLayout.LayoutParams(0, 1);
            space0Params.weight = 1;
            videoTorchLayout.addView(space0, space0Params);

            openTorchText = new TextView(getContext());
            openTorchText.setGravity(Gravity.CENTER);
            openTorchText.setId(R.id.tv_video_open_light);
            openTorchText.setText(resources.getString(R.string.camera_video_open_torch));
            openTorchText.setTextColor(videoTextNormalColor);
            openTorchText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            openTorchText.setPadding(ScreenScaleUtils.scaleByWidth1080(30), 0, ScreenScaleUtils.scaleByWidth1080(80), 0);
            openTorchText.setOnTouchListener(clickListener);
            LinearLayout.LayoutParams openTorchTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            videoTorchLayout.addView(openTorchText, openTorchTextParams);

            closeTorchText = new TextView(getContext());
            closeTorchText.setGravity(Gravity.CENTER);
            closeTorchText.setId(R.id.tv_video_close_light);
            closeTorchText.setText(resources.getString(R.string.camera_video_close_torch));
            closeTorchText.setTextColor(videoTextNormalColor);
            closeTorchText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            closeTorchText.setPadding(ScreenScaleUtils.scaleByWidth1080(24), 0, ScreenScaleUtils.scaleByWidth1080(60), 0);
            closeTorchText.setOnTouchListener(clickListener);
            LinearLayout.LayoutParams closeTorchTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            videoTorchLayout.addView(closeTorchText, closeTorchTextParams);

            // The initial highlight follows videoFlashMode, so a mode stored before the row
            // existed is shown correctly.
            if (videoFlashMode.equals("off")) {
                closeTorchText.setTextColor(selectedColor);
            } else {
                openTorchText.setTextColor(selectedColor);
            }

        }
    }

    /**
     * The mode is stored before the null check, so it survives until initVideoTorch builds the
     * texts. The hint is sent with true, and only after the texts exist.
     */
    private void setVideoFlash(@NonNull String mode) {
        videoFlashMode = mode;
        if (null == openTorchText || null == closeTorchText) {
            return;
        }
        int videoTextNormalColor = ColorUtils.setAlphaComponent(Color.BLACK, 51);
        if (mode.equals("off")) {
            openTorchText.setTextColor(videoTextNormalColor);
            closeTorchText.setTextColor(selectedColor);
        } else {
            openTorchText.setTextColor(selectedColor);
            closeTorchText.setTextColor(videoTextNormalColor);
        }
        if (null != callback) {
            callback.showHint(mode, true);
        }
    }

    /**
     * Behaves like setVideoFlash except that the caller picks the hint's second argument;
     * restoreState passes false.
     */
    private void setFlashModeAndNotify(@NonNull String mode, boolean notify) {
        videoFlashMode = mode;
        if (null == openTorchText || null == closeTorchText) {
            return;
        }
        int videoTextNormalColor = ColorUtils.setAlphaComponent(Color.BLACK, 51);
        if (mode.equals("off")) {
            openTorchText.setTextColor(videoTextNormalColor);
            closeTorchText.setTextColor(selectedColor);
        } else {
            openTorchText.setTextColor(selectedColor);
            closeTorchText.setTextColor(videoTextNormalColor);
        }
        if (null != callback) {
            callback.showHint(mode, notify);
        }
    }

    /**
     * The Rect argument is applied as padding. Null params default to 60 by 60 through
     * ShareData.PxToDpi_xhdpi. Text starts in normalColor at 13 dip.
     */
    @SuppressLint("ClickableViewAccessibility")
    private TextView createTextButton(ViewGroup.LayoutParams params, int id, String text, Rect bgColor, OnAnimationClickListener listener) {
        if (null == params) {
            params = new ViewGroup.LayoutParams(ShareData.PxToDpi_xhdpi(60), ShareData.PxToDpi_xhdpi(60));
        }
        TextView child = new TextView(getContext());
        if (bgColor != null) {
            child.setPadding(bgColor.left, bgColor.top, bgColor.right, bgColor.bottom);
        }
        child.setId(id);
        child.setGravity(Gravity.CENTER);
        child.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        child.setTextColor(normalColor);
        child.setText(text);
        child.setOnTouchListener(listener);
        child.setLayoutParams(params);
        return child;
    }

    public void setBasicButtonVisible(boolean visible, int tabType) {
        if (basicSettingButton != null) {
            basicSettingButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            // Tab 2 sets type 9 and tab 1 sets type 8 with full opacity; the click listener itself
            // branches on tabType.
            if (tabType == 2) {
                basicSettingButton.setType(9);
            } else if (tabType == 1) {
                basicSettingButton.setType(8);
                basicSettingButton.setAlpha(1.0f);
            }
            if (visible) {
                if (tabType == 1) {
                    // Tab 1 moves the user mode and settings rows back in front of the torch row
                    // whenever the torch row is not last. For example, from torch, user mode,
                    // settings it gives user mode, settings, torch.
                    if (mainLayout.indexOfChild(videoTorchLayout) != mainLayout.getChildCount() - 1) {
                        mainLayout.removeView(userModeLayout);
                        mainLayout.removeView(settingLayout);
                        int idx = mainLayout.indexOfChild(videoTorchLayout);
                        mainLayout.addView(settingLayout, idx);
                        mainLayout.addView(userModeLayout, idx);
                    }
                } else if (tabType == 2) {
                    // Tab 2 moves user mode and then settings to the end. Settings then follows
                    // user mode, so on every later tab-2 call this block runs again and produces
                    // the same order.
                    if (mainLayout.indexOfChild(userModeLayout) != mainLayout.getChildCount() - 1) {
                        mainLayout.removeView(userModeLayout);
                        mainLayout.removeView(settingLayout);
                        mainLayout.addView(userModeLayout);
                        mainLayout.addView(settingLayout);
                    }
                }
            }
        }
    }

    /**
     * Tag 11 shows the patch slot as an INVISIBLE placeholder with no padding and the recording
     * image. Hiding it restores the small padding and the normal icon. Other tags do nothing.
     */
    public void setButtonsVisible(boolean visible, int tag) {
        if (tag == 10) {
            topSpacer.setVisibility(visible ? View.VISIBLE : View.GONE);
            patchCameraButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else if (tag == 11) {
            if (visible) {
                topSpacer.setVisibility(View.VISIBLE);
                patchCameraButton.setVisibility(View.INVISIBLE);
                patchCameraButton.setPadding(0, 0, 0, 0);
                patchCameraButton.setImageResource(R.drawable.ic_recording_bg);
            } else {
                topSpacer.setVisibility(View.GONE);
                patchCameraButton.setVisibility(View.GONE);
                patchCameraButton.setPadding(mSmallPaddingRect.left, mSmallPaddingRect.top, mSmallPaddingRect.right, mSmallPaddingRect.bottom);
                // The camera id, 1 without a callback, is passed as updatePatchIcon's preview type
                // argument.
                updatePatchIcon(callback != null ? callback.getCameraId() : 1);
            }
        }
    }

    public void setCameraSizeVisible(boolean visible, int tabType) {
        if (cameraSizeButton != null) {
            cameraSizeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            // Tab 2 prepares video mode on the callback, gives the button type 7 and shows the
            // countdown icon. Tab 1 gives type 6 and refreshes both the ratio button tints and the
            // top-row size icon.
            if (tabType == 2) {
                if (null != callback) {
                    callback.prepareVideoMode();
                }
                cameraSizeButton.setType(7);
                updateRecordCountdownIcon(getTopMaskHeight() > 0);
            } else if (tabType == 1) {
                int cameraId = null != callback ? callback.getCameraId() : 1;
                cameraSizeButton.setType(6);
                updateTakePhotoIcons();
                updateCameraSizeImage(cameraId);
            }
        }
    }

    @Override
    public void onAppUserModeChanged(@NonNull AppUserMode mode) {
        // After the inherited handling, the chooser is resynced so it shows the new mode.
        super.onAppUserModeChanged(mode);
        if (userModeView != null) {
            userModeView.updateSelection(mode);
        }
    }


    /**
     * Each icon and text is rotated in place while the bars and panels keep their layout. Torch
     * row children are rotated only if initVideoTorch has already built them; ones built later
     * stay at 0 until the next call.
     */
    @Override
    public void setRotationDegrees(int degrees, int animDuration) {
        super.setRotationDegrees(degrees, animDuration);
        patchCameraButton.setRotation(degrees);
        switchCameraButton.setRotation(degrees);
        cameraSizeButton.setRotation(degrees);
        basicSettingButton.setRotation(degrees);
        cameraSize916Button.setRotation(degrees);
        cameraSize34Button.setRotation(degrees);
        cameraSize11Button.setRotation(degrees);
        flashButton.setRotation(degrees);
        flashOnButton.setRotation(degrees);
        flashOffButton.setRotation(degrees);
        flashAutoButton.setRotation(degrees);
        flashTorchButton.setRotation(degrees);
        delayPhotoFrontButton.setRotation(degrees);
        delayPhotoBackButton.setRotation(degrees);
        delayOffText.setRotation(degrees);
        delay1sText.setRotation(degrees);
        delay2sText.setRotation(degrees);
        delay3sText.setRotation(degrees);
        delay10sText.setRotation(degrees);
        touchPhotoFrontButton.setRotation(degrees);
        touchPhotoBackButton.setRotation(degrees);
        fastTakeSwitch.setRotation(degrees);
        for (int i = 0; i < videoTorchLayout.getChildCount(); i++) {
            View childView = videoTorchLayout.getChildAt(i);
            if (childView != null) {
                childView.setRotation(degrees);
            }
        }
    }


}
