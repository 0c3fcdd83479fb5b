/*
 * Non-reversible variant whose driver starts disabled, so seeks and timer ticks apply no progress;
 * a finished run posts onEnd from the parent and then onStop.
 */
package app.transition.core;

import android.content.Context;
import android.os.Looper;

public class OneShotTransition extends LinearTransition {

    public OneShotTransition(Context context, Looper looper) {
        super(context, looper);
        enabled = false;
    }

    @Override
    protected boolean canReverse() {
        return false;
    }

    @Override
    protected void resetProgress() {
        super.resetProgress();
        postStop();
    }
}
