/*
 * Downloads one music track with the single-item DownloadRes call and a per-item callback. The
 * local stub server serves the track. The callback sets a flag on completion or failure, and the
 * test waits for it. Then it reads res_music.data from the music directory to check the track was
 * recorded there.
 */
package com.elnenor.resource2;

import static com.elnenor.resource.ShopTestEnv.await;
import static org.junit.Assert.assertTrue;

import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.IDownload;

import com.elnenor.framework.MyApplication;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.ShopTestEnv;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A music track's download, as the camera's music list starts it: the track joins the saved list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MusicResDownloadTest {

    @Test
    public void aDownloadedTrackIsSavedInTheMusicList() throws Exception {
        ShopTestEnv.grantStorage();
        MusicRes music = new MusicRes();
        music.setId(3001);
        // Type 4 is the state the track is set to before it is downloaded.
        music.setType(4);
        music.setDownload_url(ShopTestEnv.server().url() + "/res/m3001.zip");
        boolean[] done = new boolean[1];

        ResourceManager.getInstance().DownloadRes(music, false, new AbsDownloadMgr.Callback() {
            @Override public void OnProgress(int id, IDownload obj, int progress) { }
            @Override public void OnComplete(int id, IDownload obj) { done[0] = true; }
            // A failed download also ends the wait, so the assertions below report it rather than
            // blocking.
            @Override public void OnFail(int id, IDownload obj) { done[0] = true; }
        });
        await(() -> done[0]);

        File saved = new File(ResourceManager.getInstance().musicDir, "res_music.data");
        assertTrue(saved.isFile());
        String text = new String(Files.readAllBytes(saved.toPath()));
        // The saved entry must carry both the id, as a quoted string, and the zip URL. The file
        // text is the failure message.
        assertTrue(text, text.contains("\"3001\"") && text.contains("m3001.zip"));
    }
}
