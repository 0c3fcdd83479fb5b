/*
 * Gives start-up code one static call to NativeCrypt.Init(), with no arguments and no state kept.
 */
package app.core.nativelib;

import com.elnenor.filecrypt.NativeCrypt;

/**
 * Loads the app's own native library (libsf, through NativeCrypt) once at start-up.
 */
public class NativeLibInitializer {
    public static void init() {
        NativeCrypt.Init();
    }
}
