/*
 * Thin MessageSource subclass that forwards the context and numeric id unchanged.
 */
package com.elnenor.album.picker;

import android.content.Context;

public abstract class BasePickerSource extends MessageSource
{
    public BasePickerSource(Context context, int id)
    {
        super(context, id);
    }
}
