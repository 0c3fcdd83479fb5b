/*
 * A FrameLayout base for clip views that acts as its own click listener and declares reset and
 * active-state queries.
 */
package com.elnenor.edit;

import android.view.View;
import android.widget.FrameLayout;

public class ClipBaseView extends FrameLayout implements View.OnClickListener {
    protected ClipBaseView() {
        super(null);
    }

    public void reset() {
        throw null;
    }

    public boolean isActive() {
        throw null;
    }

    @Override
    public void onClick(View v) {

    }
}
