/*
 * Image view switched between two image alpha values given at construction. isOn compares the
 * current alpha with the on value, so before setOnOffState runs it reports true only if onAlpha is
 * 0, and when both values are equal it always reports true.
 */
package com.elnenor.album;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

public class OnOffImageView extends AppCompatImageView {
    private int offAlpha;
    private int onAlpha;
    private int currentAlpha;

    public OnOffImageView(Context context, int onAlpha, int offAlpha) {
        super(context);
        this.offAlpha = offAlpha;
        this.onAlpha = onAlpha;
    }


    public boolean isOn() {
        return currentAlpha == onAlpha;
    }

    public void setOnOffState(boolean on) {
        currentAlpha = on ? onAlpha : offAlpha;
        setImageAlpha(currentAlpha);
    }
}
