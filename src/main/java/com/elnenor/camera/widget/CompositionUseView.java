/*
 * Builds a horizontal bar filled by one clickable inner layout, with a bold white 14dp label
 * centred in it, and passes taps on that inner layout to an optional listener. The constructor
 * runs init and then buildLayout, so the inner container and its click wiring exist as soon as
 * construction returns.
 */
package com.elnenor.camera.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.CompatColorUtils;

public class CompositionUseView extends LinearLayout implements View.OnClickListener {
    private LinearLayout container;
    private OnScreenCapClickListener listener;

    public CompositionUseView(@NonNull Context context) {
        super(context);
        init();
        buildLayout();
    }

    private void init() {
    }

    private void buildLayout() {
        setOrientation(LinearLayout.HORIZONTAL);
        container = new LinearLayout(getContext());

        container.setId(R.id.ll_use_line);
        container.setGravity(Gravity.CENTER);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setBackgroundResource(R.drawable.selector_cameraline_btn);
        // Clicks are registered on the inner container, not on this outer view, so onClick must
        // compare against container to recognise them.
        container.setOnClickListener(this);

        //set size.
        LayoutParams containerLP = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        // add views to parent.
        addView(container, containerLP);

        // The label is added to the container rather than to this view, so tapping the text still
        // lands on the container's click handling.
        TextView textView = new TextView(getContext());
        textView.setText("使用该构图");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(CompatColorUtils.getColor(getContext(), R.color.white_100));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        //set size.
        LayoutParams textViewLP = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        //add views to parent.
        container.addView(textView, textViewLP);
    }

    @Override
    public void onClick(View v) {
        // Only clicks coming from the container are forwarded, and a click with no listener set is
        // dropped silently.
        if (v == container) {
            if (listener != null) {
                listener.onScreenCapClicked();
            }
        }
    }

    /**
     * Passing null removes the current listener, after which taps have no effect.
     */
    public void setOnScreenCapClickListener(OnScreenCapClickListener listener) {
        this.listener = listener;
    }

    public interface OnScreenCapClickListener {
        void onScreenCapClicked();
    }
}
