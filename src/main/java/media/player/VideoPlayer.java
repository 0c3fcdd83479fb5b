/*
 * Declares a single-source video player: set a path and an output Surface, call prepare, and
 * PlayerListener reports preparation, start and finish; other methods handle looping, speed,
 * seeking, pausing and teardown.
 */
package media.player;

import android.view.Surface;

public interface VideoPlayer {
    interface PlayerListener {
        void onPrepared(VideoPlayer mp);

        void onFinish();

        void onStart();
    }

    void stop();

    void setSurface(Surface surface);

    void setDataSource(String videoPath);

    void setListener(PlayerListener listener);

    void setLooping(boolean looping);

    void setSpeed(float speed);

    long getDuration();

    boolean isPause();

    void pause();

    void prepare();

    void release();

    void reset();

    void seekTo(long position);

    void start();
}
