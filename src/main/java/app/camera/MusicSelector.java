/*
 * Contract for a music picker that selects, clears, downloads and previews tracks, handles item
 * clicks, and reports the selected and playing tracks and loading state.
 */
package app.camera;

import android.view.View;

import com.elnenor.resource2.MusicRes;

public interface MusicSelector {
    void selectMusic(MusicRes music);
    void clearSelection();
    void downloadMusic(MusicRes music);
    void markDownloaded(MusicRes music);
    void setPreviewMusic(MusicRes music);
    void onItemClick(View view, int position);
    MusicRes getSelectedMusic();
    boolean isLoading();
    MusicRes getPlayingMusic();
}
