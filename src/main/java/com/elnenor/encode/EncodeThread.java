package com.elnenor.encode;

import android.view.Surface;

/**
 * Runs a VideoEncoderCore: drains it after each notifyFrameAvailable(); isSuccess() ends the
 * stream, waits for the file to be closed and tells whether it was written.
 */
public class EncodeThread implements Runnable {
    private final VideoEncoderCore core;
    private final Object lock = new Object();
    private int pendingFrames;
    private boolean finishing;
    private boolean done;
    private boolean success;

    public EncodeThread(VideoEncoderCore.Config config) {
        core = new VideoEncoderCore(config);
    }

    public Surface getInputSurface() {
        return core.getInputSurface();
    }

    public void notifyFrameAvailable() {
        synchronized (lock) {
            pendingFrames++;
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        boolean failed = false;
        try {
            while (true) {
                boolean last;
                synchronized (lock) {
                    while (pendingFrames == 0 && !finishing) {
                        lock.wait();
                    }
                    last = pendingFrames == 0;
                    if (!last) pendingFrames--;
                }
                core.drainEncoder(last);
                if (last) break;
            }
        } catch (Exception e) {
            failed = true;
            e.printStackTrace();
        } finally {
            boolean ok = core.release();
            synchronized (lock) {
                success = ok && !failed;
                done = true;
                lock.notifyAll();
            }
        }
    }

    /**
     * Ends encoding (blocking until the file is closed) and returns whether it succeeded. The
     * thread has been handed to the pool; when the pool has not run it yet, this waits for it to
     * drain the encoder.
     */
    public boolean isSuccess() {
        synchronized (lock) {
            finishing = true;
            lock.notifyAll();
            while (!done) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return success;
        }
    }
}
