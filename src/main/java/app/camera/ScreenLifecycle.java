/*
 * Paired callbacks a screen receives when it is entered and exited.
 */
package app.camera;

public interface ScreenLifecycle {
    void onEnter();
    void onExit();
}
