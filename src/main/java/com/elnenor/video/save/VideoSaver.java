/*
 * Exports a list of clips to a video file on its own worker thread. start launches run, which
 * starts the optional audio thread, creates an encoder and gives its input surface to a
 * SurfaceRecorder whose callback is VideoSaveRenderer. The ClipDecoder fills two FrameBuffers, and
 * each ready frame is signalled to the recorder. The renderer reports timestamps back through
 * renderListener, which sets the presentation time, wakes the encoder and posts progress. finish
 * muxes or moves the result to the configured path and reports the outcome on the main thread.
 */
package com.elnenor.video.save;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.encode.EncodeThread;
import com.elnenor.encode.VideoEncoderCore;
import com.elnenor.utils.ThreadPoolManager;
import com.elnenor.video.save.audio.AudioThread;
import com.elnenor.video.save.transition.TransitionEffect;
import com.elnenor.videosupportlibs.c.a.ClipDecoder;
import com.elnenor.videosupportlibs.c.a.DecodeOutput;
import com.elnenor.videosupportlibs.c.a.FrameBuffer;
import com.elnenor.videosupportlibs.c.a.FrameParams;
import com.tencent.bugly.crashreport.CrashReport;

import app.util.FileUtils2;
import app.util.VideoToolkit;
import app.video.encode.EncoderSizeSelector;

import java.io.File;
import java.io.IOException;

public class VideoSaver implements Runnable, FrameBuffer.FrameListener {
    private Context context;

    private ExportParams config;

    private SurfaceRecorder recorder;

    private EncodeThread encoder;

    private AudioThread audioTrack;

    private VideoSaveRenderer frameRenderer;

    private ClipDecoder pipeline;

    /**
     * Bound to the main looper; every SaveCallback call is posted through it, so callbacks run on
     * the main thread.
     */
    private Handler handler;

    private SaveCallback callback;

    private Thread worker;

    /**
     * Temporary .mp4 that the encoder writes; deleted after its content is moved or muxed to
     * config.outputPath.
     */
    private String outputPath;

    /**
     * When true, finish skips publishing and reports onCancel.
     */
    private boolean cancelled;

    private int outWidth, outHeight;

    /**
     * Clip boundaries from the decoder drive the renderer's transitions: a clip start restarts the
     * transition in reverse, and a clip end advances the timing and swaps the buffers.
     */
    private ClipDecoder.ClipListener pipelineListener = new ClipDecoder.ClipListener() {
        @Override
        public void onClipStart(int originFrames) {
            frameRenderer.seekToFrame(originFrames);
        }

        @Override
        public void onClipEnd(int targetFrames) {
            frameRenderer.onClipFinished(targetFrames);
        }
    };

    private VideoSaveRenderer.PlaybackListener renderListener = new VideoSaveRenderer.PlaybackListener() {

        @Override
        public void onDecodersReady(FrameBuffer first, FrameBuffer second) {
            first.setListener(VideoSaver.this);
            second.setListener(VideoSaver.this);

            pipeline.setClips(VideoSaver.this.config.clips.toArray(new FrameParams[0]));
            pipeline.setFrameBuffers(first, second);
            pipeline.prepare();
        }

        @Override
        public int getCurrentIndex() {
            return pipeline.getCurrentIndex();
        }

        @Override
        public void onFrameTime(long timeStamp) {
            // Each drawn frame stamps the surface's presentation time and wakes the encoder.
            // Progress is timeStamp / 10 / duration, e.g. 5000000 with a duration of 10000 gives
            // 50.
            recorder.setPresentationTime(timeStamp);
            encoder.notifyFrameAvailable();
            notifyProgress(1.f* timeStamp/10.f/config.duration);
        }
    };

    private TransitionEffect.OnFinishListener effectFinishListener = new TransitionEffect.OnFinishListener() {
        @Override
        public void onFinish() {
            // When a transition finishes, the decoder resumes.
            if (pipeline != null) {
                pipeline.resume(0);
            }
        }
    };


    private VideoSaver(Context context, ExportParams config) {
        this.context = context;
        this.config = config;
        handler = new Handler(Looper.getMainLooper());
        initComponents();
    }

    /**
     * Creates the saver and runs it on a new thread, returning at once; results arrive through
     * callback on the main thread.
     */
    public static VideoSaver start(Context context, ExportParams project, SaveCallback callback) {
        VideoSaver saver = new VideoSaver(context, project);
        saver.setCallback(callback);
        saver.worker = new Thread(saver);
        saver.worker.start();
        return saver;
    }

