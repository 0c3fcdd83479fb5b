/*
 * Holds one audio file path for merging, which may be null.
 */
package com.elnenor.video.save.audio;

public class AudioItem {
    public String path;
}
