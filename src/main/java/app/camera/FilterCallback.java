/*
 * Callbacks the filter UI uses to drive its host: applying filters or theme filters, loading and
 * progress display, and tab, reset and refresh events.
 */
package app.camera;

import com.elnenor.resource2.FilterRes;
import com.elnenor.resource2.ThemeFilterRes;

public interface FilterCallback {
    void applyFilter(FilterRes filter, boolean fromRestore);
    void applyThemeFilter(ThemeFilterRes themeFilter);
    void setLoading(boolean loading);
    void setProgressVisible(boolean visible);
    void onTabSelected(int tabIndex);
    void onReset();
    void onRefresh();
}
