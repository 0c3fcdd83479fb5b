/*
 * Base for two-texture OpenGL ES 2.0 transitions. A subclass compiles its shaders with
 * loadProgram. Each frame, the caller passes the current time and the timeline end to update, then
 * calls draw with both textures. update waits until the time enters the last duration before the
 * end and records startTime. It then maps elapsed time to a progress from 0 to 1, inverted when
 * reverse is set, and returns true once that value leaves the range. draw binds the textures to
 * firstImage and secondImage, draws a quad and reports both textures to the frame listener. GL
 * calls need a current context.
 */
package com.elnenor.video.save.transition;

import android.content.Context;
import android.opengl.GLES20;
import android.view.animation.Interpolator;

import androidx.annotation.CallSuper;
import androidx.annotation.RawRes;
import androidx.core.math.MathUtils;

import app.media.gles.QuadDrawable;
import app.media.video.render.gl.ShaderLoader;

public abstract class TransitionEffect {
    /**
     * setProgress keeps this within 0..1, while setReverse sets it directly to 0 or 1.
     */
    protected float progress = 0.0F;
    /**
     * Zero means no program exists; release deletes the program and returns this to zero.
     */
    private int programId = 0;
    private int positionHandle;
    private int texCoordHandle;
    private int mvpMatrixHandle;
    private int texMatrixHandle;
    private int firstImageHandle;
    private int secondImageHandle;
    private QuadDrawable quad = new QuadDrawable();
    protected Context context;
    private OnFinishListener finishListener;
    private OnFrameListener frameListener;
    protected boolean running;
    /**
     * When true, progress runs from 1 down to 0 and update skips the start window.
     */
    protected boolean reverse;
    private long duration;
    private long startTime;
    private Interpolator interpolator;

    public TransitionEffect(Context context) {
        this.context = context;
    }

    private void notifyFrames(int frame1, int frame2) {
        notifyFrame(frame1);
        notifyFrame(frame2);
    }

    protected void loadProgram(@RawRes int vertexShaderRes, @RawRes int fragmentShaderRes) {
        programId = ShaderLoader.createProgram(context, vertexShaderRes, fragmentShaderRes);
        initLocations(programId);
    }

    /**
     * Example with duration 500 and end 3000: tryStep starts the transition at 2500. At 2600, p =
     * 0.2. At 3000, p = 1.0 and is still set. At 3001, p exceeds 1, so complete runs and true is
     * returned. In reverse mode, p is measured from startTime as it stands, which is 0 after reset
     * or restart.
     */
    public boolean update(long currentTime, long timelineEnd) {
        if (!running && !reverse) {
            if (tryStep(currentTime, timelineEnd)) start();
        } else {
            float p = computeProgress(currentTime);
            if (p >= 0 && p <= 1)
                setProgress(p);
            else {
                complete();
                return true;
            }
        }
        return false;
    }

    /**
     * Pins progress to the end value that matches the direction.
     */
    protected void complete() {
        running = false;
        setProgress(reverse ? 0 : 1);
    }

    protected void start() {
        running = true;
    }

    protected void notifyFinished() {
        if (finishListener != null) finishListener.onFinish();
    }

    protected void useProgram() {
        GLES20.glUseProgram(programId);
    }

    @CallSuper
    public void release() {
        finishListener = null;
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
    }

    @CallSuper
    public void reset() {
        startTime = 0;
        running = false;
    }

