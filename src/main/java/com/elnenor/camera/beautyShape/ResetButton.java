/*
 * Builds the beauty panel's reset control entirely in code: a centred, 12dp white label on a
 * translucent rounded background, with no layout XML.
 */
package com.elnenor.camera.beautyShape;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.elnenor.camera21lite.R;

/**
 * The beauty panel's "reset" button: a rounded label; the panel decides when it shows and whether
 * it can be clicked.
 */
public class ResetButton extends AppCompatTextView
{
    public ResetButton(Context context)
    {
        super(context);
        setText(R.string.camera_beauty_reset);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        setTextColor(Color.WHITE);
        // GradientDrawable caps a corner radius at half the shorter side, so the large value of
        // 100 gives the label rounded, pill-like ends at any height.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x99000000);
        bg.setCornerRadius(100f);
        setBackground(bg);
    }
}
