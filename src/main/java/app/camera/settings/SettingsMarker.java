/*
 * Empty interface with no members; CameraSettings implements it directly.
 */
package app.camera.settings;

public interface SettingsMarker {
}
