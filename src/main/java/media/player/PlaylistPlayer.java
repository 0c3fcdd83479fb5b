/*
 * Declares what a playlist player offers: set a list of paths, trim each track by index with start
 * and end times, control playback, and attach a video surface. A TrackCallback receives each
 * track's start, progress and end, and answers index queries for duration, playability and load
 * state.
 */
package media.player;

public interface PlaylistPlayer {
    interface TrackCallback {
        void onTrackStart(int index);

        void onTrackProgress(int index, long progressMs);

        void onTrackEnd(int index);

        long getTrackDuration(int index);

        boolean isTrackPlayable(int index);

        boolean isTrackLoaded(int index);
    }

    void setLooping(boolean enabled);

    void setSpeed(float speed);

    void setPlaylist(String... paths);

    long getDuration();

    void setTrackEndTime(int index, long endTimeMs);

    void setTrackStartTime(int index, long startTimeMs);

    int getCurrentIndex();

    void prepare();

    void start();

    void seekToTrack(int index);

    void startNext();

    void stop();

    void reset();

    void pause();

    void release();

    void setTrackCallback(TrackCallback callback);

    void setVideoSurface(VideoSurface videoSurface);

    void runWhenReady(Runnable runnable);
}