    private void setCallback(SaveCallback callback) {
        this.callback = callback;
    }

    private void notifyCancel() {
        handler.post(() -> {
            if (callback != null) {
                callback.onCancel();
            }
        });
    }

    private void notifyFinish() {
        handler.post(() -> {
            if (callback != null) {
                callback.onFinish();
            }
        });
    }

    private void notifyStart() {
        handler.post(() -> {
            if (callback != null) {
                callback.onStart();
            }
        });
    }

    /**
     * The renderer needs renderListener and the recorder needs the renderer, which fixes the
     * construction order. Audio is processed only when the clips keep their sound, or when an
     * existing music file has a nonzero volume.
     */
    private void initComponents() {
        pipeline = new ClipDecoder(context, context1 -> {
            DecodeOutput output = new DecodeOutput();
            output.setType(1);
            return output;
        });

        pipeline.setClipListener(pipelineListener);

        frameRenderer = new VideoSaveRenderer(context, config, renderListener);

        frameRenderer.setEffectListener(effectFinishListener);

        recorder = new SurfaceRecorder(frameRenderer);

        boolean hasAudio = config.videoVolume != 0 || (FileUtils2.fileExists(config.musicPath) && config.musicVolume != 0);

        if (hasAudio) {
            audioTrack = new AudioThread(config);
        }
    }


    @Override
    public void run() {
        // finish runs even when encode throws, so cleanup and the final callback still follow
        // onStart; the exception is only logged and reported.
        Thread.currentThread().setName("SaveThread");
        notifyStart();
        if (audioTrack != null) {
            audioTrack.start();
        }
        try {
            encode();
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        } finally {
            finish();
        }
    }

    private void notifyProgress(float progress) {
        handler.post(() -> {
            if (callback != null) {
                callback.onProgress(progress);
            }
        });
    }

    private void finish() {
        // The export counts as cancelled when the temporary file is absent or the encoder reports
        // failure. On success, a non-empty audio result is muxed with the video into
        // config.outputPath; if there is none, or muxing fails, the silent video is moved there
        // instead. On cancel, the audio thread is interrupted.
        boolean cancel = false;
        if (!FileUtils2.fileExists(outputPath)) {
            cancel = true;
        }
        if (encoder != null) {
            if (cancel || !encoder.isSuccess()) {
                cancel = true;
            }
        }
        pipeline.release();
        recorder.release();
        boolean success = false;
        if (!cancelled && !cancel) {
            String aac = null;
            if (audioTrack != null) {
                aac = audioTrack.getResult();
            }
            if (!TextUtils.isEmpty(aac) && new File(aac).exists() && new File(aac).length() > 0) {
                success = VideoToolkit.replaceAudio(outputPath, aac, config.outputPath);
                FileUtils2.deleteRecursive(aac);
            }
            if (!success) {
                FileUtils2.moveFile(outputPath, config.outputPath);
            }
        } else {
            if (audioTrack != null) {
                audioTrack.interrupt();
                audioTrack = null;
            }
        }

        // Removes whatever is left of the temporary file, whichever path was taken.
        FileUtils2.deleteRecursive(outputPath);
        config = null;
        worker = null;

        // A cancelled or failed encode leads to onCancel. Only a published output reports
        // onFinish.
        if (cancelled || cancel) {
            notifyCancel();
        } else {
            notifyFinish();
        }
    }

