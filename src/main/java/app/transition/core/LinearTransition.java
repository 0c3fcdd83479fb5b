/*
 * Fixed 500 ms shader transition built on TransitionDriver: the constructor compiles the shared
 * vertex shader with the linear-transition fragment shader, and playback may start once the
 * position enters the last 500 ms of the frame span. When the timer finishes, a forward run posts
 * onEnd and a reverse run posts onStop to the main thread.
 */
package app.transition.core;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Looper;

import com.elnenor.camera21lite.R;

public class LinearTransition extends TransitionDriver {

    public static final float[] BLACK_RGBA = new float[]{0f, 0f, 0f, 1.0f};
    public static final float[] WHITE_RGBA = new float[]{1f, 1f, 1f, 1f};

    private long duration = 500;

    public LinearTransition(Context context, Looper looper) {
        super(context, looper);
        loadProgram(R.raw.vertex_shader, R.raw.fragment_linear_transition);
    }

    @Override
    public void setParams(Object params) {
        float[] rgba = (float[]) params;
    }

    @Override
    protected long getDuration() {
        return duration;
    }

    @Override
    protected boolean canReverse() {
        throw new AbstractMethodError();
    }

    /**
     * The parent zeroes progress first; the reversing flag then picks which listener callback is
     * posted.
     */
    @Override
    protected void resetProgress() {
        super.resetProgress();
        if (!reversing) {
            postEnd();
        } else {
            postStop();
        }
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    protected void fetchLocations(int program) {
        super.fetchLocations(program);
        GLES20.glGetUniformLocation(program, "mask");
        GLES20.glGetUniformLocation(program, "progress");
    }

    @Override
    protected boolean shouldStart(long elapsedTime, long frameDuration) {
        return elapsedTime > frameDuration - duration;
    }

    @Override
    protected void onProgress(float progress) {
    }
}
