/*
 * Lays a horizontal RecyclerView of thumbnails under a transparent Overlay. The overlay draws the
 * dimmed sides, the frame, the handle and the time texts, and takes every touch, passing scroll
 * gestures on to the list. refresh derives the strip's geometry from the first VideoInfo and
 * rebuilds the adapter. Every scroll or handle move recomputes leftProgress and rightProgress from
 * the scroll offset and kept. Thumbnails are decoded one at a time on a background executor,
 * cached by time, and set on the main thread only if the row still shows that time.
 */
package com.elnenor.video.videoFeature.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.media.AVUtils;
import com.elnenor.video.sequenceMosaics.VideoInfo;
import com.elnenor.video.videoFeature.adapter.HeadFooterPlaceHolderAdapter;
import com.elnenor.video.videoFeature.layout.VideoSelectedLayout;
import com.elnenor.videosupportlibs.ProcessMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The editor's trim strip: the video's frames in a scrolling row under a fixed selection frame
 * that spans the longest clip allowed. Scrolling moves the selection over the video; the right
 * handle shortens it down to the shortest clip; a tap seeks. Progress values are shares of the
 * whole video.
 */
public class VideoSelectTimelineView extends VideoSelectView {

    /**
     * The handle is grabbed when a touch lands within this many px of it on either side. Half of
     * it is also the side margin in alignLeft mode.
     */
    private static final int HANDLE_TOUCH_PX = 48;
    /**
     * The most horizontal travel in px between down and up for the gesture to count as a tap that
     * seeks.
     */
    private static final int TAP_SLOP_PX = 20;

    /** Length of the whole video on the strip, in px. */
    public int totalLength;

    private final RecyclerView listView;
    private final Overlay overlay;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so thumbnails decode one after another in request order. It is shut down on
     * detach, after which loadThumb stops queuing work.
     */
    private final ExecutorService thumbLoader = Executors.newSingleThreadExecutor();
    /**
     * Limited to 48 bitmaps by count, not by memory, keyed by frame time. It is cleared whenever
     * the clip list changes.
     */
    private final LruCache<Long, Bitmap> thumbs = new LruCache<>(48);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<VideoInfo> videos = new ArrayList<>();
    private VideoSelectedLayout.Mode mode = VideoSelectedLayout.Mode.alignCenter;
    private boolean canDrag = true;
    private boolean handlesVisible;
    /**
     * Zero until setMinClipTime is called; with zero, the handle can shrink the frame to nothing.
     */
    private long minClipTime;
    private long duration;
    /**
     * Between 1 and duration after refresh. A clip max that is not positive, or that exceeds the
     * duration, falls back to the whole duration, so the frame then covers the whole video.
     */
    private long maxClipTime;
    /**
     * The frame's left edge in the overlay's x, and its width, both set by refresh from the mode.
     */
    private int frameLeft;
    private int frameWidth;
    /**
     * One thumbnail's width, 9/16 of the strip height.
     */
    private int thumbWidth;
    /** Share of the selection frame kept by the right handle. */
    private float kept = 1f;
    /**
     * Shares of the whole video at the frame's left edge and at the handle, always clamped to
     * 0..1.
     */
    private float leftProgress;
    private float rightProgress;
    private State state = State.NORMAL;
    private String clipRangeTime = "";
    private String currentTime = "";

