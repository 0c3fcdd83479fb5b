/*
 * Settings page where the user turns a video watermark on or off, types a name and picks a style,
 * with a live preview of an icon and the decorated name over a sample image. layoutFullScreen
 * builds the views in code, and SetData then loads the persisted flag, name and selected style
 * into them. The switch, the filtered name input and the style list's click listener all feed
 * setIcon and setWatermarkText to refresh the preview. Tapping the name slides the whole panel up
 * and opens the keyboard, and back actions undo one step at a time before saving. When enabled,
 * saving draws the preview layout into a bitmap and writes it as a PNG on a worker thread; when
 * disabled, it deletes a logo.png file. Window focus, visibility and close events hide or show the
 * system bars through setBarState, which keeps the first hidden state it receives.
 */
package com.elnenor.setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.resource.ResourceManager;
import com.elnenor.setting.CustomView.SwitchButton;
import com.elnenor.setting.adapter.VideoWaterMarkRecyclerAdapter;
import com.elnenor.setting.sites.VideoWaterMarkSite;
import com.elnenor.setting.widget.ChangeTextView;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.ScreenScaleUtils;

import app.text.filter.EmojiFilterWatcher;
import app.theme.ThemeColors;
import app.util.SoftKeyboardWatcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Implements SwitchButton.SwitchListener so the watermark switch created in layoutFullScreen
 * reports to onSwitchChanged on this page.
 */
public class VideoWaterMarkPage extends CommonPage<VideoWaterMarkSite> implements SwitchButton.SwitchListener {


    /**
     * Outer vertical container below the title bar; animateNameUp and animateNameDown slide this
     * view, and keyboardPanel watches it.
     */
    private LinearLayout nameLayout;
    /**
     * Holds the most recent slide animation; each animate call replaces it with a new one.
     */
    private ObjectAnimator slideAnimator;
    /**
     * Preview icons indexed by style position, so valid indexes are 0 to 8; setIcon reads it with
     * either the adapter's selected position or a clicked modelIndex.
     */
    private int[] styleDrawables = {R.drawable.view_water_show_1, R.drawable.view_water_show_2, R.drawable.view_water_show_3, R.drawable.view_water_show_4, R.drawable.view_water_show_5, R.drawable.view_water_show_6, R.drawable.view_water_show_7, R.drawable.view_water_show_8, R.drawable.view_water_show_9};
    private SoftKeyboardWatcher keyboardPanel;
    private EmojiFilterWatcher nameWatcher;

    private ChangeTextView watermarkText;
    private ImageView watermarkIcon;

    private LinearLayout previewLayout;
    private View maskView;

    /**
     * True while nameLayout is slid up for editing; onBack and the keyboard callbacks read it to
     * decide whether to slide the panel back down.
     */
    private boolean nameExpanded = false;
    /**
     * Updated by the keyboardPanel callbacks; while it is false, every back action hides the
     * keyboard before doing anything else.
     */
    private boolean keyboardHidden = true;
    /**
     * Mirrors the switch and the persisted setting; setWatermarkText only shows text while it is
     * true, and saveAndClose branches on it.
     */
    private boolean watermarkEnabled = false;
    /**
     * Loaded from settings in SetData and may be null.
     */
    private String savedName = "";
    /**
     * Distance nameLayout moves up while the name is edited, converted once through
     * ShareData.PxToDpi_xxhdpi.
     */
    private int panelOffset = ShareData.PxToDpi_xxhdpi(833);
    /**
     * -1 means no state has been captured yet; see setBarState.
     */
    private int originalBarState = -1;
    /**
     * -1 means nothing has been applied, which forces the next setBarState call through.
     */
    private int lastBarState = -1;

    /**
     * Created in SetData, so decorateText and onSwitchChanged, which read getSelectedPosition,
     * need SetData to have run first.
     */
    private VideoWaterMarkRecyclerAdapter adapter;

    private EmojiFilterWatcher.OnTextFilteredListener inputListener;
    private VideoWaterMarkRecyclerAdapter.VideoWaterMarkClickListener itemClickListener;
    private TextView nameText;
    private EditText nameEditText;
    private SwitchButton watermarkSwitch;
    private RecyclerView styleList;

