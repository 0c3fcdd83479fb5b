/*
 * Checks that initialising resources for a user mode builds the theme-filter, teach-line and music
 * lists from the bundled assets and from the server answers that ShopTestEnv sets up, and that it
 * writes one cache file per list. The first test runs initAll for female and then for male. Each
 * time it polls for the cache files before reading the managers, so every read happens after the
 * files are written. The second test reads teach lines with the server down. ShopTestEnv must
 * grant storage and pick the server state before any manager is touched.
 */
package com.elnenor.resource2.cache;

import com.elnenor.framework.MyApplication;
import static com.elnenor.resource.ShopTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.garmevio.resource.BaseRes;

import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.ShopTestEnv;
import com.elnenor.resource.UserModeContext;
import com.elnenor.resource2.BelriNorRes;
import com.elnenor.resource2.ThemeBelriNorRes;
import com.elnenor.resource2.ThemeFilterRes;
import com.elnenor.resource2.ThemeMusicRes;
import com.elnenor.setting.AppUserMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Job: the resource caches per user mode, from the built-in assets and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ResourceInitializerTest {

    /**
     * Maps each resource to its m_id and keeps list order, so assertEquals against List.of checks
     * both the ids and their order.
     */
    private static List<Integer> ids(List<? extends BaseRes> list) {
        return list.stream().map(r -> r.m_id).collect(Collectors.toList());
    }

    @Test
    public void buildsAndSavesTheListsOfEachUserMode() throws Exception {
        ShopTestEnv.grantStorage();
        ShopTestEnv.server();
        Context ctx = RuntimeEnvironment.getApplication();
        ResourceManager rm = ResourceManager.getInstance();

        // The await checks all three files. The music cache name carries no mode, so one file
        // serves both modes, and the male step below does not wait for it.
        ResourceInitializer.initAll(ctx, AppUserMode.female);
        await(() -> new File(rm.tempDir, "theme_filter_female_cache.data").isFile()
                && new File(rm.stickerDir, "theme_teach_line_female_cache.data").isFile()
                && new File(rm.musicDir, "theme_music_cache.data").isFile());

        // Theme filters: the built-in theme, its filter unzipped from the assets, and the server's.
        ArrayList<ThemeFilterRes> builtIn = ThemeFilterResManager.getInstance().loadSync(ctx, new UserModeContext(AppUserMode.female));
        // loadSync gives only the built-in list: one theme with id 1, whose first sub-resource has
        // id 11. The filter.json found under tempDir/11/f11 shows that sub-resource was unzipped.
        assertEquals(List.of(1), ids(builtIn));
        assertEquals(11, builtIn.get(0).getResArr().get(0).m_id);
        assertTrue(new File(rm.tempDir, "11/f11/filter.json").isFile());
        // containsAll rather than equals, so extra ids from the server still pass. The first
        // argument prints the actual ids when the check fails.
        ArrayList<ThemeFilterRes> themes = ThemeFilterResManager.getInstance().getFilters(ctx, AppUserMode.female);
        assertTrue(ids(themes).toString(), ids(themes).containsAll(List.of(101, 107)));
        // Teach lines and music, built-in and from the server.
        assertEquals(List.of(21), ids(ThemeBelriNorManager.getInstance().loadSync(ctx, new UserModeContext(AppUserMode.female))));
        ArrayList<ThemeBelriNorRes> lines = ThemeBelriNorManager.getInstance().loadTeachLines(ctx, AppUserMode.female);
        assertEquals(List.of(201), ids(lines));
        ArrayList<ThemeMusicRes> music = ThemeMusicManager.getInstance().getMusicList(ctx);
        assertTrue(ids(music).toString(), ids(music).contains(301));

        // The male lists stand apart, with their own files.
        ResourceInitializer.initAll(ctx, AppUserMode.male);
        await(() -> new File(rm.tempDir, "theme_filter_male_cache.data").isFile()
                && new File(rm.stickerDir, "theme_teach_line_male_cache.data").isFile());
        // The male built-in theme is 2, not the female 1.
        assertEquals(List.of(2), ids(ThemeFilterResManager.getInstance().loadSync(ctx, new UserModeContext(AppUserMode.male))));
        ArrayList<ThemeFilterRes> male = ThemeFilterResManager.getInstance().getFilters(ctx, AppUserMode.male);
        assertTrue(ids(male).toString(), ids(male).containsAll(List.of(101, 102)));
        // The male filters include 101 and 102 but never 107, so a theme the server gives only for
        // female stays out of the male list.
        assertEquals(-1, ids(male).indexOf(107));
        assertEquals(List.of(202), ids(ThemeBelriNorManager.getInstance().loadTeachLines(ctx, AppUserMode.male)));
    }

    @Test
    public void aBuiltInTeachLineIsLookedUpWhileTheServerIsDown() throws Exception {
        ShopTestEnv.grantStorage();
        ShopTestEnv.serverDown();
        Context ctx = RuntimeEnvironment.getApplication();
        // With the server down, loadTeachLines falls back to the built-in list, which is [21].
        ArrayList<ThemeBelriNorRes> lines = ThemeBelriNorManager.getInstance().loadTeachLines(ctx, AppUserMode.female);
        assertEquals(List.of(21), ids(lines));
        // the camera looks the line's theme up when it applies the line (CameraPageView.applyBelriNor)
        BelriNorRes line = lines.get(0).getResArr().get(0);
        // Pins the current behaviour: the lookup by the line's own theme id returns null in this
        // state, even though the line came from the built-in list.
        assertNull(ThemeBelriNorManager.getInstance().findBelriNor(ctx, line.getThemeId()));
    }
}
