/*
 * Helpers shared by the shop and loader tests: one StubServer per process, the storage grant,
 * waiting that drives the main looper, view searches, a tap, and a host activity and root site for
 * pages. server() must run before the code under test reads the address from the system property.
 * await or settle must be used wherever results come back through the main looper, because plain
 * sleeps never deliver them. RootSite.returned is static: it is reset when a page is made and set
 * when that page gets a back result.
 */
package com.elnenor.resource;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.BaseActivitySite;
import cn.garmevio.framework2.BaseFrameworkActivity;
import cn.garmevio.tianutils.ShareData;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** What the shop tests share: the stand-in server, storage permission, a host activity, waiting. */
public final class ShopTestEnv {
    /**
     * Shared by every test in the process; only server() assigns it, under the class lock.
     */
    private static StubServer server;

    private ShopTestEnv() {
    }

    /**
     * Starts the stand-in for the app's servers once for the run (the app keeps some base URLs
     * for the life of the process) and points the app's hosts at it.
     */
    public static synchronized StubServer server() throws IOException {
        // Started only on the first call. Later calls reuse it but set the property again, since
        // serverDown may have pointed it elsewhere.
        if (server == null) {
            server = StubServer.start();
        }
        System.setProperty(StubServer.SETTING, server.url());
        return server;
    }

    /** Points the app's hosts at a server that no longer answers. */
    public static void serverDown() throws IOException {
        // Starts a server only to take its address, then stops it, so the property names an
        // address where nothing answers.
        StubServer gone = StubServer.start();
        gone.stop();
        System.setProperty(StubServer.SETTING, gone.url());
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs the main looper (its clock included) until done holds, while other threads work. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The 20-second limit is wall-clock time. Each round moves the looper clock 50 ms and
        // sleeps 5 ms so that worker threads can post.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        // done is tested once more, so a condition that turns true on the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs the main looper for a second of its clock while other threads finish their work. */
    public static void settle() throws InterruptedException {
        // 20 rounds of 50 ms make one second of looper time, with 10 ms real sleeps between them,
        // about 200 ms in all.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * Depth-first with the parent before its children, so results come in layout order; the root
     * itself is included when it matches.
     */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(findAll(group.getChildAt(i), type));
            }
        }
        return out;
    }

    public static TextView findText(View root, CharSequence text) {
        for (TextView v : findAll(root, TextView.class)) {
            // Needs the whole text to match exactly. The first TextView in that order wins, and
            // null means none matched.
            if (text.toString().contentEquals(v.getText())) {
                return v;
            }
        }
        return null;
    }

    /** A finger down and up on the view. */
    public static void tap(View v) {
        start.Device.tap(v);
    }

    /** The app's activities measure the screen (ShareData) before they lay pages out. */
    public static class HostActivity extends BaseFrameworkActivity<BaseActivitySite> {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            ShareData.InitData(this);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected String getAppPackName(Context context) {
            return "com.elnenor.camera21lite";
        }
    }

    /** The site below the shop (the camera in the app): its page keeps what comes back to it. */
    public static class RootSite extends BaseSite {
        public static HashMap<String, Object> returned;

        public RootSite() {
            super(1);
        }

        @Override
        public IPage MakePage(Context context) {
            // Cleared on every new page, so a value left by an earlier test or page can't pass for
            // this page's result.
            returned = null;
            return new IPage(context, this) {
                @Override
                public void SetData(HashMap<String, Object> params) {
                }

                @Override
                public void onBackResult(int id, HashMap<String, Object> params) {
                    // Keeps the map as given, so the test reads exactly what came back to this
                    // page.
                    returned = params;
                }

                @Override
                public void onBack() {
                }
            };
        }
    }
}
