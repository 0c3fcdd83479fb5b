/*
 * Factory interface that makes a non-null DecodeOutput for a Context.
 */
package com.elnenor.videosupportlibs.c.a;

import android.content.Context;

import androidx.annotation.NonNull;

public interface RendererFactory {
    @NonNull
    DecodeOutput createOutput(Context context);
}
