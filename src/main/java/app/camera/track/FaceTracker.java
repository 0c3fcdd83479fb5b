/*
 * Generic contract: track takes frame bytes and sizes and returns a list that drawTracks takes
 * back.
 */
package app.camera.track;

import java.util.ArrayList;

public interface FaceTracker<TRACK_DATA> {
    ArrayList<TRACK_DATA> track(byte[] data, int w, int h, int tt, boolean flag, int m, int n);

    void setSize(int w, int h);

    void drawTracks(ArrayList<TRACK_DATA> info, int w, int h);
}
