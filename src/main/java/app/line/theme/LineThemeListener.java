/*
 * Callbacks that the page hands to the pager layout and its child views: back and click actions,
 * theme and line selection, and expand, drag and scroll notices. isScrollDisabled lets the page
 * block gestures.
 */
package app.line.theme;

import android.view.View;

public interface LineThemeListener {

    boolean isScrollDisabled(); // 是否禁止手势滚动

    public void onBackClick(); // 点击返回
    void onThemeSelected(int position); // 切换主题
    void onPagerClick(); // 切换提示
    void onLineSelected(int position); // 切换构图线

    void onThemeClick(View view, int position); // 套用构图线主题
    void onLineClick(View view, int position, int index); // 查看构图线大图
    void onToggleExpand(boolean expand);

    void onExpandStateChanged(boolean expanded);

    void onMoreLineScrolled(int scrollX, int scrollY);

    void onDragReleased(boolean dragUp);

    void onLineConfirmed(boolean state);
}
