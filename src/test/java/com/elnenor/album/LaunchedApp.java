/*
 * Helpers that start the real app under Robolectric and drive it like a user. Device supplies the
 * phone, the grants, the launch and the touch and search primitives. MediaStoreProvider plays the
 * device's media provider, with an in-memory table that photos and videos made in DCIM are added
 * to. Every action ends by idling, so the main looper and the app's background threads both get to
 * run before the test looks at the screen. mediaStore must be registered before launch for the app
 * to see the rows.
 */
package com.elnenor.album;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnenor.camera21lite.MainActivity;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.media.MediaFixtures;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import start.Device;

/**
 * The app as a user starts it (the phone played by start.Device, privacy agreed, permissions granted), with the
 * device's MediaStore played by a provider that checks its selections strictly, as the media
 * provider of Android 10+ does; the photos and videos the tests make go in there.
 */
public final class LaunchedApp {
    /**
     * Only static helpers; the class is never instantiated.
     */
    private LaunchedApp() {
    }

    /** The media provider: one table of files, as MediaStore.Files presents it. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Left public so tests can inspect the rows directly.
         */
        public SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database that lasts only as long as this provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT, "
                    + "bucket_display_name TEXT, media_type INTEGER, mime_type TEXT, _size INTEGER, "
                    + "date_added INTEGER, duration INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("files");
            qb.setStrict(true);
            // The caller's projection, selection and sort are passed straight through, so a column
            // or clause the files table lacks fails the query.
            return qb.query(db, projection, selection, args, null, null, sortOrder);
        }

        /** An app's insert: the provider keeps the columns it has and files images and videos by their table. */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues();
            row.put("_data", values.getAsString("_data"));
            // Only the listed columns are kept, so bucket and duration are null for rows inserted
            // here. media_type is chosen from the URI: 3 for a video table, otherwise 1.
            row.put("media_type", uri.getPath().contains("/video/") ? 3 : 1);
            row.put("mime_type", values.getAsString("mime_type"));
            row.put("_size", values.getAsLong("_size"));
            row.put("date_added", values.getAsLong("date_added"));
            // The new row id is appended to the insert URI, as a content provider's insert result
            // usually is.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, row)));
        }

        /** The file of the last row added. */
        public String last() {
            // simpleQueryForString throws if the table has no rows.
            return db.compileStatement("SELECT _data FROM files ORDER BY _id DESC LIMIT 1").simpleQueryForString();
        }

        @Override
        public String getType(Uri uri) {
            // getType, delete and update are inert: no type, and 0 rows changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }

        /** Adds a file as the media scanner would: media_type 1 image, 3 video. */
        public String add(File f, String bucket, int type, long durationMs) {
            ContentValues v = new ContentValues();
            v.put("_data", f.getAbsolutePath());
            v.put("bucket_id", bucket);
            v.put("bucket_display_name", bucket);
            v.put("media_type", type);
            v.put("mime_type", type == 3 ? "video/mp4" : "image/jpeg");
            v.put("_size", f.length());
            // date_added is the row count plus one, so rows added in turn get 1, 2, 3 and the last
            // one added sorts newest.
            v.put("date_added", db.compileStatement("SELECT count(*) FROM files").simpleQueryForLong() + 1);
            v.put("duration", durationMs);
            db.insert("files", null, v);
            // The absolute path is returned so tests can compare it with the URI the app later
            // shows.
            return f.getAbsolutePath();
        }
    }

    public static MediaStoreProvider mediaStore() {
        // Registered under MediaStore.AUTHORITY, so resolver calls on media URIs reach this
        // provider.
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    private static File dcim() {
        // DCIM under the app's external files folder is created on every call, so photo and video
        // can write into it first.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        return dir;
    }

    /** A JPEG of one colour. */
    public static File photo(String name, int color) throws IOException {
        Bitmap bmp = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        // Filling the whole 120x90 bitmap with one colour makes the photos easy to tell apart.
        bmp.eraseColor(color);
        File f = new File(dcim(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }

    /** An H.264 video with sound whose tracks the device's MediaExtractor serves (the file itself holds filler bytes). */
    public static File video(String name, long ms) throws IOException {
        File f = MediaFixtures.video(dcim(), name, "video/avc", 640, 360, ms, ms);
        // The file is rewritten with 1024 zero bytes, so only its name and size are real and its
        // tracks come from MediaFixtures.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[1024]);
        }
        return f;
    }

    /** Starts the launcher with privacy agreed and the permissions granted, and lets it settle. */
    public static MainActivity launch() throws Exception {
        Device.phone();
        Device.grantAll();
        MainActivity activity = (MainActivity) Device.launch(Device.launchIntent()).get();
        // One second of idling lets the launcher's first page finish its startup work.
        idle(1000);
        return activity;
    }

    /** Launches the app with this photo in MediaStore and opens it from the album in the editor. */
    public static MainActivity editorOn(MediaStoreProvider store, File photo) throws Exception {
        // The row is added before launch, so the album lists the photo when it first loads.
        store.add(photo, "Camera", 1, 0);
        MainActivity activity = launch();
        tap(top(activity).findViewById(com.elnenor.camera21lite.R.id.iv_to_albumPage));
        // The first cell of the system album grid is tapped, which is the newest row.
        tap(find(find(top(activity), SystemAlbumView.class), androidx.recyclerview.widget.RecyclerView.class).getChildAt(0));
        return activity;
    }

    /** Taps the tool whose label this is (the editors' item lists), and waits out their 500 ms double-tap guard (on the wall clock). */
    public static void tool(View page, int label) throws InterruptedException {
        ((View) text(page, page.getResources().getString(label)).getParent()).performClick();
        // The sleep is real time because the guard runs on the wall clock, which idling the looper
        // does not advance.
        Thread.sleep(510);
        idle(500);
    }

    public static View top(MainActivity activity) {
        // The top page is the View that the tests search and tap inside.
        return (View) SiteNavigator.getTopPage(activity);
    }

    /** Lets the main looper and the app's own threads run for about ms. */
    public static void idle(long ms) {
        // Each round sleeps 5 ms of real time, so the app's own threads can run, then advances the
        // looper by 20 ms. So 1000 gives 50 rounds, 30 gives 2 rounds (40 ms), and 0 does nothing.
        for (long t = 0; t < ms; t += 20) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and idling carries on, rather than ending early.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Lets the main looper and the app's own threads run until the condition holds (at most 10 s). */
    public static boolean await(java.util.function.BooleanSupplier condition) {
        return Device.await(condition);
    }

    /** Waits until the page shows no loading spinner (its worker has answered). */
    public static void settled(View page) {
        // The page counts as settled once no LoadingView is found in it.
        await(() -> find(page, com.elnenor.utils.LoadingView.class) == null);
    }

    /** The Back key. */
    public static void back(android.app.Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both the key down and the key up are sent, then the app gets half a second to react.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(500);
    }

    /** A finger down at x, y that moves five steps of dx and lifts where its last move was. */
    public static void drag(View v, float x, float y, float dx) {
        // The finger lifts at x + 5dx: five moves of dx each.
        Device.touch(v, x, y, x + dx * 5);
        idle(500);
    }

    public static void tap(View v) {
        Device.tap(v);
        idle(500);
    }

    public static <T> T find(View v, Class<T> type) {
        List<T> found = Device.find(v, type);
        // The first match is returned, or null when there is none.
        return found.isEmpty() ? null : found.get(0);
    }

    /** The view showing this text. */
    public static TextView text(View v, CharSequence text) {
        // Depth-first in child order, with an exact text match; the first view found wins, and
        // null means none shows the text.
        if (v instanceof TextView && text.toString().contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = text(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
