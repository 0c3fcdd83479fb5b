/*
 * Animation data: a frame list where each frame pairs an image URL with a local path.
 */
package com.elnenor.admasterlibs.data;

import java.util.ArrayList;

public class AnimSet {
    public ArrayList<AnimFrame> frames = new ArrayList<>();
    public String localPath;
    public String remoteUrl;

    public static class AnimFrame {
        public String imageUrl;
        public Object imagePath;
    }

}
