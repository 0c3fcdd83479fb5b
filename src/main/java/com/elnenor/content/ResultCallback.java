/*
 * Callback that receives one result of type T, which may be null.
 */
package com.elnenor.content;

import androidx.annotation.Nullable;

public interface ResultCallback<T> {
    void onResult(@Nullable T result);
}
