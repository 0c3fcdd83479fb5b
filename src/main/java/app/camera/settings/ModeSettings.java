/*
 * Empty interface extending SettingsBase; CameraSettings implements it.
 */
package app.camera.settings;

public interface ModeSettings extends SettingsBase {
}