    @CallSuper
    protected void initLocations(int programId) {
        positionHandle = GLES20.glGetAttribLocation(programId, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(programId, "aTextureCoord");
        mvpMatrixHandle = GLES20.glGetUniformLocation(programId, "uMVPMatrix");
        texMatrixHandle = GLES20.glGetUniformLocation(programId, "uTexMatrix");
        firstImageHandle = GLES20.glGetUniformLocation(programId, "firstImage");
        secondImageHandle = GLES20.glGetUniformLocation(programId, "secondImage");
    }

    protected final void notifyFrame(int textureId) {
        if (frameListener != null) frameListener.onFrame(textureId);
    }

    /**
     * Has an effect only in reverse mode: the transition restarts from full progress, with
     * startTime cleared.
     */
    public void restart(int loopIndex) {
        if (reverse) {
            startTime = 0;
            setProgress(1);
            start();
        }
    }

    /**
     * The interpolator may overshoot, for example returning 1.1, and the clamp brings that back to
     * 1.
     */
    protected void setProgress(float f) {
        if (interpolator != null) progress = interpolator.getInterpolation(f);
        else progress = f;
        progress = MathUtils.clamp(progress, 0, 1);
    }

    protected void bindTextures(int sourceTexture, int targetTexture) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sourceTexture);
        GLES20.glUniform1i(firstImageHandle, 0);
        // Shaders without a secondImage uniform bind only texture unit 0.
        if (secondImageHandle >= 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, targetTexture);
            GLES20.glUniform1i(secondImageHandle, 1);
        }
    }

    // Starts the transition once the time falls within the last `duration` before the end
    protected boolean tryStep(long currentTime, long timelineEnd) {
        // The window is half-open. With end 3000 and duration 500, it accepts 2500 ≤ t < 3000.
        if (currentTime >= timelineEnd - duration && currentTime < timelineEnd) {
            startTime = currentTime;
            // Subclasses whose isStarting returns true fire onFinish at the moment the transition
            // starts.
            if (isStarting()) notifyFinished();
            setProgress(computeProgress(currentTime));
            return true;
        }
        return false;
    }

    public boolean isLooping() {
        return false;
    }

    public boolean isStarting() {
        return false;
    }

    public boolean isFinished() {
        return progress >= 1;
    }

    public void onExtra(int data) {
    }

    public void draw(int textureA, int textureB) {
        useProgram();
        prepareDraw();
        bindTextures(textureA, textureB);
        // The same ShaderLoader.matrix serves as both the MVP and the texture matrix.
        drawQuad(ShaderLoader.matrix, ShaderLoader.matrix);
        notifyFrames(textureA, textureB);
    }

    protected void prepareDraw() {
    }

    protected float computeProgress(long currentClock) {
        // With duration 0, the result is infinite or NaN, and both fail update's range check, so
        // the transition completes at once.
        float f = ((float) (currentClock - startTime)) / duration;
        return reverse ? 1.0F - f : f;
    }

    /**
     * Non-positive steps are ignored, and the sum is clamped to 0..1 before setProgress.
     */
    public void advance(float step) {
        if (step > 0)
            setProgress(MathUtils.clamp(step + progress, 0, 1));
    }

    /**
     * Must use the same time unit as the times passed to update.
     */
    public void setDuration(long millis) {
        this.duration = millis;
    }

    /**
     * The texture and program are unbound afterwards,
     * so each draw must call useProgram again.
     */
    protected void drawQuad(float[] matrix1, float[] matrix2) {
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, matrix1, 0);
        GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, matrix2, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        // QuadDrawable supplies the vertex layout, the stride and the vertex count used in the
        // draw call.
        GLES20.glVertexAttribPointer(positionHandle, quad.getCoordsPerVertex(), GLES20.GL_FLOAT, false, quad.getVertexStride(), quad.getVertexArray());
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, quad.getTexCoordStride(), quad.getTexCoordArray());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, quad.getVertexCount());
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    /**
     * Also resets progress to the starting end for the chosen direction.
     */
    public void setReverse(boolean flag) {
        reverse = flag;
        progress = reverse ? 1 : 0;
    }

    public void setFrameListener(OnFrameListener listener) {
        frameListener = listener;
    }

    public void setFinishListener(OnFinishListener listener) {
        this.finishListener = listener;
    }

    public interface OnFinishListener {
        void onFinish();
    }

    public interface OnFrameListener {
        void onFrame(int textureId);
    }
}
