/*
 * A deprecated BaseRenderView that opens the camera at once by calling start from its
 * constructors.
 */
package app.render;

import android.content.Context;
import android.util.AttributeSet;

@Deprecated
public abstract class LegacySurfaceView extends BaseRenderView {

    public LegacySurfaceView(Context context) {
        this(context, null, 0);
    }

    public LegacySurfaceView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        start();
    }

}
