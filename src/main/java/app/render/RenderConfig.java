/*
 * A plain mutable holder for a render flag, a size and a label.
 */
package app.render;

public class RenderConfig {
    public boolean enabled;
    public int width;
    public int height;
    public String label;
}
