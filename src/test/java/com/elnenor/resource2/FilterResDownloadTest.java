/*
 * Downloads two filter resources in one group through ResourceManager against a local stub server.
 * The good one points at a zip; the broken one points at a PNG. An anonymous group callback sets a
 * shared flag on group completion or failure. await blocks until that flag is set, and then the
 * test inspects each FilterRes and the saved filter list file.
 */
package com.elnenor.resource2;

import static com.elnenor.resource.ShopTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.IDownload;

import com.elnenor.framework.MyApplication;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.ShopTestEnv;
import com.elnenor.resource2.cache.FilterResCache;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** A filter's download: its zip is unpacked and filter.json read; a broken zip leaves no data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class FilterResDownloadTest {

    /**
     * Builds an undownloaded filter with the given id and URL. It starts with type 4, and each
     * test checks that this becomes 2 after the download.
     */
    private static FilterRes filter(int id, String url) {
        FilterRes res = new FilterRes();
        res.setId(id);
        res.setType(4);
        res.setDownloadUrl(url);
        return res;
    }

    @Test
    public void zipIsUnpackedAndABrokenOneLeavesNoData() throws Exception {
        ShopTestEnv.grantStorage();
        StubServer server = ShopTestEnv.server();
        FilterRes good = filter(1005, server.url() + "/res/f1005.zip");
        // The PNG is fetched as if it were a filter zip, so unpacking it yields no filter data.
        FilterRes broken = filter(2005, server.url() + "/img/theme.png");
        // A one-element array lets the anonymous callback set a flag the test method can read.
        boolean[] done = new boolean[1];

        ResourceManager.getInstance().DownloadRes(new IDownload[]{good, broken}, false, new AbsDownloadMgr.Callback2() {
            @Override public void OnGroupComplete(int uri, IDownload[] args) { done[0] = true; }
            @Override public void OnGroupProgress(int uri, IDownload[] args, int percent) { }
            // Failure also ends the wait, so the assertions run and report what went wrong instead
            // of hanging.
            @Override public void OnGroupFail(int uri, IDownload[] args) { done[0] = true; }
            @Override public void OnComplete(int uri, IDownload ex) { }
            @Override public void OnProgress(int uri, IDownload ex, int percent) { }
            @Override public void OnFail(int uri, IDownload ex) { }
        });
        await(() -> done[0]);

        // The name is read from the filter.json inside the unpacked zip.
        assertEquals("Soft 1", good.getName());
        String img = (String) good.getFilterData()[0].getRes();
        // The first filter item's resource is a path resolved under the save folder, inside the
        // f1005 directory from the zip.
        assertEquals(new File(good.GetResSaveFolderPath(), "f1005/table.png").getPath(), img);
        assertTrue(new File(img).isFile());
        assertEquals(2, good.m_type);
        // The download itself succeeded: the resource is local now, but has no filter data.
        assertNull(broken.getFilterData());
        assertEquals(2, broken.m_type);
        // Both join the saved filter list of the current user mode.
        File saved = new File(ResourceManager.getInstance().tempDir, "res_filter_" + FilterResCache.getInstance().getUserMode() + ".data");
        String text = new String(Files.readAllBytes(saved.toPath()));
        // The ids appear as quoted strings. The file text is the failure message, so a mismatch
        // shows what was written.
        assertTrue(text, text.contains("\"1005\"") && text.contains("\"2005\""));
    }
}
