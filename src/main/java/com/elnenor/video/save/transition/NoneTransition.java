/*
 * Transition that draws with the none fragment shader and reports completion on its first update.
 */
package com.elnenor.video.save.transition;

import android.content.Context;

import com.elnenor.camera21lite.R;

public class NoneTransition extends TransitionEffect {
    public NoneTransition(Context context) {
        super(context);
        loadProgram(R.raw.vertex_transition_shader, R.raw.fragment_transition_none);
    }

    @Override
    public void restart(int loopIndex) {
    }

    /**
     * Returning true makes callers treat the transition as finished at once, with progress never
     * changing.
     */
    @Override
    public boolean update(long currentTime, long timelineEnd) {
        return true;
    }
}
