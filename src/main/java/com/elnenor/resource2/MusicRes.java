/*
 * Describes a music resource: cover, description, duration, download URL, local file paths, beat
 * nodes with timed text items, and flags for scripted, node-based and local music. Download
 * handling runs OnBuildPath, which points the single download at a file in the music directory's
 * <id> folder, then OnBuildData, which records the downloaded file and passes this object to
 * MusicResManager.prepareMusic, then OnDownloadComplete, which merges it into the manager's saved
 * list. UpdateFrom copies fresh data onto an existing object, and the helper methods derive file
 * names, the expected download path and whether the stored files can be used.
 */
package com.elnenor.resource2;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.DownloadTaskThread;
import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.config.AppConfigHolder;
import com.elnenor.framework.MyApplication;
import com.elnenor.resource.ResType;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.ResListUtils;
import com.elnenor.resource2.cache.MusicResManager;
import com.elnenor.resource2.data.IData;
import com.elnenor.resource2.data.IMusicRes;
import com.elnenor.utils.FileUtils2;

import java.util.ArrayList;

/**
 * 音乐资源
 */
public class MusicRes extends AbsBaseRes implements IMusicRes {
    private static final long serialVersionUID = -14972686778386180L;

    public String m_cover;
    public String m_desc;
    public long m_duration;
    public String m_download_url;
    /**
     * Local path of the downloaded file, set from the download item's path in OnBuildData and
     * checked by checkValidResource.
     */
    public String m_downloadRes;//下载到后本地地址

    /**
     * Path of the playable mp3; checkValidData accepts it when it is an asset path or
     * FileUtils2.isFile2 approves it.
     */
    public String m_mp3_res;//音乐文件
    public ArrayList<MusicNode> m_node;

    public String m_copyright;
    public boolean m_is_script, m_is_node_music;
    public long m_search_key;

    public boolean isLocalMusic = false;//if it is local music

    public MusicRes() {
        super(ResType.MUSIC.GetValue());
    }

    @Override
    public String GetResSaveFolderPath() {
        return ResListUtils.toDirPath(GetSaveParentPath()) + getId();
    }

    @Override
    public String GetSaveParentPath() {
        // Music is stored under ResourceManager's music directory, one folder per id.
        return ResourceManager.getInstance().musicDir;
    }

    public void setDuration(long ms) {
        m_duration = ms;
    }

    public long getDuration() {
        return m_duration;
    }

    public void setDownloadRes(String src) {
        m_downloadRes = src;
    }

    @Override
    public String getDownloadRes() {
        return m_downloadRes;
    }

    public void setCover(String cover) {
        m_cover = cover;
    }

    public String getCover() {
        return m_cover;
    }

    public void setDesc(String desc) {
        m_desc = desc;
    }

    public String getDesc() {
        return m_desc;
    }

    public void setDownload_url(String url) {
        m_download_url = url;
    }

    public String getDownload_url() {
        return m_download_url;
    }

    public void setMp3Res(String res) {
        m_mp3_res = res;
    }

    public String getMp3Res() {
        return m_mp3_res;
    }

    public void setNode(ArrayList<MusicNode> node) {
        m_node = node;
    }

    public ArrayList<MusicNode> getNode() {
        return m_node;
    }

    /**
     * Linear scan returning the first node whose m_second equals the given second; null when none
     * match or no nodes are set.
     */
    public MusicNode getNodeByTime(int second) {
        if (m_node != null) {
            for (MusicNode node : m_node) {
                if (node.m_second == second) {
                    return node;
                }
            }
        }
        return null;
    }

    public void setIsScript(boolean is) {
        m_is_script = is;
    }

    public boolean isScript() {
        return m_is_script;
    }

    public void setIsNodeMusic(boolean is) {
        m_is_node_music = is;
    }

    public boolean isNodeMusic() {
        return m_is_node_music;
    }

    public void setCopyright(String copyright) {
        this.m_copyright = copyright;
    }

    public String getCopyright() {
        return m_copyright;
    }

    public long getSearch_key() {
        return m_search_key;
    }

    public void setSearch_key(long search_key) {
        m_search_key = search_key;
    }

    public boolean isLocalMusic() {
        return isLocalMusic;
    }

    public void setLocalMusic(boolean localMusic) {
        isLocalMusic = localMusic;
    }

    //单个节点
    public static final class MusicNode implements IData {

        private static final long serialVersionUID = -6224592728880582636L;
        public ArrayList<NodeItem> m_node_item;
        public int m_node_length;
        /**
         * Whole second this node belongs to, matched exactly by getNodeByTime.
         */
        public int m_second;

        public int getNodeLength() {
            return m_node_length;
        }

        public static final class NodeItem implements IData {
            private static final long serialVersionUID = -5331005958114757363L;
            public String m_tips;
            public float m_delay_time, m_start_time;

            public String getTips() {
                return m_tips;
            }
        }
    }

    @Override
    public void OnBuildPath(DownloadTaskThread.DownloadItem item) {
        String[] paths = new String[1];
        String[] urls = new String[1];
        do {
            if (item == null) {
                break;
            }
            if (TextUtils.isEmpty(m_download_url)) {
                break;
            }

            String dir = GetResSaveFolderPath();
            CommonUtils.MakeFolder(dir);
            // The local names are crossed: paths holds the remote URL and urls the local file, and
            // the swapped assignment below puts the URL into item.m_urls and the local file into
            // item.m_paths.
            paths[0] = m_download_url;
            urls[0] = ResListUtils.toDirPath(dir) + AbsDownloadMgr.GetFileName(m_download_url);

        } while (false);

        // A null item gets nothing; otherwise the one-slot arrays are assigned even when they
        // stayed empty because no URL was set.
        if (item != null) {
            item.m_urls = paths;
            item.m_paths = urls;
        }

    }

