/*
 * Shows a caller-supplied content view in a full-screen PopupWindow anchored at the bottom of the
 * screen. When the popup is shown, the host window's alpha animates down to 0.4, and when it is
 * dismissed the alpha animates back to 1. A static flag plus a weak reference to the last shown
 * instance make show2 refuse a second popup while one is open. The dismiss listener clears that
 * flag, and show2 clears it itself once the holder is gone or its Activity is destroyed. The
 * content view must implement ViewActionCallable so that it can close the popup through this
 * instance's dismiss.
 */
package com.elnenor.setting.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.MediaUtils;

import java.lang.ref.WeakReference;

/**
 * Each instance holds at most one PopupWindow, replaced on every successful show2.
 */
public class PopupDialog implements DismissListener {

    Context context;
    PopupWindow popup;
    DismissListener dismissListener;

    public PopupDialog(Context context) {
        this.context = context;
    }

    /**
     * Static, so only one popup is shown at a time across all instances. It is cleared in the
     * popup's dismiss listener, or by show2 when the showing popup's host has been destroyed.
     */
    private static boolean showing;
    /**
     * A weak reference lets a destroyed host's dialog be collected while show2 can still detect
     * that it is gone.
     */
    private static WeakReference<PopupDialog> current;

    /**
     * A non-Activity context counts as invalid, so with such a context show2 shows nothing and
     * dismiss never closes a popup.
     */
    private boolean isContextInvalid() {
        if (context == null) return true;
        if (context instanceof Activity)
            return ((Activity) context).isDestroyed();
        return true;
    }

    /**
     * Dim level of the host window while the popup is open. Entry animates 1 to 0.4 over 300 ms,
     * and exit animates 0.4 to 1 over 400 ms.
     */
    private float targetAlpha = 0.4f;

    /**
     * Each animation frame writes the current value straight to the host window's alpha through
     * MediaUtils.
     */
    private ValueAnimator.AnimatorUpdateListener alphaListener =
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    MediaUtils.setWindowAlpha(value, context);
                }
            };

    @Override
    public void onDismiss() {
        dismiss();
    }

    private void animateAlpha(boolean onEnter) {
        ValueAnimator alphaAnim;
        if (onEnter) {
            alphaAnim = ValueAnimator.ofFloat(1f, targetAlpha);
            alphaAnim.setDuration(300);
        } else {
            alphaAnim = ValueAnimator.ofFloat(targetAlpha, 1f);
            alphaAnim.setDuration(400);
        }
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.addUpdateListener(alphaListener);
        alphaAnim.start();
    }

    /**
     * Before closing, the confirm-button background drawable loaded from resources is recolored to
     * the splash color. The popup is closed only when one exists and the host Activity is still
     * alive.
     */
    public void dismiss() {
        Drawable drawable_dy = context.getResources().getDrawable(R.drawable.shape_dialog_confirm_bgk);
        ((GradientDrawable) drawable_dy)
                .setColor(context.getResources().getColor(R.color.app_launcher_splash_color));
        if (popup != null && !isContextInvalid()) {
            popup.dismiss();
        }
    }

    public void show2(final View anchor, View dialogView, int animStyle) {
        // A host destroyed while its popup was open never ran the dismiss listener.
        PopupDialog last = current != null ? current.get() : null;
        // For example, if the earlier dialog's Activity was destroyed, showing is reset here so
        // that this call can go ahead.
        if (showing && (last == null || last.isContextInvalid()))
            showing = false;
        //是否正在显示
        if (showing || anchor == null || dialogView == null || isContextInvalid())
            return;

        // The flag and the reference are set before the popup appears, so a second show2 in the
        // meantime returns early.
        showing = true;
        current = new WeakReference<>(this);

        popup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setContentView(dialogView);
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);
        // A non-null background drawable together with focus lets the popup receive outside
        // touches and the back key as a dismiss.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setAnimationStyle(animStyle);

        // Showing is posted to the anchor's queue, so it runs after the current frame's work
        // rather than during this call.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
                animateAlpha(true);
            }
        });

        // Every close path ends here: the optional external listener is called, the flag is
        // cleared and the dim is undone.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null)
                    dismissListener.onDismiss();
                showing = false;
                animateAlpha(false);
            }
        });

        // A content view that does not implement ViewActionCallable throws ClassCastException.
        // That is caught, and a toast tells the developer; the popup still shows but cannot close
        // itself from its content.
        try {
            ViewActionCallable callable = (ViewActionCallable) dialogView;
            callable.setOnViewActionCallBack(new DismissListener() {
                @Override
                public void onDismiss() {
                    dismiss();
                }
            });
        } catch (Exception e) {
            Toast.makeText(context, "内容View需要先实现ViewActionCallBack接口", Toast.LENGTH_SHORT)
                    .show();
        }
    }


}
