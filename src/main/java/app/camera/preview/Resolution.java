/*
 * Immutable width and height pair with area, aspect-ratio and side helpers; equals and hashCode
 * make it usable as a map key.
 */
package app.camera.preview;

import android.hardware.Camera;

public final class Resolution {
    private final int width;
    private final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Orders the sides so width is the longer one: a Camera.Size of 1080 by 1920 becomes
     * 1920x1080, and null gives 0x0.
     */
    public Resolution(Camera.Size size) {
        if (size != null) {
            this.width = Math.max(size.width, size.height);
            this.height = Math.min(size.width, size.height);
        } else {
            this.width = 0;
            this.height = 0;
        }
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Needed because the int constructor keeps the sides as given, so width may be the shorter
     * one.
     */
    public int getLongSide() {
        return this.width < this.height ? this.height : this.width;
    }

    public int getShortSide() {
        return this.width > this.height ? this.height : this.width;
    }

    public int getArea() {
        return this.width * this.height;
    }

    /**
     * Returns zero for any zero side instead of dividing; 1920x1080 gives about 1.778.
     */
    public float getAspectRatio() {
        return this.width != 0 && this.height != 0 ? (float) this.width * 1.0F / (float) this.height : 0.0F;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        } else if (this == other) {
            return true;
        } else {
            if (other instanceof Resolution) {
                Resolution otherRes = (Resolution) other;
                // Orientation counts: 1080x1920 from the int constructor does not equal 1920x1080.
                return this.width == otherRes.width && this.height == otherRes.height;
            }
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Rotates width by 16 bits and XORs in height: 1920x1080 gives 1920 * 65536 + 1080 =
        // 125830200.
        return this.height ^ (this.width << 16 | this.width >>> 16);
    }

    @Override
    public String toString() {
        return this.width + "x" + this.height;
    }
}
