/*
 * Callback for setting, clearing and previewing music, including music chosen with a theme.
 */
package app.camera;

import com.elnenor.resource2.MusicRes;
import com.elnenor.resource2.ThemeMusicRes;

public interface MusicCallback {
    void setMusic(MusicRes music);
    void clearMusic();
    void playPreview();
    void setThemeMusic(MusicRes music, ThemeMusicRes themeMusic);
}
