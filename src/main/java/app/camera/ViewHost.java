/*
 * Host that shows or hides a given view, exposes a nullable anchor view and listens for user-mode
 * changes.
 */
package app.camera;

import android.view.View;

import androidx.annotation.Nullable;

import com.elnenor.setting.AppUserModeListener;

public interface ViewHost extends AppUserModeListener {
    void showView(View view, boolean show);

    @Nullable
    View getAnchorView();
}
