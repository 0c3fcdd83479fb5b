/*
 * Drives the theme shop popup in a test host activity against ShopTestEnv's server. setUp opens a
 * root site, shows ThemeDirectSite as a popup over it, and waits until the list's first page holds
 * 5 rows. open lays out the list, clicks a row and waits for the detail's action bar. Each test
 * then reads the action button's text to learn the state (download, use now or an unlock path),
 * clicks it, and checks files, unlock storage, started intents or the values returned to the root
 * site. Rows 0, 1 and 2 are themes 101, 102 and 103.
 */
package com.elnenor.resourceShop;

import com.elnenor.framework.MyApplication;
import static com.elnenor.resource.ShopTestEnv.await;
import static com.elnenor.resource.ShopTestEnv.findAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elnenor.framework.SiteNavigator;
import com.elnenor.resourceShop.site.ThemeDirectSite;

import com.elnenor.camera21lite.R;
import com.elnenor.config.ThemeUnlockStorage;
import com.elnenor.framework.ShareInfoKeys;
import com.elnenor.resource.ResListUtils;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.ShopTestEnv;
import com.elnenor.resource.UserModeContext;
import com.elnenor.resource2.FilterRes;
import com.elnenor.resource2.cache.FilterResCache;
import com.elnenor.resource2.cache.ThemeFilterResManager;
import com.elnenor.resourceShop.view.ThemeLoadingView;
import com.elnenor.setting.AppUserMode;
import com.elnenor.share.ShareInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Jobs: the theme detail (ThemeIntroPage over ThemePage) downloads a theme and hands it back with
 * "use now"; a locked theme unlocks only through its unlock path. Against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ThemeIntroPageTest {
    /**
     * Both fields are set anew before each test.
     */
    private ShopTestEnv.HostActivity act;
    private ThemePage page;

    @Before
    public void setUp() throws Exception {
        ShopTestEnv.grantStorage();
        ShopTestEnv.server();
        act = Robolectric.buildActivity(ShopTestEnv.HostActivity.class).setup().get();
        // The root site must exist first; it sits below the popup and receives the values handed
        // back in RootSite.returned.
        act.SITE_Open(act, ShopTestEnv.RootSite.class, null, 0);
        // As CameraSite.openShopDetail does from the camera screen.
        SiteNavigator.showPopup(act, ThemeDirectSite.class, new HashMap<>(), 0);
        page = (ThemePage) act.GetTopPage();
        // Waits both for the list view to exist and for its adapter to hold the 5 themes of the
        // first page.
        await(() -> !findAll(page, ThemeLoadingView.class).isEmpty()
                && findAll(page, ThemeLoadingView.class).get(0).contentView.getInnerAdapter().getItemCount() == 5);
    }

    /** Taps the row of the list at that index; the detail opens over the list and loads the article. */
    private ThemeIntroPage open(int index) throws Exception {
        ThemeLoadingView list = findAll(page, ThemeLoadingView.class).get(0);
        // Without an explicit measure and layout, the RecyclerView binds no rows and findAll finds
        // no ThemeItemView. The 20000-pixel height lets all rows of the first page be laid out.
        list.contentView.getRecyclerView().measure(0, 0);
        list.contentView.getRecyclerView().layout(0, 0, 1080, 20000);
        List<ThemeItemView> rows = findAll(list, ThemeItemView.class);
        // Each row's tag is its Integer position. Sorting by it makes index match the list
        // position whatever the child order is.
        rows.sort(Comparator.comparing(v -> (Integer) v.getTag()));
        rows.get(index).performClick();
        // The detail is added inside the page's own view tree, so it is found under page.
        ThemeIntroPage intro = findAll(page, ThemeIntroPage.class).get(0);
        // The action bar is shown once the article has loaded; before that, actionText has no
        // state to read.
        await(() -> intro.actionLayout.isShown());
        return intro;
    }

    /**
     * The button text is the only state the tests read.
     */
    private String action(ThemeIntroPage intro) {
        return intro.actionText.getText().toString();
    }

    @Test
    public void downloadsTheThemeAndUseNowHandsItBack() throws Exception {
        ThemeIntroPage intro = open(0);
        // Row 0 is a free theme, so it starts at "download now".
        assertEquals(act.getString(R.string.download_now), action(intro));

        intro.actionLayout.performClick();
        // The button turns to "use now" only once the download has finished, and the progress bar
        // is then at 100.
        await(() -> act.getString(R.string.use_now).equals(action(intro)));
        assertEquals(100, intro.progressBar.getProgress());

        // Both filters were unzipped and read from their filter.json.
        ArrayList<FilterRes> filters = FilterResCache.getInstance().getFilters(act, AppUserMode.female, new int[]{1001, 1002});
        // Both filter ids of theme 101, 1001 and 1002, resolve. The first filter's first data
        // entry is a path to an unzipped file that must exist.
        assertEquals(2, filters.size());
        String img = (String) filters.get(0).getFilterData()[0].getRes();
        assertTrue(img, new File(img).isFile());
        // The theme is saved as a local theme.
        File saved = new File(ResourceManager.getInstance().tempDir, "theme_filter_female.data");
        // The local theme file is written after the button changes, so the test waits for it.
        await(() -> saved.isFile());
        // load, unlike the built-in loadSync, includes the saved theme 101.
        assertTrue(ResListUtils.getResById(ThemeFilterResManager.getInstance().load(act, new UserModeContext(AppUserMode.female)), 101) != null);

        // "Use now" hands the theme and its first filter back to the site below.
        intro.actionLayout.performClick();
        await(() -> ShopTestEnv.RootSite.returned != null);
        // The same button, now reading "use now", closes the popup. The root site receives the
        // theme id and the id of its first filter, 1001.
        assertEquals(101, ShopTestEnv.RootSite.returned.get("key_theme_art_id"));
        assertEquals(1001, ShopTestEnv.RootSite.returned.get("key_params_theme_sub_id"));
    }

    @Test
    public void shareLockedThemeUnlocksOnlyAfterASuccessfulShareToMoments() throws Exception {
        // Row 1 is theme 102, which is locked behind a share.
        ThemeIntroPage intro = open(1);
        assertEquals(act.getString(R.string.themeUnlockFriend), action(intro));
        // The shadow captures startActivityForResult calls made through the host activity.
        ShadowActivity shadow = shadowOf((Activity) act);

        intro.actionLayout.performClick();
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult share = shadow.getNextStartedActivityForResult();
        // The share is started for a result with request code 4097, an action ending in
        // .sociality.action.share, and a ShareInfo with share_channel 2.
        assertEquals(4097, share.requestCode);
        assertTrue(share.intent.getAction().endsWith(".sociality.action.share"));
        ShareInfo info = (ShareInfo) share.intent.getSerializableExtra(ShareInfoKeys.SHARE_INFO_EXTRA_KEY);
        assertEquals(2, info.share_channel);

        // A cancelled share leaves the theme locked.
        shadow.receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        assertFalse(ThemeUnlockStorage.isThemeUnlocked(act, 102));
        assertEquals(act.getString(R.string.themeUnlockFriend), action(intro));

        intro.actionLayout.performClick();
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        share = shadow.getNextStartedActivityForResult();
        // An OK result that echoes back the same ShareInfo extra unlocks theme 102. The check runs
        // right after the result with no wait, so the unlock is recorded while the result is
        // handled.
        shadow.receiveResult(share.intent, Activity.RESULT_OK, new Intent().putExtra(ShareInfoKeys.SHARE_INFO_EXTRA_KEY,
                share.intent.getSerializableExtra(ShareInfoKeys.SHARE_INFO_EXTRA_KEY)));
        assertTrue(ThemeUnlockStorage.isThemeUnlocked(act, 102));
        // Unlocked, the theme downloads at once.
        await(() -> act.getString(R.string.use_now).equals(action(intro)));
    }

    @Test
    public void fiveStarThemeUnlocksWhenTheStoreIsOpened() throws Exception {
        // Row 2 is theme 103, which is locked behind a store rating.
        ThemeIntroPage intro = open(2);
        assertEquals(act.getString(R.string.themeUnlock5Store), action(intro));
        assertFalse(ThemeUnlockStorage.isThemeUnlocked(act, 103));

        intro.actionLayout.performClick();
        // The store intent is started during the click itself, since it is read with no wait. The
        // unlock is recorded at the same moment, without any return from the store.
        Intent store = shadowOf(act).getNextStartedActivity();
        assertNotNull(store);
        assertEquals("market://details?id=" + act.getPackageName(), store.getDataString());
        assertTrue(ThemeUnlockStorage.isThemeUnlocked(act, 103));
        await(() -> act.getString(R.string.use_now).equals(action(intro)));
    }
}
