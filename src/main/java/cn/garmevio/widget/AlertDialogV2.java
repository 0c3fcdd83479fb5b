/*
 * Builds a dialog body as a vertical stack of title, message and button rows inside
 * AlertDialogV1's content area. The constructor creates all three rows, with a default title and
 * one default button. The first addButton call relabels that button; later calls append
 * equal-weight buttons separated by 1-pixel gaps and swap the previous button's background
 * drawable. Each button passes its tag index to the listener and then dismisses the dialog. The
 * setters return the dialog so calls can be chained.
 */
package cn.garmevio.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

/**
 * 基于AlertDialogV1的提示对话框，包含标题、内容和按钮
 */

public class AlertDialogV2 extends AlertDialogV1 {

    public LinearLayout titleLayout;
    public LinearLayout contentLayout;
    public LinearLayout btnLayout;
    private LinearLayout rootLayout;

    private LinearLayout.LayoutParams layoutParams;

    /**
     * Colour passed to the pressed-state button backgrounds.
     */
    private int buttonColor = 0xf4f4f4f4;

    private int contentWidth;
    private int contentMinHeight;

    /**
     * Lets the anonymous click listeners and the chained setters refer to this dialog.
     */
    private AlertDialogV2 dialog = this;

    public TextView content;
    private TextView titleView;


    /**
     * Set by the first addButton call, which relabels the default button; only that one call
     * reuses it.
     */
    private boolean firstButtonReused;

    public AlertDialogV2(Context context) {
        // Default sizes: for a 720x1280 screen, the content width is 576 and the minimum height is
        // 64.
        this(context, (int) (ShareData.getScreenW() * 0.8f), (int) (ShareData.getScreenH() * 0.05f));
    }

    public AlertDialogV2(Context context, int contentWidth, int contentMinHeight) {
        super(context);
        // Assigned before initViews because every view below is created from this context.
        this.mContext = context;
        this.contentWidth = contentWidth;
        this.contentMinHeight = contentMinHeight;
        initViews();
    }

    private void initViews() {
        rootLayout = new LinearLayout(mContext);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        addContentView(rootLayout);

        // 15 units on a 720p scale, converted to the real screen by ShareData.
        int padding = ShareData.getRealPixel_720P(15);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayout = new LinearLayout(mContext);
        titleLayout.setPadding(padding, ShareData.getRealPixel_720P(20), padding, 0);
        rootLayout.addView(titleLayout, layoutParams);
        addTitle("提示");

        /**content*/
        layoutParams = new LinearLayout.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout = new LinearLayout(mContext);
        contentLayout.setMinimumHeight(contentMinHeight);
        contentLayout.setPadding(padding, 0, padding, ShareData.getRealPixel_720P(20));
        contentLayout.setGravity(Gravity.CENTER);
        rootLayout.addView(contentLayout, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        content = new TextView(mContext);
        content.setTextSize(18);
        content.setMinLines(1);
        contentLayout.addView(content, layoutParams);

        /**button*/
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ShareData.getRealPixel_720P(100));
        btnLayout = new LinearLayout(mContext);
        // The 1-pixel top padding, like the 1-pixel left margins between buttons, leaves a strip
        // of btnLayout's own background showing as a divider.
        btnLayout.setPadding(0, 1, 0, 0);
        btnLayout.setBackgroundDrawable(getShapeDrawable(true, 0x1e000000));
        rootLayout.addView(btnLayout, layoutParams);
        // The default button takes the new-button path with tag 0, which the first real addButton
        // call then relabels.
        addButton("确定", null);
    }

    /**
     * 添加按钮，首次调用时替换默认按钮
     */
    public AlertDialogV2 addButton(String name, final DialogInterface.OnClickListener listener) {

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The which argument is the button's tag, its index in btnLayout: 0 for the first
                // button, 1 for the second, and so on.
                if (listener != null)
                    listener.onClick(dialog, Integer.parseInt(v.getTag().toString()));
                dialog.dismiss();
            }
        };
        int length = btnLayout.getChildCount();
        // Right after construction the row holds one child, so the first call relabels it; a
        // second call adds a new button tagged 1.
        if (!firstButtonReused && length == 1) {
            firstButtonReused = true;
            TextView btn = (TextView) btnLayout.getChildAt(0);
            btn.setText(name);
            btn.setOnClickListener(click);
        } else {
            TextView btn = new TextView(mContext);
            btn.setTag(length);
            btn.setGravity(Gravity.CENTER);
            btn.setTextSize(20);
            btn.setTextColor(0xff00a7ff);
            btn.setText(name);
            btn.setOnClickListener(click);

            // A weight of 1 on each button splits the row width evenly among them.
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);

            // The backgrounds depend on position: a lone button gets one shape, and when a button
            // is appended the previous one is given a drawable chosen by whether it was the first
            // child.
            if (length < 1) {
                btn.setBackgroundDrawable(getShapePressedDrawable(true, -1, buttonColor));
            } else {
                View lastButton = btnLayout.getChildAt(length - 1);
                if (length == 1) {
                    lastButton.setBackgroundDrawable(getPressedDrawable(true, -1, buttonColor));
                } else {
                    lastButton.setBackgroundDrawable(getPressedDrawable(-1, buttonColor));
                }
                layoutParams.leftMargin = 1;
                btn.setBackgroundDrawable(getPressedDrawable(false, -1, buttonColor));
            }

            btnLayout.addView(btn, layoutParams);
        }

        return dialog;
    }

    public AlertDialogV2 setMessage(String msg) {
        if (content != null)
            content.setText(msg);
        return dialog;
    }

    public AlertDialogV2 setMessageGravity(int gravity) {
        if (content != null)
            content.setGravity(gravity);
        return dialog;
    }

    /**
     * 用指定的View替换对话框的全部内容
     */
    public void setMiddleContentView(View view) {
        if (rootLayout != null) {
            // Removes the title, message and button rows; titleView and content still point to the
            // detached views, so setTitle and setMessage change nothing on screen afterwards.
            rootLayout.removeAllViewsInLayout();
            rootLayout.addView(view);
        }
    }

    public void setTitleView(View view) {
        if (titleLayout != null) {
            // Replaces whatever the title row holds; a null view just leaves the row empty.
            titleLayout.removeAllViewsInLayout();

            if (view != null) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                layoutParams.gravity = Gravity.CENTER;
                titleLayout.addView(view, layoutParams);
            }
        }
    }

    public void addTitle(String text) {
        // A new TextView is created on each call; setTitle edits only the one from the latest
        // call.
        titleView = new TextView(mContext);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(20);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.setText(text);
        titleView.setMinHeight(ShareData.getRealPixel_720P(100));
        setTitleView(titleView);
    }

    public AlertDialogV2 setTitle(String text) {
        // Has no visible effect once setTitleView has installed a different view.
        if (titleView != null)
            titleView.setText(text);
        return dialog;
    }
}