    /**
     * The frame rate is the configured one plus 3, or 30 when unset, so 25 becomes 28. If the
     * encoder rejects the size, a high-quality request retries with the standard size table and a
     * standard one at two thirds of the size (960 becomes 640), both at 30 fps.
     */
    private void encode() throws IOException, InterruptedException {
        outputPath = FileUtils2.createTempPath(".mp4");
        boolean hw = config.highQuality;
        int[] size = computeOutputSize(hw);
        outWidth = EncoderSizeSelector.alignSize(size[0]);
        outHeight = EncoderSizeSelector.alignSize(size[1]);
        int frameRate = config.frameRate;
        if (frameRate > 0) {
            frameRate += 3;
        } else {
            frameRate = 30;
        }
        VideoEncoderCore.Config cfg = new VideoEncoderCore.Config(outWidth, outHeight, frameRate, outputPath);
        try {
            encoder = new EncodeThread(cfg);
        } catch (MediaCodecNotSupportException e) {
            e.printStackTrace();
            if (hw) {
                int[] lowSize = computeOutputSize(false);
                outWidth = EncoderSizeSelector.alignSize(lowSize[0]);
                outHeight = EncoderSizeSelector.alignSize(lowSize[1]);
            } else {
                outWidth = EncoderSizeSelector.alignSize((int) (outWidth / 1.5f));
                outHeight = EncoderSizeSelector.alignSize((int) (outHeight / 1.5f));
            }
            cfg = new VideoEncoderCore.Config(outWidth, outHeight, 30, outputPath);
            encoder = new EncodeThread(cfg);
        }

        // The encoder runs on the pool while this thread drives decoding; its input surface
        // becomes the recorder's target before start and size are signalled.
        ThreadPoolManager.getInstance().execute(encoder);

        recorder.attachSurface(encoder.getInputSurface());
        recorder.notifyStart();
        recorder.notifySize(outWidth, outHeight);

        pipeline.start();
        // notifyFinish is issued only after pipeline.start returns.
        recorder.notifyFinish();
    }

    /**
     * The default edges are 960×540, or 1280×720 when middle is true. A single clip whose long
     * edge is under 1280 keeps its own size; one up to 1920 keeps it only when middle is true and
     * otherwise gets 1280×720; larger clips use the defaults. Several clips always use the
     * defaults.
     */
    private int[] computeOutputSize(boolean middle) {

        int outputW = 960;
        int outputH = 540;

        if (middle) {
            outputW = 1280;
            outputH = 720;
        }
        int longEdge = outputW;
        int shortEdge = outputH;
        if (config.clips.size() == 1) {
            FrameParams params = config.clips.get(0);
            int maxEdge = Math.max(params.width, params.height);
            if (maxEdge < 1280) {
                longEdge = maxEdge;
                shortEdge = Math.min(params.width, params.height);
            } else if (maxEdge <= 1920) {
                if (middle) {
                    longEdge = maxEdge;
                    shortEdge = Math.min(params.width, params.height);
                } else {
                    longEdge = 1280;
                    shortEdge = 720;
                }
            }

        }

        // ratio picks the shape from longEdge, rounded to the nearest pixel: 1 is 9:16 (1280 gives
        // 720×1280), 2 is 16:9, 3 is 2.35:1 (1280 gives 1280×545), 4 is square on the long edge
        // when middle is true and on the short edge otherwise, 5 is 3:4 (960×1280), and 6 and 7
        // use the screen's width/height ratio and its inverse. Any other value gives a square of
        // the default width, ignoring the clip size.
        switch (config.ratio) {
            case 1:
                outputW = (int) (longEdge * 9.f / 16 + 0.5f);
                outputH = longEdge;
                break;
            case 2:
                outputW = longEdge;
                outputH = (int) (longEdge * 9.f / 16 + 0.5f);
                break;
            case 3:
                outputW = longEdge;
                outputH = (int) (longEdge / 2.35f + 0.5f);
                break;
            case 4:
                if (middle) {
                    outputW = longEdge;
                    outputH = longEdge;
                } else {
                    outputW = shortEdge;
                    outputH = shortEdge;
                }
                break;
            case 5:
                outputW = (int) (longEdge * 3.f / 4 + 0.5f);
                outputH = longEdge;
                break;

            case 6:
                outputW = (int) (longEdge * (1.f * ShareData.m_screenRealWidth / ShareData.m_screenRealHeight) + 0.5f);
                outputH = longEdge;
                break;

            case 7:
                outputW = (int) (longEdge * (1.f * ShareData.m_screenRealHeight / ShareData.m_screenRealWidth) + 0.5f);
                outputH = longEdge;
                break;
            default:
                outputH = outputW;
                break;
        }
        return new int[] {
                outputW, outputH
        };

    }

    /**
     * Both FrameBuffers report here, so every frame made ready by either buffer triggers
     * notifyStop.
     */
    @Override
    public void onFrameReady(FrameBuffer buffer) {
        recorder.notifyStop();
    }


    /**
     * Every method is called on the main thread through handler; onProgress receives the value
     * computed in onFrameTime.
     */
    public interface SaveCallback {
        void onStart();

        void onFinish();

        void onCancel();

        void onProgress(float progress);
    }

}
