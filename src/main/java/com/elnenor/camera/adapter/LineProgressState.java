/*
 * A ConstantState for LineProgressDrawable. newDrawable hands back the holder's current loading
 * drawable, so copies share that one instance; only when that field is null does it build a plain
 * CircularProgressDrawable from the stored view context.
 */
package com.elnenor.camera.adapter;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

class LineProgressState extends Drawable.ConstantState {
    final LineProgressDrawable drawable;

    LineProgressState(LineProgressDrawable drawable){
        this.drawable = drawable;
    }

    @Override
    public int getChangingConfigurations() {
        return 0;
    }

    @NonNull
    @Override
    public Drawable newDrawable() {
        LineProgressDrawable d = this.drawable;
        return d.holder.loading != null ? d.holder.loading :
                new CircularProgressDrawable(d.viewContext);
    }
}
