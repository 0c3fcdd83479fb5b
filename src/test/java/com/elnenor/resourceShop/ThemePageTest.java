/*
 * Walks the theme list through a failed request, a retry and paging. The test opens
 * ThemeDirectSite over a root site with the server down and settles the looper so the failure is
 * drawn. It then turns the server on and taps retry to get the first page of 5. It scrolls to the
 * end and reports the idle scroll state itself to trigger loading the next page, which brings the
 * count to 8. A final scroll checks that the last row shows the server's eighth title.
 */
package com.elnenor.resourceShop;

import com.elnenor.framework.MyApplication;
import static com.elnenor.resource.ShopTestEnv.await;
import static com.elnenor.resource.ShopTestEnv.findAll;
import static com.elnenor.resource.ShopTestEnv.findText;
import static com.elnenor.resource.ShopTestEnv.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.framework.SiteNavigator;
import com.elnenor.resourceShop.site.ThemeDirectSite;

import com.elnenor.camera21lite.R;
import com.elnenor.content.widget.RefreshLoadLayout;
import com.elnenor.resource.ShopTestEnv;
import com.elnenor.resourceShop.view.ThemeLoadingView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job: the theme list (ThemeSite 74 -> ThemePage), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ThemePageTest {

    @Test
    public void failedRequestOffersRetryThenPagesOfThemesLoad() throws Exception {
        ShopTestEnv.grantStorage();
        ShopTestEnv.serverDown();
        ShopTestEnv.HostActivity act = Robolectric.buildActivity(ShopTestEnv.HostActivity.class).setup().get();
        act.SITE_Open(act, ShopTestEnv.RootSite.class, null, 0);
        // As CameraSite.openShopDetail does from the camera screen.
        SiteNavigator.showPopup(act, ThemeDirectSite.class, new HashMap<>(), 0);
        ThemePage page = (ThemePage) act.GetTopPage();

        // The request fails: the page shows its retry.
        ShopTestEnv.settle();
        // findText finds the view by its visible text, so this depends on the loading_again
        // string.
        TextView retry = findText(page, act.getString(R.string.loading_again));
        assertTrue(retry.isShown());

        // The server answers again; the retry reloads the first page of 5 themes.
        ShopTestEnv.server();
        tap(retry);
        // contentView is the RefreshLoadLayout that holds the list's adapter and RecyclerView.
        RefreshLoadLayout list = findAll(page, ThemeLoadingView.class).get(0).contentView;
        await(() -> list.getInnerAdapter().getItemCount() == 5);
        assertFalse(retry.isShown());

        // Reaching the end loads the next page, the last 3 of the 8 themes.
        LRecyclerView rv = list.getRecyclerView();
        // The large offset reaches the bottom whatever the row height is.
        rv.scrollBy(0, 1000000);
        // Waits until the last item is laid out, so the idle signal below is raised with the list
        // at its end.
        await(() -> rv.getLayoutManager().findViewByPosition(rv.getAdapter().getItemCount() - 1) != null);
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // 5 from the first page plus 3 from the second makes 8 themes.
        await(() -> list.getInnerAdapter().getItemCount() == 8);

        // The rows show the server's themes in its order: the 8th is "Effects".
        rv.scrollBy(0, 1000000);
        // The new rows are added below, so a second scroll is needed to bring the eighth row into
        // view.
        await(() -> findText(rv, "Effects") != null);
    }
}
