/*
 * A FrameLayout share panel built entirely in code. setupMenu lays out a row of five platform
 * buttons between equal-weight spacers, with a close icon beneath. All six views share one touch
 * listener, which maps the tapped view to an int share type for ShareMenuListener.onShareSelected,
 * or calls close. A one-second lock drops repeated taps. The constructor adds no children, so
 * setupMenu must be called once before the view is shown, and viewHeight stays 0 until then.
 */
package com.elnenor.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.camera21lite.R;
import com.elnenor.edit.preview.SwitchableItemView;
import com.elnenor.utils.ScreenScaleUtils;

import app.theme.ThemeColors;

public class ShareMenuView extends FrameLayout {
    /**
     * Share types sent by this view: 2 for the Moments button, 5 for WeChat, 1 for Sina, 4 for
     * Qzone and 3 for QQ.
     */
    public interface ShareMenuListener {
        void onShareSelected(int shareType);

        void close();
    }

    /**
     * Computed once per instance from 424 through scaleByWidth1920Ratio, during field
     * initialisation before the constructor body runs.
     */
    private final int menuHeight = ScreenScaleUtils.scaleByWidth1920Ratio(424);

    /**
     * Holds the type of the last platform tapped; it is set before being passed to the listener.
     */
    private int selectedType;
    /**
     * 0 until setupMenu runs, then menuHeight; callers read it through getViewHeight to size or
     * place the panel.
     */
    private int viewHeight;
    private ShareMenuListener listener;

    private SwitchableItemView momentsButton;
    private SwitchableItemView wechatButton;
    private SwitchableItemView sinaButton;
    private SwitchableItemView qqZoneButton;
    private SwitchableItemView qqButton;
    private ImageView closeButton;

