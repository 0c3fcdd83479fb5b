/*
 * Empty base interface extended by ModeSettings and ToggleSettings.
 */
package app.camera.settings;

public interface SettingsBase {
}
