/*
 * A CircularProgressDrawable that keeps its owning LineViewHolder and a view Context, so that when
 * the superclass supplies no constant state it can return a LineProgressState built from itself.
 */
package com.elnenor.camera.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

class LineProgressDrawable extends CircularProgressDrawable{
    final BigLineViewAdapter.LineViewHolder holder;
    final Context viewContext;

    LineProgressDrawable(BigLineViewAdapter.LineViewHolder holder, @NonNull Context context, BigLineViewAdapter adapter, Context viewContext) {
        super(context);
        this.holder = holder;
        this.viewContext = viewContext;
    }

    @Override
    @Nullable
    public ConstantState getConstantState() {
        ConstantState constantState = super.getConstantState();
        // A null state from the superclass is replaced, so callers always get a non-null
        // ConstantState.
        if(constantState == null){
            return new LineProgressState(this);
        }
        return constantState;
    }
}
