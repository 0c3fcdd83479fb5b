/*
 * In-memory holder for camera options: boolean toggles, zoom, burst count, maximum duration, ratio
 * mode and a string mode for two positions. Nothing is persisted. The Context given to the
 * constructor and to attach is not used, and attach only returns this so calls can be chained.
 */
package app.camera.settings;

import android.content.Context;

public class CameraSettings implements ToggleSettings, SettingsMarker, ModeSettings {

    /**
     * Defaults: shutter sound, grid line, face frame and watermark on; mirror, HDR, flash and
     * beauty off.
     */
    private boolean shutterSound = true;
    private boolean gridLine = true;
    private boolean faceFrame = true;
    private boolean watermark = true;
    private boolean mirror = false;
    private boolean hdr = false;
    private boolean flash = false;
    private boolean beauty = false;

    private String frontMode = "off";
    private String rearMode = "off";

    /**
     * Numeric defaults. The setters store any value without range checks.
     */
    private int zoom = 0;
    private int burstCount = 4;
    private int maxDuration = 10;
    private int ratioMode = 1;

    public CameraSettings(Context context) {
    }

    public CameraSettings attach(Context context) {
        return this;
    }

    public void setFaceFrame(boolean faceFrame) {
        this.faceFrame = faceFrame;
    }

    public void setGridLine(boolean gridLine) {
        this.gridLine = gridLine;
    }

    public void setFlash(boolean flash) {
        this.flash = flash;
    }

    public void setHdr(boolean hdr) {
        this.hdr = hdr;
    }

    public void setShutterSound(boolean shutterSound) {
        this.shutterSound = shutterSound;
    }

    public void setBeauty(boolean beauty) {
        this.beauty = beauty;
    }

    public boolean isGridLine() {
        return gridLine;
    }

    public boolean isMirror() {
        return mirror;
    }

    public boolean isBeauty() {
        return beauty;
    }

    public boolean isFlash() {
        return flash;
    }

    public boolean isHdr() {
        return hdr;
    }

    public boolean isShutterSound() {
        return shutterSound;
    }

    public boolean isFaceFrame() {
        return faceFrame;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isWatermark() {
        return watermark;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public int getZoom() {
        return zoom;
    }

    public void setBurstCount(int burstCount) {
        this.burstCount = burstCount;
    }

    public int getBurstCount() {
        return burstCount;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setRatioMode(int ratioMode) {
        this.ratioMode = ratioMode;
    }

    public int getRatioMode() {
        return ratioMode;
    }

    /**
     * Position 1 sets frontMode and 2 sets rearMode; any other position is ignored.
     */
    public void setMode(int position, String mode) {
        if (position == 1) {
            frontMode = mode;
        } else if (position == 2) {
            rearMode = mode;
        }
    }

    /**
     * Positions other than 1 and 2 read as "off", the same value both modes start with.
     */
    public String getMode(int position) {
        if (position == 1) return frontMode;
        if (position == 2) return rearMode;
        return "off";
    }
}