    public VideoSelectTimelineView(Context context) {
        super(context);
        listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        listView.setOverScrollMode(OVER_SCROLL_NEVER);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dx 0 skips calls that do not move horizontally, and totalLength 0 means refresh
                // has not yet laid out a clip.
                if (dx == 0 || totalLength <= 0) return;
                updateProgressFromScroll();
                if (callback != null) {
                    callback.onScrollProgress(leftProgress);
                    callback.onTimeLineProgress(leftProgress, rightProgress, false);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // When scrolling settles, the final range is reported once with the true flag,
                // after the live updates sent while it moved.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && callback != null && totalLength > 0) {
                    callback.onTimeLineProgress(leftProgress, rightProgress, true);
                    callback.onRangeSelected(leftProgress, rightProgress);
                }
            }
        });
        // The overlay is added after the list, so it draws on top and receives touches first.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlay = new Overlay(context);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getmBitmapListView() {
        return listView;
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public void setLeftProgress(float progress) {
        // Changes the value without scrolling the list, so the next scroll recomputes it from the
        // offset.
        leftProgress = clamp(progress);
        overlay.invalidate();
    }

    public float getRightProgress() {
        return rightProgress;
    }

    public void setRightProgress(float progress) {
        rightProgress = clamp(progress);
        overlay.invalidate();
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
        // The FREEZE or NORMAL state reaches the callback through setState, which reports only
        // real changes.
        setState(canDrag ? State.NORMAL : State.FREEZE);
    }

    public void setMinClipTime(long minClipTime) {
        this.minClipTime = minClipTime;
    }

    public void setMode(VideoSelectedLayout.Mode mode) {
        this.mode = mode;
        // The mode moves the frame, so the strip is laid out again.
        refresh();
    }

    public void setVideoList(List<VideoInfo> list) {
        videos = list != null ? list : new ArrayList<>();
        // Cached frames are keyed by the old clip's times. kept is reset so a new clip starts with
        // the frame at full width.
        thumbs.evictAll();
        kept = 1f;
        refresh();
    }

    /** New clips; the handles show only when clipping (showClip) in CLIP mode. */
    public void updateVideoList(boolean showClip, List<VideoInfo> list, ProcessMode processMode) {
        setHandleDragVisibility(showClip && processMode == ProcessMode.CLIP ? VISIBLE : INVISIBLE);
        setVideoList(list);
    }

    public void setHandleDragVisibility(int visibility) {
        handlesVisible = visibility == VISIBLE;
        overlay.invalidate();
    }

    public void setClipRangeTime(String text) {
        clipRangeTime = text != null ? text : "";
        overlay.invalidate();
    }

    public void setCurrentTime(String text) {
        currentTime = text != null ? text : "";
        overlay.invalidate();
    }

    /** Lays the strip out again for the current clips and size. */
    public void refresh() {
        int width = getWidth();
        int height = getHeight();
        // Before layout, or with no clips, nothing is built; onSizeChanged posts refresh again
        // once a size is known.
        if (width <= 0 || height <= 0 || videos.isEmpty()) {
            overlay.invalidate();
            return;
        }
        // Only the first clip sets up the strip; the other entries in the list are not read here.
        VideoInfo video = videos.get(0);
        duration = Math.max(1, video.mDuration);
        long max = video.GetMaxClipTime();
        maxClipTime = max > 0 && max < duration ? max : duration;
        int edge = HANDLE_TOUCH_PX / 2;
        // Free uses the whole width. alignLeft leaves half a touch zone on each side. Every other
        // mode centres a frame three quarters wide; for example, width 1080 gives frameWidth 810
        // and frameLeft 135.
        switch (mode) {
            case Free:
                frameLeft = 0;
                frameWidth = width;
                break;
            case alignLeft:
                frameLeft = edge;
                frameWidth = width - 2 * edge;
                break;
            default:
                frameWidth = width * 3 / 4;
                frameLeft = (width - frameWidth) / 2;
                break;
        }
        // The frame stands for maxClipTime, so the whole video is frameWidth scaled by
        // duration/maxClipTime. For example, 810 px with a 60000 ms video and a 15000 ms max gives
        // 3240 px.
        totalLength = Math.round(frameWidth * (float) duration / maxClipTime);
        // For example, height 160 gives a thumbnail 90 px wide.
        thumbWidth = Math.max(1, height * 9 / 16);
        // Enough thumbnails to cover totalLength, rounding up. For example, 3240/90 is exactly 36,
        // while 3250 would need 37.
        int count = Math.max(1, (int) Math.ceil(totalLength / (float) thumbWidth));
        List<Long> times = new ArrayList<>();
        // The -1 at each end fills the head and footer places, so items hold count + 2 entries and
        // the real frames sit at positions 1..count.
        times.add(-1L);
        // Evenly spaced frame times starting at 0. For example, 60000 ms over 36 thumbnails gives
        // 0, 1666, 3333 and so on.
        for (int i = 0; i < count; i++) times.add(duration * i / count);
        times.add(-1L);
        listView.setAdapter(new ThumbAdapter(times));
        // Progress is taken from the new adapter's current offset before the callback learns that
        // the range changed.
        updateProgressFromScroll();
        if (callback != null) callback.onRangeUpdate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the rebuild runs after the current layout pass rather than inside it.
        post(this::refresh);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // shutdownNow attempts to interrupt the decode in progress and drops queued ones;
        // loadThumb checks isShutdown, so no new tasks are added.
        thumbLoader.shutdownNow();
    }

    private void updateProgressFromScroll() {
        if (totalLength <= 0) return;
        // The head spacer is frameLeft wide, so offset 0 puts the video's start at the frame's
        // left edge. For example, offset 810 of 3240 gives 0.25.
        leftProgress = clamp(listView.computeHorizontalScrollOffset() / (float) totalLength);
        // The handle adds kept times the frame width. For example, left 0.25, kept 0.5, frame 810
        // and total 3240 give 0.25 + 0.125 = 0.375.
        rightProgress = clamp(leftProgress + kept * frameWidth / totalLength);
        overlay.invalidate();
    }

    private void setState(State newState) {
        // A repeated state is dropped, so the callback sees only changes.
        if (newState == state) return;
        state = newState;
        if (callback != null) callback.onStateChanged(newState);
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    private void loadThumb(ImageView view, long timeMs) {
        // The tag records which time this recycled view now shows, so a late result for an older
        // time is not set on it.
        view.setTag(timeMs);
        Bitmap cached = thumbs.get(timeMs);
        // Sets the cached bitmap or null, which clears any image left from the view's previous
        // position while the decode runs.
        view.setImageBitmap(cached);
        if (cached != null || thumbLoader.isShutdown() || videos.isEmpty()) return;
        // The path is captured now, and a result is dropped if the first clip's path has changed
        // by the time it arrives.
        String path = videos.get(0).getVideoPath(ProcessMode.CLIP);
        thumbLoader.execute(() -> {
            Bitmap bitmap = AVUtils.avDecodeOneFrame(path, timeMs, false, false, 0);
            if (bitmap == null) return;
            // Returns to the main thread before touching the cache and the view.
            mainHandler.post(() -> {
                if (videos.isEmpty() || !path.equals(videos.get(0).getVideoPath(ProcessMode.CLIP))) return;
                thumbs.put(timeMs, bitmap);
                // Compared as a boxed Long against the tag set above; a mismatch means the view
                // was rebound to another time.
                if (Long.valueOf(timeMs).equals(view.getTag())) view.setImageBitmap(bitmap);
            });
        });
    }

    private class ThumbAdapter extends HeadFooterPlaceHolderAdapter<Long> {
        ThumbAdapter(List<Long> times) {
            super(getContext(), times);
        }

        @Override
        protected void initSizes() {
            // The head equals frameLeft, so the video's start lines up with the frame at offset 0.
            // The footer fills the rest, so the video's end can scroll up to the frame's right
            // edge.
            headWidth = frameLeft;
            footerWidth = Math.max(0, getWidth() - frameLeft - frameWidth);
            itemHeight = getHeight();
        }

        @Override
        protected ViewHolder createItemViewHolder(int viewType) {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setBackgroundColor(Color.DKGRAY);
            view.setLayoutParams(new RecyclerView.LayoutParams(thumbWidth, itemHeight));
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Only rows of view type 2 get a thumbnail width and image. For example, totalLength
            // 3250 with 90 px thumbnails gives 37 frames in 39 items, so the last frame is 3250 -
            // 90*36 = 10 px.
            if (getItemViewType(position) == 2) {
                // the last frame is cut so the row is exactly totalLength long
                int width = position == items.size() - 2 ? totalLength - thumbWidth * (items.size() - 3) : thumbWidth;
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                // At least 1 px, so a zero or negative remainder still lays out.
                lp.width = Math.max(1, width);
                holder.itemView.setLayoutParams(lp);
                loadThumb((ImageView) holder.itemView, items.get(position));
            }
        }
    }

    /** Draws the selection frame and its handle over the strip and takes the handle and tap gestures. */
    private class Overlay extends View {
        private float downX;
        private boolean draggingHandle;
        private float lastKept;

        Overlay(Context context) {
            super(context);
        }

        private float handleX() {
            // The handle sits at the kept share of the frame, measured from frameLeft.
            return frameLeft + kept * frameWidth;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (frameWidth <= 0) return;
            int h = getHeight();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            // Dims everything left of the frame and right of the handle, so the trimmed part looks
            // dimmed too.
            canvas.drawRect(0, 0, frameLeft, h, paint);
            canvas.drawRect(handleX(), 0, getWidth(), h, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(0xFFFF5A7E);
            // Inset 2 px at the top and bottom so the 4 px stroke stays inside the view.
            canvas.drawRect(frameLeft, 2, handleX(), h - 2, paint);
            if (handlesVisible) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(handleX() - 8, 0, handleX() + 8, h, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setTextSize(h / 5f);
            canvas.drawText(currentTime, frameLeft + 8, h / 4f, paint);
            // Right-aligned 12 px inside the handle, so the range text moves with it.
            canvas.drawText(clipRangeTime, handleX() - paint.measureText(clipRangeTime) - 12, h - 12, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    // Remembers kept so that UP can tell whether the drag changed anything.
                    lastKept = kept;
                    // The handle takes the gesture only if it is shown, the callback allows
                    // clipping, and the touch lands near it. Otherwise the down goes to the list.
                    draggingHandle = handlesVisible && callback != null && callback.canClip()
                            && Math.abs(x - handleX()) < HANDLE_TOUCH_PX;
                    if (!draggingHandle && (callback == null || callback.canDrag()) && canDrag) {
                        // The list gets the down so that its later moves are measured from this
                        // point.
                        listView.onTouchEvent(event);
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (draggingHandle) {
                        // The lowest share the handle may reach. For example, a 3000 ms minimum
                        // against a 15000 ms maximum gives 0.2, and a minimum above the maximum
                        // gives 1, so the handle cannot move in.
                        float minKept = maxClipTime > 0 ? Math.min(1f, minClipTime / (float) maxClipTime) : 0f;
                        // The finger's x as a share of the frame, held between minKept and 1.
                        float k = Math.max(minKept, Math.min(1f, (x - frameLeft) / frameWidth));
                        int direction = k < kept ? -1 : 1;
                        kept = k;
                        updateProgressFromScroll();
                        // Reports reaching either end; moving back between them returns NORMAL.
                        setState(k <= minKept ? State.MINIMALCLIP : k >= 1f ? State.MAXIMUMCLIP : State.NORMAL);
                        // Passes the trimmed share, 1 - kept, with -1 when the handle moved in and
                        // 1 otherwise.
                        if (callback != null) callback.onClipRangeDragged(1f - kept, direction);
                    } else if (canDrag && (callback == null || callback.canDrag())) {
                        listView.onTouchEvent(event);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (draggingHandle) {
                        draggingHandle = false;
                        // Only a real change reports the final range, so grabbing the handle
                        // without moving it stays silent.
                        if (callback != null && kept != lastKept) {
                            callback.onRangeSelected(leftProgress, rightProgress);
                            callback.onTimeLineProgress(leftProgress, rightProgress, true);
                        }
                    } else {
                        // The list also gets the up or cancel, so it can end its drag or start a
                        // fling.
                        if (canDrag && (callback == null || callback.canDrag())) listView.onTouchEvent(event);
                        // Only ACTION_UP counts as a tap, so a cancel never seeks.
                        if (Math.abs(x - downX) < TAP_SLOP_PX && totalLength > 0 && callback != null
                                && event.getActionMasked() == MotionEvent.ACTION_UP) {
                            // Adds the scroll offset and removes the head to turn the tap into a
                            // share of the whole video. For example, offset 810, x 540, frameLeft
                            // 135 and total 3240 give 1215/3240 = 0.375.
                            float p = clamp((listView.computeHorizontalScrollOffset() + x - frameLeft) / totalLength);
                            // -1 when the tap falls before the selection, 1 after it, and 0 inside
                            // it.
                            int direction = p < leftProgress ? -1 : p > rightProgress ? 1 : 0;
                            callback.onSeekTo(p, direction);
                        }
                    }
                    return true;
                default:
                    // Every action returns true, so the overlay keeps receiving the rest of the
                    // gesture.
                    return true;
            }
        }
    }
}
