/*
 * Runs the download manager against a local StubServer. Each test queues two Thumb resources as
 * one group, then waits with await, which pumps the main looper, until the Recorder sees the group
 * end. It then checks per-item and group callbacks, group progress, the state the manager reports,
 * and how BaseRes rewrites a resource after its file arrives. setUp gives every test a fresh
 * server, thumb folder and manager. tearDown clears the manager before stopping the server.
 */
package cn.garmevio.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The download queue: a group of resources through DownloadTaskThread and ResourceDownloader. */
@RunWith(RobolectricTestRunner.class)
public class AbsDownloadMgrTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private AbsDownloadMgr mgr;
    private File saveDir;

    /** A resource whose thumb BaseRes downloads into saveDir. */
    private class Thumb extends BaseRes {
        /**
         * Set only when BaseRes reports completion; the failure test expects it to stay false for
         * the member that could not be fetched.
         */
        boolean completed;

        Thumb(int id, String url) {
            super(7);
            m_id = id;
            // Each Thumb starts as a network resource; after a successful download the tests
            // expect BaseRes to switch it to TYPE_LOCAL_PATH.
            m_type = TYPE_NETWORK_URL;
            url_thumb = url;
        }

        @Override
        public String GetSaveParentPath() {
            // Downloads land in saveDir, which is where the tests look for the saved files.
            return saveDir.getAbsolutePath();
        }

        @Override
        public void OnDownloadComplete(DownloadTaskThread.DownloadItem item, boolean isSuccess) {
            completed = true;
        }
    }

    private static class Recorder implements AbsDownloadMgr.Callback2 {
        /**
         * Events are kept in arrival order, so the last entry shows the final group outcome.
         */
        final List<String> events = new ArrayList<>();
        final List<Integer> groupProgress = new ArrayList<>();
        boolean groupDone;

        @Override public void OnComplete(int uri, IDownload ex) { events.add("complete " + ((BaseRes) ex).m_id); }
        /**
         * Per-item progress is ignored; only group progress is recorded.
         */
        @Override public void OnProgress(int uri, IDownload ex, int percent) { }
        @Override public void OnFail(int uri, IDownload ex) { events.add("fail " + ((BaseRes) ex).m_id); }
        @Override public void OnGroupComplete(int uri, IDownload[] args) { events.add("group complete"); groupDone = true; }
        @Override public void OnGroupProgress(int uri, IDownload[] args, int percent) { groupProgress.add(percent); }
        @Override public void OnGroupFail(int uri, IDownload[] args) { events.add("group fail"); groupDone = true; }
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        saveDir = tmp.newFolder("thumbs");
        Context context = RuntimeEnvironment.getApplication();
        // The manager is an anonymous subclass whose InitData does nothing, so only the resources
        // the tests queue are involved.
        mgr = new AbsDownloadMgr(context, tmp.newFolder("down").getAbsolutePath()) {
            @Override
            protected void InitData(Context context) {
            }
        };
    }

    @After
    public void tearDown() {
        // The manager is cleared before the server stops.
        mgr.ClearAll();
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 15 seconds of wall time. Each round idles the main looper, so callbacks
        // posted there run, then sleeps 10 ms to let the download threads work.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is read once more after the loop, so a timeout fails with "timed out"
        // rather than passing silently.
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void groupCompletesAfterEveryMemberIsDownloaded() throws Exception {
        Thumb a = new Thumb(1, server.url() + "/img/theme.png");
        Thumb b = new Thumb(2, server.url() + "/img/filter.png");
        Recorder rec = new Recorder();

        AbsDownloadMgr.DownloadGroupInfo info = mgr.DownloadRes(new IDownload[]{a, b}, false, rec);
        assertNotNull(info);
        // Right after queuing, the first member is expected to report state 1; once the group is
        // done it reports 0.
        assertEquals(1, mgr.GetStateById(1, Thumb.class));
        await(() -> rec.groupDone);

        assertEquals("group complete", rec.events.get(rec.events.size() - 1));
        // With two members, each completion adds half, so group progress is reported as 50 and
        // then 100.
        assertEquals(List.of(50, 100), rec.groupProgress);
        assertTrue(a.completed && b.completed);
        // BaseRes takes the downloaded file as its thumb and becomes a local resource.
        assertEquals(new File(saveDir, "theme.img").getAbsolutePath(), a.m_thumb);
        assertTrue(new File((String) a.m_thumb).length() > 0);
        assertEquals(BaseRes.TYPE_LOCAL_PATH, b.m_type);
        assertEquals(0, mgr.GetStateById(1, Thumb.class));
    }

    @Test
    public void oneFailedMemberFailsTheGroup() throws Exception {
        Thumb ok = new Thumb(1, server.url() + "/img/theme.png");
        // The test expects this path to fail on the stub server.
        Thumb missing = new Thumb(2, server.url() + "/img/none.png");
        Recorder rec = new Recorder();

        mgr.DownloadRes(new IDownload[]{ok, missing}, false, rec);
        await(() -> rec.groupDone);

        assertTrue(rec.events.contains("complete 1"));
        assertTrue(rec.events.contains("fail 2"));
        assertEquals("group fail", rec.events.get(rec.events.size() - 1));
        assertFalse(rec.events.contains("group complete"));
        assertFalse(missing.completed);
        // A failed member keeps its network type, since no local file replaced its URL.
        assertEquals(BaseRes.TYPE_NETWORK_URL, missing.m_type);
    }

    @Test
    public void aFileAlreadyOnDiskCompletesWithoutADownload() throws Exception {
        // The file is written under the name the download would save to, so the manager can find
        // it already present.
        try (FileOutputStream out = new FileOutputStream(new File(saveDir, "kept.img"))) {
            out.write(new byte[]{1, 2, 3});
        }
        // Stopping the server first means any request would fail, so kept can only complete from
        // the file on disk.
        server.stop();
        // The server is gone: only the file on disk can complete it.
        Thumb kept = new Thumb(3, server.url() + "/img/kept.png");
        // A null URL gives the manager nothing to fetch.
        Thumb noUrl = new Thumb(4, null);
        Recorder rec = new Recorder();

        mgr.DownloadRes(new IDownload[]{kept, noUrl}, false, rec);
        await(() -> rec.groupDone);

        assertTrue(rec.events.contains("complete 3"));
        assertTrue(kept.completed);
        assertEquals(new File(saveDir, "kept.img").getAbsolutePath(), kept.m_thumb);
        // A resource with nothing to download fails.
        assertTrue(rec.events.contains("fail 4"));
        assertEquals("group fail", rec.events.get(rec.events.size() - 1));
    }
}