    /**
     * Deletes logo.png from the resource manager's filterDir if it is present; saveAndClose calls
     * it when the watermark is off. A missing file is skipped, and the result of delete is
     * ignored.
     */
    private void init() {
        //删除logo.png
        String logoPath = ResourceManager.getInstance().filterDir + "/logo.png";
        File out = new File(logoPath);
        if (out.exists()) {
            out.delete();
        }


    }

    public VideoWaterMarkPage(Context context, VideoWaterMarkSite site) {
        super(context, site);

    }

    //键盘
    private void hideKeyboard() {
        // Uses the page's window token, so the keyboard is hidden whichever view inside the page
        // holds focus.
        InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(com.elnenor.setting.VideoWaterMarkPage.this.getApplicationWindowToken(), 0);
    }

    /**
     * Builds the two callbacks that the rest of the page wires up: inputListener is handed to
     * nameWatcher in layoutFullScreen and itemClickListener to the adapter in SetData, so both
     * must exist before those run.
     */
    private void initListeners() {
        this.itemClickListener = new VideoWaterMarkRecyclerAdapter.VideoWaterMarkClickListener() {
            @Override
            public void onItemClick(int modelIndex, View v) {
                // A style tap re-renders the current input. decorateText takes the decoration from
                // the adapter's selected position, while the icon uses modelIndex directly; the
                // tapped item is then scrolled toward the centre.
                setWatermarkText(watermarkText, nameEditText.getText().toString());
                setIcon(watermarkIcon, modelIndex);
                scrollToView(v);
            }
        };
        this.inputListener = new EmojiFilterWatcher.OnTextFilteredListener() {
            @Override
            public void onTextFiltered(CharSequence str) {
                // Each filtered change to the name input updates the preview text at once.
                setWatermarkText(watermarkText, str.toString());
            }
        };
    }

    /**
     * Detaching the keyboard watcher first stops its callbacks from moving the panel while the
     * page closes. The typed name is stored in both branches, even when it is empty, and only
     * after that is the page closed through the site.
     */
    private void saveAndClose() {
        keyboardPanel.detach();
        if (watermarkEnabled) {
            SettingStorage.getSettingInfoWithContext(getContext()).setWatermarkEnabled(true);
            //保存水印
            saveWaterMark();
        } else {
            SettingStorage.getSettingInfoWithContext(getContext()).setWatermarkEnabled(false);
            //删除logo.png
            init();
        }
        SettingStorage.getSettingInfoWithContext(getContext()).setSavedName(nameEditText.getText().toString());
        site.closePage(getContext(), null);

    }