    public ShareMenuView(Context context) {
        super(context);
    }

    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * One flag for all six views, so a tap on any button blocks every button for a second.
     */
    private boolean clickLocked = false;
    private OnAnimationClickListener clickListener = new OnAnimationClickListener() {
        @Override
        public void onAnimationClick(View v) {
            // 防止一秒内重复点击
            if (clickLocked)
                return;
            // The lock is set before the listener is called, so a second tap that arrives while
            // the callback runs is ignored too.
            clickLocked = true;
            // The no-argument Handler posts to the current thread's Looper, so the unlock runs on
            // the UI thread 1000 ms later. Tapping close takes the lock as well.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked = false;
                }
            }, 1000);
            // The view is matched by identity against the stored fields, so these fields must hold
            // the exact instances added to the layout.
            if (v == momentsButton){
                selectedType = 2;
                if (listener != null)
                    listener.onShareSelected(selectedType);
            } else if(v == wechatButton){
                selectedType = 5;
                if (listener != null)
                    listener.onShareSelected(selectedType);
            } else if(v == sinaButton){
                selectedType = 1;
                if (listener != null)
                    listener.onShareSelected(selectedType);
            } else if(v == qqZoneButton){
                selectedType = 4;
                if (listener != null)
                    listener.onShareSelected(selectedType);
            } else if(v == qqButton){
                selectedType = 3;
                if (listener != null)
                    listener.onShareSelected(selectedType);
            } else if(v == closeButton){
                if (listener != null)
                    listener.close();
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    public void setupMenu(ShareMenuListener listener) {
        // The listener may be null; every callback checks it before calling.
        this.listener = listener;

        setBackgroundColor(Color.parseColor("#f4f4f4"));
        // The panel height is fixed here, and the inner layout below uses it as its exact height.
        viewHeight = menuHeight;

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
        // The vertical column is pinned to the top-start corner at the full panel height.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        addView(layout, layoutParams);

        /*第二行按钮*/
        momentsButton = new SwitchableItemView(getContext(), R.drawable.ic_save_pic_weixinfriend, R.drawable.ic_save_pic_weixinfriend, ScreenScaleUtils.scaleByWidth1920Ratio(20));
        // Each button passes the same drawable twice and a spacing of 20 scaled by the 1920 ratio,
        // hides its badge, and gets its label from strings.
        momentsButton.setLabelText(getResources().getString(R.string.Moments));
        momentsButton.setBadgeVisible(false);
        // A touch listener rather than a click listener, which is why setupMenu suppresses the
        // ClickableViewAccessibility lint.
        momentsButton.setOnTouchListener(clickListener);

        wechatButton = new SwitchableItemView(getContext(), R.drawable.ic_save_pic_weixin, R.drawable.ic_save_pic_weixin, ScreenScaleUtils.scaleByWidth1920Ratio(20));
        wechatButton.setLabelText(getResources().getString(R.string.Wechat2));
        wechatButton.setBadgeVisible(false);
        wechatButton.setOnTouchListener(clickListener);

        sinaButton = new SwitchableItemView(getContext(), R.drawable.ic_save_pic_sina, R.drawable.ic_save_pic_sina, ScreenScaleUtils.scaleByWidth1920Ratio(20));
        sinaButton.setLabelText(getResources().getString(R.string.Sina));
        sinaButton.setBadgeVisible(false);
        sinaButton.setOnTouchListener(clickListener);

        qqZoneButton = new SwitchableItemView(getContext(), R.drawable.ic_save_pic_qqzone, R.drawable.ic_save_pic_qqzone, ScreenScaleUtils.scaleByWidth1920Ratio(20));
        qqZoneButton.setLabelText(getResources().getString(R.string.QQZone));
        qqZoneButton.setBadgeVisible(false);
        qqZoneButton.setOnTouchListener(clickListener);

        qqButton = new SwitchableItemView(getContext(), R.drawable.ic_save_pic_qq, R.drawable.ic_save_pic_qq, ScreenScaleUtils.scaleByWidth1920Ratio(20));
        qqButton.setLabelText(getResources().getString(R.string.QQFriend));
        qqButton.setBadgeVisible(false);
        qqButton.setOnTouchListener(clickListener);

        LinearLayout platformRow = new LinearLayout(getContext());
        platformRow.setOrientation(LinearLayout.HORIZONTAL);
        // The id lets other code look up the platform row.
        platformRow.setId(R.id.share_linear_btns);
        LinearLayout.LayoutParams platformRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A scaled top margin of 62 separates the row from the panel's top edge.
        platformRowParams.setMargins(0,ScreenScaleUtils.scaleByWidth1920Ratio(62),0,0);

        layout.addView(platformRow, platformRowParams);

        Space space2 = new Space(getContext());
        LinearLayout.LayoutParams paramsSpace0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsSpace0.weight = 1.0f;
        // Six weight-1 spacers sit around the five buttons, so the leftover width splits into six
        // equal gaps. For example, a 1000 px row with 700 px of buttons gives 50 px per gap,
        // including both outer edges.
        platformRow.addView(space2, paramsSpace0);

        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        platformRow.addView(momentsButton, paramsButton);

        Space space3 = new Space(getContext());
        LinearLayout.LayoutParams paramsSpace5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsSpace5.weight = 1.0f;
        platformRow.addView(space3, paramsSpace5);

        LinearLayout.LayoutParams paramsButton1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        platformRow.addView(wechatButton, paramsButton1);

        Space space4 = new Space(getContext());
        LinearLayout.LayoutParams paramsSpace6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsSpace6.weight = 1.0f;
        platformRow.addView(space4, paramsSpace6);

        LinearLayout.LayoutParams paramsButton2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        platformRow.addView(sinaButton, paramsButton2);

        Space space5 = new Space(getContext());
        LinearLayout.LayoutParams paramsSpace7 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsSpace7.weight = 1.0f;
        platformRow.addView(space5, paramsSpace7);

        LinearLayout.LayoutParams paramsButton3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        platformRow.addView(qqZoneButton, paramsButton3);

        Space space6 = new Space(getContext());
        LinearLayout.LayoutParams paramsSpace8 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsSpace8.weight = 1.0f;
        platformRow.addView(space6, paramsSpace8);

        LinearLayout.LayoutParams paramsButton4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        platformRow.addView(qqButton, paramsButton4);

        Space space = new Space(getContext());
        LinearLayout.LayoutParams paramsSpace11 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsSpace11.weight = 1.0f;
        platformRow.addView(space, paramsSpace11);

        /*第四行按钮*/
        int imageHeight = 0;
        imageHeight = (int) (ScreenScaleUtils.scaleByWidth1080(969) / 2.1677852f);
        LinearLayout.LayoutParams paramsInfo = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
        paramsInfo.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(60);

        closeButton = new ImageView(getContext());
        // The tint is applied before the image is set; it is the only view here that gets a theme
        // colour.
        ThemeColors.applyBlackTint(getContext(), closeButton);
        closeButton.setImageResource(R.drawable.ic_share_close);
        closeButton.setOnTouchListener(clickListener);
        LinearLayout.LayoutParams paramsClose = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // In the vertical column, CENTER places the close icon horizontally centred, with a scaled
        // top margin of 38 below the platform row.
        paramsClose.gravity = Gravity.CENTER;
        paramsClose.setMargins(0, ScreenScaleUtils.scaleByWidth1920Ratio(38),0,0);
        layout.addView(closeButton, paramsClose);
    }
}
