/*
 * createRenderer is the hook through which BaseRenderView gets its renderer; here every call gives
 * a new RenderManager for the given context.
 */
package app.beauty.render;

import android.content.Context;
import android.util.AttributeSet;

import app.render.BaseRenderView;
import app.render.TrackRenderer;

/**
 * The camera screen's render surface: a BaseRenderView whose render thread draws every frame
 * through a RenderManager.
 */
public class BeautyRenderView extends BaseRenderView {
    public BeautyRenderView(Context context) {
        // Delegates with no attributes and style 0, so this constructor also starts the thread.
        this(context, null, 0);
    }

    public BeautyRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // the camera opens with its view, so the page finds the camera thread right after creating it
        start();
    }

    @Override
    public TrackRenderer createRenderer(Context context) {
        return new RenderManager(context);
    }
}
