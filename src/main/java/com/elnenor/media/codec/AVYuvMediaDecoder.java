/*
 * Decodes the video track of a file into raw image byte arrays, one frame per call, with
 * MediaExtractor feeding compressed samples into a MediaCodec decoder that has no output surface.
 * create must run first to open the file and start the decoder. nextFrame then pumps input and
 * output until it gets a frame at or after mStartTime, and seek moves the extractor and sets that
 * threshold. All codec and extractor state is guarded by mSync, and the mInputDone and mOutputDone
 * flags carry end-of-stream state between calls until seek clears them.
 */
package com.elnenor.media.codec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.elnenor.media.AVFrameInfo;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * @brief 视频解码器
 * @details 用于将指定视频文件的每一帧解码输出为原始的图像数据，可以根据给定的时间点搜索视频指定时间点的图像数据
 */
public class AVYuvMediaDecoder {

    /**
     * Wait in microseconds for each dequeue call, so one pass of the pump loop blocks for at most
     * about 10 ms on input plus 10 ms on output.
     */
    private final static int TIMEOUT_USEC = 10000;
    private String mFile;
    private final Object mSync = new Object();

    /**
     * Set once the decoder emits its end-of-stream buffer; while set, nextFrame returns null at
     * once, and seek uses it with mInputDone to choose between rebuilding and flushing the codec.
     */
    private boolean mOutputDone;
    /**
     * Set after the end-of-stream flag is queued, so no further samples are read from the
     * extractor.
     */
    private boolean mInputDone;
    /**
     * Set by nextFrame and cleared when output finishes; release and the pre-Lollipop branch of
     * seek call stop only while it is set.
     */
    private boolean mStarted;

    /**
     * Presentation time threshold in microseconds; decoded frames earlier than it are released and
     * not returned. It stays 0 until seek, so every frame is returned.
     */
    private long mStartTime;

    /**
     * Start as the track's coded size and are replaced on each output format change by the cropped
     * size, or by stride and slice height when the decoder reports them.
     */
    private int mWidth, mHeight;
    private int mColorFormat;
    private int mFrameRate;

    private MediaExtractor mExtractor;
    private MediaCodec mDecoder;
    private MediaFormat mFormat;

    /**
     * Reused by every getNextFrameData call, so each call returns this same instance refilled
     * through its setters.
     */
    private AVFrame mFrameData = new AVFrame();
    private AVFrameInfo mAvInfo = new AVFrameInfo();