    @Override
    public void OnBuildData(DownloadTaskThread.DownloadItem item) {
        do {
            if (item == null) {
                break;
            }
            if (item.m_onlyThumb) {
                break;
            }

            String[] filePath = item.m_paths;

            // Only a single downloaded path is taken as the music file; any other count leaves
            // m_downloadRes unchanged and skips preparation.
            if (filePath != null && filePath.length == 1) {
                m_downloadRes = filePath[0];
                MusicResManager.prepareMusic(MyApplication.getInstance(), this);
            }

            // A type of 4 becomes 2 once data is built, as in FilterRes.
            if (m_type == 4) {
                m_type = 2;
            }
        } while (false);
    }

    @Override
    public void OnDownloadComplete(DownloadTaskThread.DownloadItem item, boolean isSuccess) {
        if (item.m_onlyThumb) {
            return;
        }

        Context app = AppConfigHolder.getAppContext();
        // The list is loaded with a null second argument, and the merge plus save run whether or
        // not isSuccess is true.
        ArrayList list = (ArrayList) MusicResManager.getInstance().load(app, null);
        if (list != null) {
            ResListUtils.putRes(list, this);

            MusicResManager.getInstance().save(app, list);
        }
    }

    // 更新新的资源属性
    public void UpdateFrom(MusicRes src) {
        this.setDownload_url(src.getDownload_url()); // 下载地址
        this.setDownloadRes(src.getDownloadRes()); // 下载后的本地路径
        this.setType(src.getType());// res type
        this.setDuration(src.getDuration()); // duration
        this.setMp3Res(src.getMp3Res());  //mp3路径
        this.setIsScript(src.isScript());
        this.setIsNodeMusic(src.isNodeMusic());

        this.setLocalMusic(src.isLocalMusic());
        this.setCopyright(src.getCopyright()); //copyright
        this.setTjId(src.getTjId());    // tj id
        this.setSearch_key(src.getSearch_key()); // search key

        this.setCover(src.getCover());
        this.setDesc(src.getDesc());

        this.setUnlock(src.getUnlock());
        this.setUnlockImg(src.getUnlockImg());
        this.setUnlockStr(src.getUnlockStr());
        this.setUnlockTitle(src.getUnlockTitle());
        this.setUnlockUrl(src.getUnlockUrl());

        this.setShareImg(src.getShareImg());
        this.setShareStr(src.getShareStr());
        this.setShareTitle(src.getShareTitle());
        this.setShareUrl(src.getShareUrl());
        this.setStatShareId(src.getStatShareId());


        ArrayList<MusicNode> node = src.getNode();
        // A null source node list keeps the current nodes; otherwise a new list is made, though
        // the MusicNode objects inside are shared with src.
        if (node != null) {
            ArrayList<MusicNode> new_node = new ArrayList<>(node);
            this.setNode(new_node);
        }
    }


    @NonNull
    public String getDownloadUrlFileName() {
        String download_url = "";
        if (!TextUtils.isEmpty(m_download_url)) {
            download_url = AbsDownloadMgr.GetFileName(m_download_url);
        }
        return download_url;
    }

    @NonNull
    public String getDownloadResFileName() {
        String download_res = "";
        if (!TextUtils.isEmpty(m_downloadRes)) {
            download_res = AbsDownloadMgr.GetFileName(m_downloadRes);
        }
        // Catches a null or empty result from GetFileName so the @NonNull contract holds; the
        // result is "" whenever nothing usable exists.
        if (TextUtils.isEmpty(download_res)) {
            download_res = "";
        }
        return download_res;
    }

    @NonNull
    public String makeDownloadResPath() {
        String dowload_path = "";
        String download_url = getDownload_url();
        // Asset paths and empty URLs produce ""; otherwise the path is the save folder in
        // directory form plus the URL's file name.
        if (!TextUtils.isEmpty(download_url) && !ResListUtils.isAssetPath(download_url)) {

            String relativePath = AbsDownloadMgr.GetFileName(download_url);
            dowload_path = ResListUtils.toDirPath(this.GetResSaveFolderPath()) + relativePath;
        }
        return dowload_path;
    }

    /**
     * 检查音乐资源是否有效默认的 mp3 是否存在
     */
    public boolean checkValidData() {
        boolean flag = false;
        String mp3 = getMp3Res();
        // Asset paths count as valid without any file check; other paths are judged by
        // FileUtils2.isFile2.
        if (ResListUtils.isAssetPath(mp3)) {
            flag = true;
        } else {
            flag = FileUtils2.isFile2(mp3);
        }
        return flag;
    }

    /**
     * 检查下载资源是否有效
     */
    public boolean checkValidResource() {
        boolean flag = false;
        String mp3 = getDownloadRes();
        // Same rule as checkValidData, applied to the downloaded file in m_downloadRes.
        if (ResListUtils.isAssetPath(mp3)) {
            flag = true;
        } else {
            flag = FileUtils2.isFile2(mp3);
        }
        return flag;
    }
}