    /**
     * The bitmap is drawn on the calling thread because view drawing belongs on the UI thread;
     * only the PNG encoding and the file write run on the named worker thread, so the page can
     * close before the write ends.
     */
    private void saveWaterMark() {
        final Bitmap bitmap = captureView(previewLayout);
        if (bitmap == null) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                saveBitmap(bitmap);
            }
        }, "saveWaterMark");
        t.start();
    }

    /**
     * visibility follows View.VISIBLE/View.GONE: VISIBLE shows the status and navigation bars,
     * GONE hides them. Any other value hides them but is never captured as the original state.
     */
    private void setBarState(int visibility) {    //栏状态
        // Repeating the last applied visibility does nothing, so callers that need the call to go
        // through set lastBarState to -1 first.
        if (!(visibility == this.lastBarState)) {
            int barState = ShareData.showOrHideStatusAndNavigation(this.getContext(), visibility == View.VISIBLE, this.originalBarState, visibility == View.VISIBLE, ShareData.m_HasNotch);
            // The first time the bars are hidden (GONE), the state returned by ShareData is kept in
            // originalBarState and passed back on every later call. Showing (VISIBLE) never overwrites
            // it.
            if (this.originalBarState == -1 && visibility == View.GONE) {
                this.originalBarState = barState;
            }
            this.lastBarState = visibility;
        }
    }

    @Override
    public boolean isGestureEnabled() {
        return true;
    }

    @Override
    public void initViews() {
        // Only prepares the listeners; the views themselves are built in layoutFullScreen.
        this.initListeners();
    }

    @Override
    protected void onSwipeBack() {
        // Same sequence as the title bar's back icon: hide an open keyboard, then save and close,
        // whether or not the panel is raised.
        if (!this.keyboardHidden) {
            this.hideKeyboard();
            this.keyboardHidden = true;
        }
        this.saveAndClose();
    }

    @Override
    public void SetData(HashMap<String, Object> params) {
        // Relies on the views built in layoutFullScreen. The switch is set without its callback,
        // so onSwitchChanged does not fire, and the mask is therefore set here by hand; when
        // disabled, the switch is left in its initial state.
        this.watermarkEnabled = SettingStorage.getSettingInfoWithContext(this.getContext()).isWatermarkEnabled();
        if (this.watermarkEnabled) {
            this.watermarkSwitch.setSwitchStatusWithoutCB(true);
            // Enabled hides the mask so the lower panel takes touches; disabled shows it as a
            // clickable cover that absorbs taps on the name box and the style list.
            maskView.setClickable(false);
            maskView.setVisibility(View.INVISIBLE);
        } else {
            maskView.setClickable(true);
            maskView.setVisibility(View.VISIBLE);
        }

        // A new adapter is made on each call, and its selected position drives the list scroll,
        // the icon and the text decoration below.
        this.adapter = new VideoWaterMarkRecyclerAdapter(getContext());
        this.adapter.setItemClickListener(this.itemClickListener);
        this.styleList.setAdapter(this.adapter);
        this.styleList.scrollToPosition(this.adapter.getSelectedPosition());

        // getSavedName may return null. fillNameInput and showName handle null through
        // TextUtils.isEmpty, but setWatermarkText calls getBytes on its argument, so it is only
        // called for a non-null name.
        this.savedName = SettingStorage.getSettingInfoWithContext(this.getContext()).getSavedName();
        fillNameInput(this.savedName);
        showName(this.savedName);
        setIcon(this.watermarkIcon, this.adapter.getSelectedPosition());
        if (this.savedName != null) {
            setWatermarkText(this.watermarkText, this.savedName);
        }
    }

    @Override
    public void onBack() {
        // Each back press undoes one layer: an open keyboard is hidden first, then a raised panel
        // slides down, and only when neither applies does the page save and close.
        if (!this.keyboardHidden) {
            this.hideKeyboard();
            this.keyboardHidden = true;
        } else if (this.nameExpanded) {
            this.animateNameDown(this.nameLayout);
            this.nameExpanded = false;
        } else {
            this.saveAndClose();
        }
    }

    @Override
    public void onClose() {
        // The bars are shown again after the base close logic runs.
        super.onClose();
        this.setBarState(View.VISIBLE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Focus came back, so forget the last state and hide the bars again even if GONE was
            // the last value applied.
            this.lastBarState = -1;
            this.setBarState(View.GONE);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // When the window goes away the bars are shown, otherwise they are hidden.
        this.setBarState((visibility == View.GONE) ? View.VISIBLE : View.GONE);
    }

    private void showName(String s) {
        // A non-empty name shows in opaque black; an empty or null name shows the input prompt
        // string in black_50 instead.
        if (!TextUtils.isEmpty(s)) {
            this.nameText.setText(s);
            this.nameText.setTextColor(0xff000000);
        } else {
            this.nameText.setText(R.string.video_videoWaterMark_inputYouName);
            this.nameText.setTextColor(this.getResources().getColor(R.color.black_50));
        }
    }

    private String decorateText(String s) {
        // The decoration depends on the adapter's selected style. For the name Ann, positions 0, 4
        // and 8 give ©Ann, positions 1, 5 and 6 leave Ann, positions 2, 3 and 7 give -Ann-, and
        // any other position falls through to the plain name.
        switch (this.adapter.getSelectedPosition()) {
            case 0:
            case 4:
            case 8: {
                return "©" + s;
            }
            case 1:
            case 5:
            case 6: {
                return s;
            }
            case 2:
            case 3:
            case 7: {
                return "-" + s + "-";
            }
        }
        return s;
    }

    private void animateNameUp(View v) {
        //逐渐上升
        this.slideAnimator = ObjectAnimator.ofFloat(v, "translationY", 0f, (float) (-this.panelOffset));
        this.slideAnimator.setDuration(200L);
        this.slideAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                nameText.setVisibility(View.INVISIBLE);
                nameEditText.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animator animation) {
                focusEditText(nameEditText);
            }
        });
        this.slideAnimator.start();
    }

    //键盘收回，底盘恢复

    private void animateNameDown(View v) {
        // Reverse of animateNameUp. It always starts from -panelOffset, whatever the current
        // translation, and at the end it refreshes the label from the edit box's text and shows
        // the label in its place.
        this.slideAnimator = ObjectAnimator.ofFloat(v, "translationY", (float) (-this.panelOffset), 0f);
        this.slideAnimator.setDuration(200L);
        this.slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            public void onAnimationEnd(Animator animation) {
                showName(nameEditText.getText().toString());
                nameText.setVisibility(View.VISIBLE);
                nameEditText.setVisibility(View.INVISIBLE);
            }
        });
        this.slideAnimator.start();
    }

    private void scrollToView(View v) {
        // Scrolls the style list by the distance between the view's horizontal centre on screen
        // and the screen centre. Example: on a screen 1080 wide, an item at x 700 with width 200
        // has its centre at 800, so the list scrolls by 800 - 540 = 260 pixels and the item ends
        // up centred.
        if ((v == null) || (this.styleList == null)) {
            return;
        }
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        float xOffset = ((float) loc[0]) + ((float) v.getWidth()) / 2f - ShareData.m_screenRealWidth / 2;
        this.styleList.smoothScrollBy((int) xOffset, 0);
    }

    //获取View的视图

    private Bitmap captureView(View v) {
        // A faint black_10 shadow is added to the live text view before drawing, so it shows in
        // the capture and also stays on the preview afterwards.
        this.watermarkText.setShadowLayer(1.0f, 1.0f, 1.0f, this.getResources().getColor(R.color.black_10));
        float scale = 1.0f;
        // With scale 1.0 the matrix is the identity, so the ARGB_8888 bitmap matches the view's
        // laid-out size pixel for pixel.
        Bitmap bitmap = Bitmap.createBitmap((int) (v.getWidth() / scale), (int) (v.getHeight() / scale), Bitmap.Config.ARGB_8888);
        // A transparent background leaves only the icon and text in the saved image, over clear
        // pixels.
        v.setBackgroundColor(0);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        canvas.concat(matrix);
        v.draw(canvas);
        canvas.restore();
        return bitmap;
    }

    private void fillNameInput(String s) {
        // Only a non-empty name is put in the box; otherwise the box stays empty and shows the
        // prompt as a hint. setText passes through nameWatcher like any other edit.
        if (!TextUtils.isEmpty(s)) {
            this.nameEditText.setText(s);
        } else {
            this.nameEditText.setHint(R.string.video_videoWaterMark_inputYouName);
        }
    }

    /**
     * modelIndex must be between 0 and 8 to index styleDrawables. The icon is made visible on
     * every call, whatever watermarkEnabled holds.
     */
    public void setIcon(ImageView iv, int modelIndex) {
        iv.setVisibility(View.VISIBLE);
        iv.setImageDrawable(this.getResources().getDrawable(this.styleDrawables[modelIndex]));
    }

    public void setWatermarkText(TextView tv, String s) {
        int len;
        // Width is measured in GB2312 bytes, where an ASCII character takes one byte and a Chinese
        // character two. Tom is 3 bytes, so the icon and text are centred; eight Chinese
        // characters make 16 bytes, so both align left. If the charset is unavailable, each
        // character counts as two bytes. s must not be null.
        try {
            len = s.getBytes("GB2312").length;
        } catch (UnsupportedEncodingException ex) {
            len = s.length() * 2;
        }
        LinearLayout.LayoutParams layoutParams;
        // Alignment always goes to the page's own text and icon views, whichever tv is passed in.
        if (len < 15) {
            layoutParams = (LinearLayout.LayoutParams) this.watermarkText.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            this.watermarkText.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) this.watermarkIcon.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            this.watermarkIcon.setLayoutParams(layoutParams);
        } else {
            layoutParams = (LinearLayout.LayoutParams) this.watermarkText.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            this.watermarkText.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) this.watermarkIcon.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            this.watermarkIcon.setLayoutParams(layoutParams);
        }
        // Text appears only when the name is non-empty and the watermark is on; otherwise the view
        // is GONE, although the alignment above has already been updated.
        if (!TextUtils.isEmpty(s) && this.watermarkEnabled && !s.equals("")) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(this.decorateText(s));
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSwitchChanged(View v, boolean on) {
        // Only the page's own switch is handled; any other view passed in is ignored.
        if (v == (this.watermarkSwitch)) {
            if (on) {
                // Records the toggle through onClickStat, then removes the mask and rebuilds the
                // text and icon from the current input and the selected style.
                this.onClickStat(R.string.相机设置_视频水印开);
                this.watermarkEnabled = true;

                maskView.setClickable(false);
                maskView.setVisibility(View.INVISIBLE);

                this.watermarkIcon.setVisibility(View.VISIBLE);
                this.watermarkText.setVisibility(View.VISIBLE);
                String nameInput = this.nameEditText.getText().toString();
                this.setWatermarkText(this.watermarkText, nameInput);
                this.setIcon(this.watermarkIcon, this.adapter.getSelectedPosition());
            } else {
                // Turning off hides the text with GONE but makes the icon only INVISIBLE, so the
                // preview layout keeps the icon's space while the mask returns over the lower
                // panel.
                this.onClickStat(R.string.相机设置_视频水印关);
                this.watermarkEnabled = false;

                maskView.setClickable(true);
                maskView.setVisibility(View.VISIBLE);

                this.watermarkText.setVisibility(View.GONE);
                this.watermarkIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Scratch layout params reused while building views in layoutFullScreen; each one is assigned
     * a fresh instance before it is passed to addView.
     */
    private RelativeLayout.LayoutParams relativeParams;
    private LinearLayout.LayoutParams linearParams;
    private FrameLayout.LayoutParams frameParams;

    @Override
    public void layoutFullScreen(Context context, float rw, boolean isIphoneX, int statusPadding, int navPadding) {
        //根布局
        this.setBackgroundColor(ThemeColors.getWhite());
        // The root is padded only at the top, by statusPadding.
        this.setPadding(0, statusPadding, 0, 0);
        //整体下滑
        this.nameLayout = new LinearLayout(context);
        this.nameLayout.setClickable(true);
        this.nameLayout.setOrientation(LinearLayout.VERTICAL);
        frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The top margin equals the title bar's height, since both use scaleByHeight1920(152), so
        // the content starts right under the bar, which is added last and drawn above it.
        frameParams.topMargin = ScreenScaleUtils.scaleByHeight1920(152);
        this.addView(this.nameLayout, frameParams);

        //添加水印
        TextView titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        titleText.setText(getResources().getString(R.string.video_viewWaterMark_item));
        titleText.setTextColor(ThemeColors.getBlack());
        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin = ScreenScaleUtils.scaleByWidth1080(40);
        linearParams.topMargin = ScreenScaleUtils.scaleByHeight1920(30);
        nameLayout.addView(titleText, linearParams);
        //水印
        RelativeLayout rlWatermarkLayout = new RelativeLayout(context);
        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = ScreenScaleUtils.scaleByHeight1920(100);
        this.nameLayout.addView(rlWatermarkLayout, linearParams);

        //添加水印View
        TextView addWatermarkLabel = new TextView(context);
        addWatermarkLabel.setText(getResources().getString(R.string.video_viewWaterMark_addWatermark));
        addWatermarkLabel.setTextColor(ThemeColors.getBlack());
        addWatermarkLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.leftMargin = ScreenScaleUtils.scaleByWidth1080(40);
        rlWatermarkLayout.addView(addWatermarkLabel, relativeParams);

        //switch
        this.watermarkSwitch = new SwitchButton(context);
        relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.rightMargin = ScreenScaleUtils.scaleByWidth1080(54);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlWatermarkLayout.addView(this.watermarkSwitch, relativeParams);
        this.watermarkSwitch.setOnSwitchListener(this);
        RelativeLayout ratioLayout = new RelativeLayout(context);
        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The preview height is the screen width divided by 1.706, rounded: a width of 1080 gives
        // 633.06, and adding 0.5 then truncating gives 633.
        float ratio = 1.0f * (ShareData.m_screenRealWidth) / 1.706f;
        linearParams.height = (int) (ratio + 0.5f);
        linearParams.topMargin = ScreenScaleUtils.scaleByHeight1920(64);
        this.nameLayout.addView(ratioLayout, linearParams);

        //展示层
        ImageView watermark = new ImageView(context);
        relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        watermark.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Drawable watermarkDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.video_water_mark, null);
        watermark.setImageDrawable(watermarkDrawable);
        ratioLayout.addView(watermark, relativeParams);

        //带水印的图标和文字
        this.previewLayout = new LinearLayout(context);
        // previewLayout sits at the bottom left over the sample image, with the icon above the
        // text; captureView draws exactly this layout into the saved logo.
        relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.leftMargin = ScreenScaleUtils.scaleByWidth1080(18);
        relativeParams.bottomMargin = ScreenScaleUtils.scaleByHeight1920(14);
        this.previewLayout.setOrientation(LinearLayout.VERTICAL);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ratioLayout.addView(this.previewLayout, relativeParams);

        this.watermarkIcon = new ImageView(context);
        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.previewLayout.addView(this.watermarkIcon, linearParams);
        //文字
        this.watermarkText = new ChangeTextView(context);
        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = ShareData.PxToDpi_xxhdpi(5);
        // The text is white (-1 is 0xFFFFFFFF) at 8 dip, and the icon stays hidden until setIcon
        // first runs.
        this.watermarkText.setTextColor(-1);
        this.watermarkIcon.setVisibility(View.GONE);
        this.watermarkText.setSpacing(ScreenScaleUtils.scaleByWidth1080(2));
        this.watermarkText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        this.previewLayout.addView(this.watermarkText, linearParams);


        //下层加一层
        FrameLayout lowerFrame = new FrameLayout(context);
        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.nameLayout.addView(lowerFrame, linearParams);

        LinearLayout lowerPanel = new LinearLayout(context);
        lowerPanel.setOrientation(LinearLayout.VERTICAL);
        frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lowerFrame.addView(lowerPanel, frameParams);

        //下注释
        TextView yourNameLabel = new TextView(context);
        yourNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        yourNameLabel.setText(getResources().getString(R.string.video_viewWaterMark_youName));
        yourNameLabel.setTextColor(0xff7f7f7f);
        yourNameLabel.setAlpha(0.7f);
        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = ScreenScaleUtils.scaleByHeight1920(68);
        linearParams.leftMargin = ScreenScaleUtils.scaleByWidth1080(42);
        linearParams.bottomMargin = ScreenScaleUtils.scaleByHeight1920(68);
        lowerPanel.addView(yourNameLabel, linearParams);

        //输入你的名字
        FrameLayout nameFrame = new FrameLayout(context);
        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByHeight1920(135));
        linearParams.leftMargin = ScreenScaleUtils.scaleByWidth1080(42);
        linearParams.rightMargin = ScreenScaleUtils.scaleByWidth1080(42);
        lowerPanel.addView(nameFrame, linearParams);

        // The tap target shown while the panel is down. Tapping it raises the panel and swaps in
        // nameEditText, which fills the same frame.
        this.nameText = new TextView(context);
        frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.nameText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.nameText.setSingleLine();
        this.nameText.setTextColor(Color.parseColor("#797979"));
        this.nameText.setBackgroundResource(R.drawable.video_name_shape);
        this.nameText.setPadding(ScreenScaleUtils.scaleByWidth1080(36), 0, 0, 0);
        this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        this.nameText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nameExpanded = true;
                // VideoWaterMarkPage.this.nameLayout is the outer LinearLayout field, not
                // nameFrame declared above. The whole panel slides, not just the input box.
                animateNameUp(VideoWaterMarkPage.this.nameLayout);
            }
        });
        nameFrame.addView(this.nameText, frameParams);

        this.nameEditText = new EditText(context);
        frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.nameEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.nameEditText.setSingleLine();
        // Caps the name at 30 characters; 30 Chinese characters measure 60 GB2312 bytes, well past
        // the 15-byte limit for centring.
        this.nameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        this.nameEditText.setTextColor(0xff000000);
        // Of the two setTextColor calls, this later one is the colour that applies.
        this.nameEditText.setTextColor(context.getResources().getColor(R.color.black));
        this.nameEditText.setHintTextColor(Color.parseColor("#797979"));
        // Edits flow through nameWatcher, which passes the filtered text to inputListener, so
        // initListeners must already have set that field.
        this.nameWatcher = new EmojiFilterWatcher(this.nameEditText);
        this.nameWatcher.setListener(this.inputListener);
        this.nameEditText.addTextChangedListener(this.nameWatcher);
        this.nameEditText.setBackgroundResource(R.drawable.video_name_shape);
        this.nameEditText.setPadding(ScreenScaleUtils.scaleByWidth1080(36), 0, 0, 0);
        this.nameEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        this.nameEditText.setVisibility(View.INVISIBLE);

        nameFrame.addView(this.nameEditText, frameParams);


        TextView picturePhotoStyle = new TextView(context);
        picturePhotoStyle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        picturePhotoStyle.setText(getResources().getString(R.string.video_viewWaterMark_WaterMarkStyle));
        picturePhotoStyle.setTextColor(ThemeColors.getBlack());
        picturePhotoStyle.setAlpha(0.7f);
        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = ScreenScaleUtils.scaleByHeight1920(75);
        linearParams.leftMargin = ScreenScaleUtils.scaleByWidth1080(42);
        lowerPanel.addView(picturePhotoStyle, linearParams);

        //水印滑动
        this.styleList = new RecyclerView(context);
        LinearLayoutManager styleLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        this.styleList.setLayoutManager(styleLayoutManager);
        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lowerPanel.addView(this.styleList, linearParams);
        this.scrollToView(this.styleList);

        // Semi-transparent white cover for the lower panel. It starts hidden and not clickable,
        // and SetData and onSwitchChanged toggle it with the watermark state.
        this.maskView = new View(context);
        this.maskView.setBackground(context.getResources().getDrawable(R.color.white_50));
        this.maskView.setClickable(false);
        this.maskView.setVisibility(View.INVISIBLE);
        frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lowerFrame.addView(this.maskView, frameParams);


        //标题
        RelativeLayout titleBar = new RelativeLayout(context);
        titleBar.setBackgroundColor(ThemeColors.getWhite());
        frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByHeight1920(152));
        this.addView(titleBar, frameParams);

        // Inflated without a parent and then added to titleBar; only the back icon is used, and
        // the title text is hidden.
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.common_view_title_bar, null, false);
        View ivBack = view.findViewById(R.id.ic_back);
        View tvTitle = view.findViewById(R.id.tv_title);
        // The back icon matches onSwipeBack: hide an open keyboard, then save and close.
        ivBack.setOnClickListener(v -> {
            if (!keyboardHidden) {
                this.hideKeyboard();
                keyboardHidden = true;
            }
            saveAndClose();
        });
        tvTitle.setVisibility(View.GONE);
        relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleBar.addView(view, relativeParams);
        //软键盘监听
        this.keyboardPanel = new SoftKeyboardWatcher(this.nameLayout);
        this.keyboardPanel.setCallback(new SoftKeyboardWatcher.KeyboardCallback() {
            public void onKeyboardReset() {
                // Slides the panel down only if it was raised.
                if (nameExpanded) {
                    animateNameDown(VideoWaterMarkPage.this.nameLayout);
                    nameExpanded = false;
                }
            }

            public void onKeyboardOpened(int keyboardHeight) {
                keyboardHidden = false;
            }

            public void onKeyboardClosed(int currentHeight) {
                // Unlike onKeyboardReset, this lowers the panel without checking nameExpanded.
                keyboardHidden = true;
                nameExpanded = false;
                animateNameDown(VideoWaterMarkPage.this.nameLayout);

                postDelayed(new Runnable() {
                    public void run() {
                        // Reset first, because lastBarState is usually already GONE and setBarState
                        // would skip the call. The 500 ms delay lets the keyboard finish closing
                        // before the bars are hidden again.
                        lastBarState = -1;
                        setBarState(View.GONE);
                    }
                }, 500);
            }
        });
    }

    private void focusEditText(EditText editText) {
        // Focuses the box, moves the cursor to the end of any existing text, then toggles the soft
        // keyboard, which opens it when it is hidden.
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //保存bitmap
    private void saveBitmap(Bitmap bitmap) {
        // Runs on the saveWaterMark worker thread. The path is stored in settings before any bytes
        // are written.
        String path = ResourceManager.getInstance().filterDir + "/logo.img";
        SettingStorage.getSettingInfoWithContext(getContext()).setLogoPath(path);
        File out = new File(path);
        try {
            // An existing file is removed first; any error there is ignored and writing goes
            // ahead.
            if (out.exists()) {
                out.delete();
            }
        } catch (Throwable t) {

        }
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(out);
            // PNG is lossless, so the quality value 100 does not change the output, and the alpha
            // from the transparent background is kept.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                // Flush and close run whether or not compress succeeded; if the stream failed to
                // open, outStream stays null and both are skipped.
                if (outStream != null) {
                    outStream.flush();
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