    /**
     *	@brief 查找视频流
     */
    private int selectVideoTrack(MediaExtractor extractor) {
        // Returns the index of the first track whose MIME type begins with "video/", or -1 when no
        // track does.
        int count = extractor.getTrackCount();
        for(int i = 0; i < count; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if(mime.startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }

    /**
     *	@brief 创建对象实例
     *	@param[in] file 指定文件URI
     */
    public boolean create(String file) {
        // Returns false for a null or empty path, for a file with no video track (the
        // RuntimeException is caught below) and for any extractor or codec setup failure, after
        // printing the stack trace.
        if(TextUtils.isEmpty(file)) return false;

        synchronized (mSync) {
            mFile = file;

            try {
                // 创建视频提取器
                mExtractor = new MediaExtractor();

                // 为视频提取器指定数据源
                mExtractor.setDataSource(file);

                // 查找视频流所在的索引位置
                int index = selectVideoTrack(mExtractor);

                if(index < 0) throw new RuntimeException("No video track found in " + file);

                // 选中给定的视频轨道
                mExtractor.selectTrack(index);

                // 获取视频格式信息
                mFormat = mExtractor.getTrackFormat(index);

                // 初始化宽度和高度
                mWidth = mFormat.getInteger(MediaFormat.KEY_WIDTH);
                mHeight = mFormat.getInteger(MediaFormat.KEY_HEIGHT);

                try {
                    // 根据视频格式创建视频解码器
                    mDecoder = MediaCodec.createDecoderByType(mFormat.getString(MediaFormat.KEY_MIME));

                    // No surface is passed, so decoded frames stay in byte buffers that nextFrame
                    // copies out.
                    mDecoder.configure(mFormat, null, null, 0);
                    mDecoder.start();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

            } catch(Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     *	@brief 释放资源
     */
    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * @brief 释放资源
     */
    public void release() {
        // Stops the codec only if nextFrame marked it started, then releases codec and extractor
        // and nulls them, so a second call does nothing.
        synchronized (mSync) {
            if (mStarted) {
                mDecoder.stop();
                mStarted = false;
            }
            if (mDecoder != null) {
                mDecoder.release();
                mDecoder = null;
            }

            if (mExtractor != null) {
                mExtractor.release();
                mExtractor = null;
            }
        }
    }

    /**
     *	@brief 输出解码颜色格式
     */
    public int getColorFormat() {
        // Stays 0 until the decoder's first output format change.
        return mColorFormat;
    }

    /**
     *	@brief 视频文件URI
     */
    public String getFile() {
        return mFile;
    }

    /**
     *	@brief 输出视频的帧率，不一定准确，有些系统没有赋值此参数
     */
    public int getFrameRate() {
        // Stays 0 when the decoder's output format carries no frame rate.
        return mFrameRate;
    }

    /**
     *	@brief 输出视频的高度
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     *	@brief 获取下一帧的数据
     */
    public AVFrame getNextFrameData() {

        // nextFrame fills mAvInfo with the size and the millisecond timestamp; a null result means
        // end of stream or no decoder.
        byte[] data = nextFrame(mAvInfo);

        if (data != null) {
            mFrameData.setData(data);
            mFrameData.setWidth(mAvInfo.width);
            mFrameData.setHeight(mAvInfo.height);
            mFrameData.setTimestamps(mAvInfo.pts);

            return mFrameData;
        }

        return null;
    }

    /**
     *	@brief 输出视频的宽度
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     *	@brief 下一帧视频图像
     *	@return 返回解码器输出的原始图像数据，如果视频已经结束，返回null
     */
    public byte[] nextFrame(AVFrameInfo info) {

        synchronized (mSync) {

            if (mDecoder == null) return null;

            // Fetched once per call; the output array is fetched again below when the decoder
            // reports its buffers changed.
            ByteBuffer[] inputBuffers = mDecoder.getInputBuffers();
            ByteBuffer[] outputBuffers = mDecoder.getOutputBuffers();
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            mStarted = true;

            // 从视频文件中获取帧数据，并通过MediaCodec解码成原始数据
            while(!mOutputDone)
            {
                // Each pass queues at most one sample and takes at most one output buffer, so the
                // loop keeps feeding input until a frame at or after mStartTime appears or end of
                // stream is reached.
                if (!mInputDone) {
                    int inputBufIndex = mDecoder.dequeueInputBuffer(TIMEOUT_USEC);
                    if (inputBufIndex >= 0) {

                        ByteBuffer inputBuf = inputBuffers[inputBufIndex];

                        int chunkSize = mExtractor.readSampleData(inputBuf, 0);

                        // A negative size means the extractor has no more samples; an empty buffer
                        // flagged end of stream tells the decoder to drain its remaining frames.
                        if (chunkSize < 0) {
                            mDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0L,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);

                            mInputDone = true;
                        }
                        else {

                            long presentationTimeUs = mExtractor.getSampleTime();

                            mDecoder.queueInputBuffer(inputBufIndex, 0, chunkSize,
                                    presentationTimeUs, 0 /*flags*/);

                            // Advances only after the sample was queued, so the next read gets the
                            // following sample.
                            mExtractor.advance();
                        }
                    }
                }

                if (!mOutputDone) {

                    int decoderStatus = mDecoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);

                    if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // no output available yet
                    }
                    else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // 输出缓存已变更，重新获取
                        outputBuffers = mDecoder.getOutputBuffers();
                    }
                    else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                        // From here mFormat holds the decoder's output format, not the track
                        // format, which is why seek reloads it from the extractor.
                        mFormat = mDecoder.getOutputFormat();

                        int width = mFormat.getInteger(MediaFormat.KEY_WIDTH);
                        if (mFormat.containsKey("crop-left") && mFormat.containsKey("crop-right")) {
                            // Crop bounds are inclusive, so crop-left 0 and crop-right 1919 give a
                            // width of 1920.
                            width = mFormat.getInteger("crop-right") + 1 - mFormat.getInteger("crop-left");
                        }
                        int height = mFormat.getInteger(MediaFormat.KEY_HEIGHT);
                        if (mFormat.containsKey("crop-top") && mFormat.containsKey("crop-bottom")) {
                            height = mFormat.getInteger("crop-bottom") + 1 - mFormat.getInteger("crop-top");
                        }

                        mWidth = width;
                        mHeight = height;

                        // width和height有可能存在STRIDE对齐，所以我们要重新计算，通常是16的倍数，并判断width和height，不能小于0
                        if (mFormat.containsKey("stride"))
                        {
                            width = mFormat.getInteger("stride");
                        }

                        if (mFormat.containsKey(MediaFormat.KEY_SLICE_HEIGHT))
                        {
                            height = mFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
                        }

                        // Stride and slice height replace the cropped size so the reported size
                        // matches the buffer layout, e.g. a 1920x1080 frame with slice height 1088
                        // is reported with 1088 rows; if either value is not positive the cropped
                        // size stays.
                        if (width > 0 && height > 0)
                        {
                            mWidth = width;
                            mHeight = height;
                        }


                        mColorFormat = mFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);

                        if (mFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                            mFrameRate = mFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                            Log.e("*****", "MediaFormat 帧率:" + mFrameRate);
                        }
                        else {
                            Log.e("*****", "MediaFormat 没有帧率信息");
                        }
                    }
                    else if (decoderStatus < 0) {
                        // ignore
                    }
                    else {
                        // 显示给定时间点之后的图像帧
                        if (bufferInfo.presentationTimeUs >= mStartTime) {

                            // 将缓存的buffer数据赋值给最终的显示内存
                            ByteBuffer buffer = outputBuffers[decoderStatus];
                            // Position and limit select only the valid bytes, so imageData holds
                            // exactly bufferInfo.size bytes starting at the frame's offset.
                            buffer.position(bufferInfo.offset);
                            buffer.limit(bufferInfo.offset + bufferInfo.size);
                            byte[] imageData = new byte[bufferInfo.size];
                            buffer.get(imageData);

                            info.width = mWidth;
                            info.height = mHeight;
                            // Integer division turns microseconds into milliseconds, so 33366 µs
                            // becomes 33 ms.
                            info.pts = (int)(bufferInfo.presentationTimeUs / 1000);

                            // 释放缓存的buffer，不进行渲染
                            mDecoder.releaseOutputBuffer(decoderStatus, false);

                            // End of stream can arrive on the same buffer as the last frame; that
                            // frame is still returned and the next call returns null.
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                mOutputDone = true;
                            }

                            return imageData;
                        }

                        // A frame before mStartTime is dropped, but its end-of-stream flag still
                        // ends the loop.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            mOutputDone = true;
                        }

                        mDecoder.releaseOutputBuffer(decoderStatus, false);
                    }
                }
            }

