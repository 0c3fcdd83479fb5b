/*
 * Wraps a sticker's list of sound entries; the wildcard lets implementations return lists of their
 * own ISoundRes type.
 */
package com.elnenor.gl.filter.data.sticker;

import java.util.ArrayList;

public interface IStickerSound {
    ArrayList<? extends ISoundRes> getSounds();
}
