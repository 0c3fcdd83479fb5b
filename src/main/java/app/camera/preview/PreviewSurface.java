/*
 * Wraps one preview target, a SurfaceHolder, SurfaceTexture or Surface, and gives out a Surface
 * for it through getSurface. release frees what it holds, releasing the texture only after
 * setReleaseOnDestroy(true).
 */
package app.camera.preview;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

public class PreviewSurface<SURFACE> {
    protected boolean releaseOnDestroy;
    protected SurfaceTexture texture;
    protected SurfaceHolder holder;
    private Surface surface;

    /**
     * An object of any other type leaves all three fields null, and getSurface then returns null.
     */
    public PreviewSurface(SURFACE surface) {
        if (surface instanceof SurfaceHolder) {
            holder = (SurfaceHolder) surface;
        } else if (surface instanceof SurfaceTexture) {
            texture = (SurfaceTexture) surface;
        } else if (surface instanceof Surface) {
            this.surface = (Surface) surface;
        }
        releaseOnDestroy = false;
    }

    public PreviewSurface(SurfaceTexture texture) {
        this.texture = texture;
        releaseOnDestroy = false;
    }

    public void setReleaseOnDestroy(boolean b) {
        releaseOnDestroy = b;
    }

    /**
     * A given Surface comes first, then the holder's surface, which is fetched on each call and
     * not stored; only for a texture is a new Surface created and cached, so repeat calls return
     * the same one.
     */
    public final Surface getSurface() {
        if (surface != null) {
            return surface;
        } else if (holder != null) {
            return holder.getSurface();
        }

        if (surface == null) {
            if (texture != null) {
                surface = new Surface(texture);
            }
        }

        return surface;
    }

    public final SurfaceHolder getHolder() {
        return holder;
    }

    public final SurfaceTexture getTexture() {
        return texture;
    }


    /**
     * The texture's frame listener is removed in every case. A given or cached Surface is released
     * too, but a holder's surface is not, since it was never stored. Errors while releasing are
     * printed and ignored.
     */
    public void release() {
        holder = null;

        if (texture != null) {
            texture.setOnFrameAvailableListener(null);
            if (releaseOnDestroy) {
                try {
                    texture.release();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            texture = null;
        }

        if (surface != null) {
            try {
                surface.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            surface = null;
        }
    }
}
