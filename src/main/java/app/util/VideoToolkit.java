/*
 * Collects static helpers for video files: metadata probes through MediaMetadataRetriever and
 * AVUtils, thin pass-throughs to AVUtils for clipping, audio and concatenation work, and the
 * assembly and start of an export job. buildExportTask turns an ordered list of VideoBean clips
 * into an ExportParams. It derives one CropLayout from the first clip's ratio type and the screen
 * size, builds a ZoomMatrix per clip sized by that layout, and fills clips, filters, beauty data,
 * watermark and music from the beans and from SettingStorage. exportWithListener then hands the
 * finished task to VideoSaver and forwards its events to an optional callback.
 */
package app.util;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.opengl.Matrix;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.adapter.VideoWaterMarkRecyclerAdapter;
import com.elnenor.utils.FileUtils2;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.save.ExportParams;
import com.elnenor.video.save.VideoSaver;
import com.elnenor.videosupportlibs.c.a.FrameParams;

import app.media.video.info.BaseVideoInfo;
import image.zoom.ZoomMatrix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoToolkit
{
    /**
     * Parses the duration metadata (milliseconds for this key) as a long; if the file can't be
     * opened, has no duration or the value isn't a number, the Throwable catch leaves 0. The
     * retriever is released on every path.
     */
    public static long getVideoDuration(String path)
    {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        long dur = 0;
        try
        {
            mmr.setDataSource(path);
            dur = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        finally
        {
            try { mmr.release(); } catch (IOException e) { e.printStackTrace(); }
        }
        return dur;
    }

    /**
     * Probes the file through AVUtils.avInfo and copies size, duration and rotation into a new
     * BaseVideoInfo; any exception gives null, so callers must check before use.
     */
    @Nullable
    public static BaseVideoInfo getVideoInfo(String path)
    {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        BaseVideoInfo result = null;
        try
        {
            AVInfo avInfo = new AVInfo();
            AVUtils.avInfo(path, avInfo, false);
            result = new BaseVideoInfo();
            result.path = path;
            result.width = avInfo.width;
            result.height = avInfo.height;
            result.duration = avInfo.duration;
            result.rotation = avInfo.videoRotation;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = null;
        }
        finally
        {
            try { mmr.release(); } catch (IOException e) { e.printStackTrace(); }
        }
        return result;
    }

    public static boolean clipVideo(String infile, long start, long end, String outfile)
    {
        return AVUtils.avClip(infile, start, end, outfile);
    }

    public static boolean extractAudio(String infile, String outfile)
    {
        return AVUtils.avAudioExtract(infile, outfile);
    }

    public static boolean replaceAudio(String videoFile, String audioFile, String outFile)
    {
        return AVUtils.avAudioReplace(videoFile, audioFile, true, false, 0, false, 0, outFile);
    }

    public static boolean mixAudio(String videoFile, float srcStrength, String audioFile, float newStrength, boolean loop, int length, boolean enableFade, int fadeDuration, String output)
    {
        return AVUtils.avAudioMix(videoFile, audioFile, srcStrength, newStrength, true, false, loop, length, enableFade, fadeDuration, output);
    }

    public static boolean setAudioVolume(String file, float strength, boolean loop, int length, boolean enableFade, int fadeDuration, String output)
    {
        return AVUtils.avAudioVolume(file, strength, loop, length, enableFade, fadeDuration, output);
    }

    public static boolean concatVideos(String[] filenames, String output)
    {
        return AVUtils.avConcat(filenames, output);
    }

    public static boolean createBlankAudio(String output, long duration)
    {
        return AVUtils.avAudioCreateBlankAudio(output, 44100, duration);
    }


    /**
     * Crop state shared by every clip of one export: the caller sets ratioType and screen size,
     * computeCropLayout fills ratio and the offsets, and buildExportTask allocates clipOffsets
     * with one zeroed slot per gap between clips (none for a single clip).
     */
    public static class CropLayout
    {
        public float ratio;
        public int ratioType;
        public float offsetX, offsetY;
        public int screenWidth;
        public int screenHeight;
        public int[] clipOffsets;
    }

    /**
     * Starts the export only for a task with at least one clip; a null or empty task comes back as
     * is and nothing starts. The wrapper lets cb be null by checking it on every event, and the
     * same task object is returned in both cases.
     */
    public static ExportParams exportWithListener(@NonNull Context context, @Nullable ExportParams taskInfo, VideoSaver.SaveCallback cb)
    {
        if(taskInfo == null || taskInfo.clips == null || taskInfo.clips.size() == 0)
            return taskInfo;

        VideoSaver.start(context, taskInfo, new VideoSaver.SaveCallback()
        {
            @Override
            public void onStart()
            {
                if(cb != null) cb.onStart();
            }

            @Override
            public void onProgress(float progress)
            {
                if(cb != null) cb.onProgress(progress);
            }

            @Override
            public void onFinish()
            {
                if(cb != null) cb.onFinish();
            }

            @Override
            public void onCancel()
            {
                if(cb != null) cb.onCancel();
            }
        });
        return taskInfo;
    }

    /**
     * Returns null for an empty list. The ratio type and music come from the first bean only,
     * while all clips share one crop layout; a ratio type outside 1–7 makes computeCropLayout
     * throw IllegalArgumentException.
     */
    @Nullable
    public static ExportParams buildExportTask(@NonNull List<VideoBean> list, @NonNull Point screenSize)
    {
        if (list.size() == 0) return null;
        ExportParams task = new ExportParams();
        VideoBean bean = list.get(0);
        task.ratio = bean.video_ratio;
        task.muted = SettingStorage.getSettingInfo().isMuted();

        CropLayout layout = new CropLayout();
        layout.ratioType = task.ratio;
        layout.screenWidth = screenSize.x;
        layout.screenHeight = screenSize.y;
        computeCropLayout(layout);

        task.clips = new ArrayList<>(list.size());
        task.colorFilters = new SparseArray<>(list.size());
        task.beautyShapes = new SparseArray<>(list.size());

        if(list.size() > 1)
        {
            layout.clipOffsets = new int[list.size()-1];
            Arrays.fill(layout.clipOffsets, 0);
        }

        int index = 0;
        for (VideoBean element : list)
        {
            ZoomMatrix item = createRenderItem(element);
            applyCropLayout(layout, item);

            // A bean's own matrices, when present, replace the ones just reset by the crop layout.
            if(element.mvpMatrix != null)
                item.matrix = element.mvpMatrix;
            if(element.texMatrix != null)
                item.baseMatrix = element.texMatrix;

            // A clip whose info can't be read is skipped without taking an index, so the indices
            // passed to FrameParams stay consecutive from 0.
            BaseVideoInfo videoInfo = item.imageInfo != null ? item.imageInfo : BaseVideoInfo.fromPath(item.name);
            if (videoInfo != null)
            {
                // The task duration is the sum of the kept clips' durations.
                task.duration += videoInfo.duration;

                FrameParams clip = new FrameParams(
                        index,
                        item.name,
                        videoInfo.width,
                        videoInfo.height,
                        videoInfo.duration,
                        videoInfo.rotation,
                        false);
                clip.transformMatrix = item.getFinalMatrix(layout.offsetX, layout.offsetY);
                clip.baseMatrix = item.getBaseMatrix(layout.offsetX, layout.offsetY);
                task.clips.add(clip);
                task.beautyShapes.put(clip.id, (IBeautyShapeDataImpl) element.mBeautyData);
                // A finished bean registers null as its filter.
                task.colorFilters.put(clip.id, element.isFinish ? null : element.filterRes);

                ++index;
            }
        }

        if(SettingStorage.getSettingInfo().isWaterMarkOn())
        {
            String waterMark = SettingStorage.getSettingInfo().getWaterMarkPath();
            // When the stored path is not a file, the default icon id from the watermark adapter
            // is used instead.
            if(FileUtils2.isFile2(waterMark))
                task.watermark = waterMark;
            else
                task.watermark = VideoWaterMarkRecyclerAdapter.getDefaultIconResId();
        }
        if(bean.musicPath != null)
        {
            task.musicPath = bean.musicPath;
            String.valueOf(bean.musicID);
            // Music from the first bean is set to full volume.
            task.musicVolume = 1f;
        }

        return task;
    }

    /**
     * Maps ratioType to a width/height ratio (types 6 and 7 use the real screen's width/height and
     * its inverse), fits the largest box of that ratio inside the screen, and stores the box's
     * top-left corner in normalized device coordinates, x from -1 at the left edge and y from 1 at
     * the top.
     */
    private static void computeCropLayout(CropLayout layout)
    {
        float ratio;
        switch (layout.ratioType)
        {
            case 1: ratio = 9 / 16f; break;
            case 2: ratio = 16 / 9f; break;
            case 3: ratio = 2.35f; break;
            case 4: ratio = 1f; break;
            case 5: ratio = 3 / 4f; break;
            case 6:
                ratio = ShareData.m_screenRealWidth * 1.0f / ShareData.m_screenRealHeight;
                break;
            case 7:
                ratio = ShareData.m_screenRealHeight * 1.0f / ShareData.m_screenRealWidth;
                break;
            default:
                throw new IllegalArgumentException();
        }

        float screenRatio = layout.screenWidth * 1.0f / layout.screenHeight;
        int w = layout.screenWidth;
        int h = layout.screenHeight;

        // A screen wider than the target keeps its full height and narrows the width; otherwise
        // the width is kept and the height shrinks. For 1080x1920 and type 4 (1:1), screenRatio
        // 0.5625 < 1, so w = 1080 and h = 1080.
        if(screenRatio > ratio)
        {
            w = (int) (h * ratio + 0.5f);
        }
        else
        {
            h = (int) (w / ratio + 0.5f);
        }

        //将多余的像素数置为偶数
        layout.ratio = ratio;
        // An odd leftover is rounded up before halving, e.g. 7 spare pixels give an offset of 4.
        // In the 1080x1920 square case leftPx = 0 and topPx = 840/2 = 420, so offsetX = (0 -
        // 540)/540 = -1 and offsetY = (960 - 420)/960 = 0.5625.
        int leftPx = layout.screenWidth - w;
        int adjust = leftPx & 1;
        leftPx = (leftPx + adjust) / 2;
        int topPx = layout.screenHeight - h;
        adjust = topPx & 1;
        topPx = (topPx + adjust) / 2;
        layout.offsetX = (leftPx - layout.screenWidth/2f)/(layout.screenWidth/2f);
        layout.offsetY = (layout.screenHeight/2f - topPx)/(layout.screenHeight/2f);
    }

    /**
     * Resets the item for the screen aspect and the target ratio, so every clip is sized for the
     * same crop box.
     */
    private static void applyCropLayout(CropLayout layout, ZoomMatrix item)
    {
        item.reset(layout.screenWidth * 1.0f / layout.screenHeight, layout.ratio);
    }

    /**
     * Uses the bean's stored info when present, else probes the file, which may leave imageInfo
     * null; buildExportTask then retries the probe before skipping the clip. The model matrix
     * starts as identity.
     */
    private static ZoomMatrix createRenderItem(VideoBean bean)
    {
        ZoomMatrix item = new ZoomMatrix();
        item.name = bean.path;
        if (bean.data != null)
            item.imageInfo = bean.data;
        else
            item.imageInfo = BaseVideoInfo.fromPath(item.name);
        Matrix.setIdentityM(item.matrix, 0);

        return item;
    }
}
