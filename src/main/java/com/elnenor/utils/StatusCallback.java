/*
 * Interface through which an implementer reports whether it is active and ready.
 */
package com.elnenor.utils;

public interface StatusCallback {
    boolean isActive();

    boolean isReady();
}