            // Reached only once output is done, so this clears mStarted.
            mStarted = !mOutputDone;
        }

        return null;
    }

    /**
     *	@brief 寻找解析给定时间点的图像帧
     */
    public boolean seek(int milliseconds, boolean seekToPreFrame) {

        synchronized (mSync) {

            // The codec is rebuilt only after both input and output have reached end of stream.
            // Otherwise the codec is flushed before the extractor is repositioned.
            if (mOutputDone && mInputDone) {

                // Both flags set means the codec has consumed its end-of-stream flag, so it is
                // reset or recreated before decoding can resume.
                mOutputDone = false;
                mInputDone = false;
                mFormat = mExtractor.getTrackFormat(selectVideoTrack(mExtractor));

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (mStarted) {
                        mDecoder.stop();
                        mStarted = false;
                    }

                    if (mDecoder != null) {
                        mDecoder.release();
                        mDecoder = null;
                    }

                    try {
                        // At this point mFormat holds the extractor's track format again.
                        mDecoder = MediaCodec.createDecoderByType(mFormat.getString(MediaFormat.KEY_MIME));

                        mDecoder.configure(mFormat, null, null, 0);
                        mDecoder.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                else {
                    // From Lollipop on, reset returns the same codec instance to its unconfigured
                    // state so it can be configured again; older versions recreate it above.
                    mDecoder.reset();

                    mDecoder.configure(mFormat, null, null, 0);
                    mDecoder.start();
                }
            }
            else if (mDecoder != null) {
                // Flushing drops queued input and pending output, so no frame from before the seek
                // comes out afterward.
                mDecoder.flush();
                mOutputDone = false;
                mInputDone = false;
            }

            // Milliseconds to microseconds, e.g. 2500 ms becomes 2,500,000 µs, the unit of
            // extractor and codec timestamps.
            mStartTime = milliseconds * 1000L;

            // Decoding must restart at a sync frame; frames from that key frame up to the target
            // are decoded by nextFrame and dropped because their time is below mStartTime.
            mExtractor.seekTo(mStartTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

            // 从前一个关键帧开始输出，不跳过给定时间点之前的帧
            if (seekToPreFrame) {
                // Cleared after the extractor seek, so decoding still starts at the previous key
                // frame but nextFrame returns every frame from there on.
                mStartTime = 0;
            }

        }

        return true;
    }

}
