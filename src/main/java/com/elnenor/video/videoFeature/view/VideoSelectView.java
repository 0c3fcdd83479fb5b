/*
 * Base view of the trim strip: a FrameLayout that only stores one TimeLineProgressCallback,
 * through which subclasses report selection moves, taps, scrolls and State changes to the editor.
 */
package com.elnenor.video.videoFeature.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of the editor's trim strip: the events it reports and the states of its selection.
 */
public class VideoSelectView extends FrameLayout {

    /** Where the selection stands against its limits. */
    public enum State {
        MAXIMUMCLIP, MINIMALCLIP, NORMAL, FREEZE
    }

    /** Progress values are shares (0..1) of the whole video. */
    public interface TimeLineProgressCallback {
        /** The selection moved: its left and right ends; dragComplete when the finger is up. */
        void onTimeLineProgress(float progress, float rightProgress, boolean dragComplete);

        boolean canClip();

        void onRangeUpdate();

        /** A tap on the strip at progress; direction -1 left of the selection, 1 right, 0 inside. */
        void onSeekTo(float progress, int direction);

        void onRangeSelected(float start, float end);

        boolean canDrag();

        /** The strip scrolled: the selection now starts at progress. */
        void onScrollProgress(float progress);

        void onFinish();

        /** The right handle moved in by progress (a share of the selection frame); direction -1 in, 1 out. */
        void onClipRangeDragged(float progress, int direction);

        void onStateChanged(State state);
    }

    /**
     * Protected so subclasses can report through it; null until setTimeLineProgressCallback runs,
     * so callers must allow for none.
     */
    protected TimeLineProgressCallback callback;

    /**
     * Only a Context constructor is declared here, so inflating from a layout needs a subclass
     * that adds the AttributeSet one.
     */
    public VideoSelectView(Context context) {
        super(context);
    }

    public void setTimeLineProgressCallback(TimeLineProgressCallback callback) {
        // Keeps only the latest callback; an earlier one stops getting events.
        this.callback = callback;
    }
}
