/*
 * A contract for a renderer covering tracking and recording control, raw frame input, track data,
 * sizing, and transform, rotation, mirror and draw-type settings.
 */
package app.render;

import java.util.ArrayList;

public interface TrackRenderer<TRACK_DATA> {

    void startTracking();

    void stopTracking();

    void pauseTracking();

    void resumeTracking();

    boolean isRecording();

    boolean isPaused();

    void reset();

    void setSize(int oWidth, int oHeight);

    void setSizeAndScale(int width, int height, float scale);

    void setTracks(ArrayList<TRACK_DATA> tracks);

    void onFrame(byte[] data, int width, int height);

    void transform(float[] texture, int mode, float[] mvp);

    boolean post(Runnable task);

    void setRotation(int rotation);

    void setMirror(boolean mirror);

    void setDrawType(boolean drawType);

}
