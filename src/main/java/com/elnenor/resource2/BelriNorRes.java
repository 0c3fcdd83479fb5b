/*
 * Holds one downloadable line resource of type ResType.TEACH_LINE: its cover, prompt picture,
 * ratio, difficulty, author info, prompt list and tag list, all as public fields with matching
 * getters and setters. Files are saved in a per-id folder under the ResourceManager sticker
 * directory, which GetResSaveFolderPath builds from GetSaveParentPath. ConvertRatio is a static
 * helper that maps slash or colon ratio strings onto one of four colon forms. The nested LineTag,
 * LinePrompt and UserInfo hold the list items and author data as IData values.
 */
package com.elnenor.resource2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.garmevio.resource.DownloadTaskThread;

import com.elnenor.resource.ResListUtils;
import com.elnenor.resource.ResType;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource2.data.IData;

import java.util.ArrayList;

/**
 * 辅助线资源
 */
public class BelriNorRes extends AbsBaseRes {

    private static final long serialVersionUID = -6221374610916444616L;

    public String source;
    public String cover;
    public String promptPic;               //需要把辅助线叠加到图片上的提示图
    public boolean isHot;
    public boolean isPrompt;               //是否需要提示
    /**
     * This class keeps its own theme id field, and getThemeId and setThemeId below override the
     * base accessors to use it.
     */
    public int themeId;
    public int mode;                       //模板类型
    /**
     * Nothing in this class normalizes this value, though ConvertRatio accepts the same kinds of
     * string.
     */
    public String ratio;                   //适用比例
    public String difficulty;              //使用难度
    public UserInfo userInfo;              //用户信息
    /**
     * prompts and tags have no initializer, so both getters return null until a setter or a direct
     * field write fills them.
     */
    public ArrayList<LinePrompt> prompts;  //提示集合
    public ArrayList<LineTag> tags;        //标签集合

    public BelriNorRes() {
        // The type value passed up marks every instance as a TEACH_LINE resource for the base
        // class.
        super(ResType.TEACH_LINE.GetValue());
    }

    @Override
    public String GetSaveParentPath() {
        return ResourceManager.getInstance().stickerDir;
    }

    @Override
    public String GetResSaveFolderPath() {
        // The result is the sticker directory, turned into a directory path by
        // ResListUtils.toDirPath, followed by this resource's id, so each resource gets its own
        // folder.
        return ResListUtils.toDirPath(GetSaveParentPath()) + getId();
    }

    @Override
    public void OnDownloadComplete(DownloadTaskThread.DownloadItem item, boolean isAllDownloaded) {

    }

    /**
     * 统一转换比例
     *
     * @param oldRatio 老的比例
     * @return 新的比例
     */
    public static final String ConvertRatio(@NonNull String oldRatio) {
        // The result starts as "1:1", and any unrecognized input keeps it, e.g. "16:9" or "2/3"
        // both return "1:1".
        String newRatio = "1:1";
        // Empty input is checked with TextUtils.isEmpty, so a null passed despite @NonNull also
        // maps to "1:1" instead of throwing.
        if (TextUtils.isEmpty(oldRatio) || oldRatio.equals("1/1") || oldRatio.equals(newRatio)) {
            newRatio = "1:1";
        } else if (oldRatio.equals("3/4") || oldRatio.equals("3:4")) {
            newRatio = "3:4";
        } else if (oldRatio.equals("4/3") || oldRatio.equals("4:3")) {
            newRatio = "4:3";
        } else if (oldRatio.equals("9/16") || oldRatio.equals("9:16")) {
            newRatio = "9:16";
        }
        return newRatio;
    }

    /////////////////////////////////getting & setting...
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isHot() {
        return isHot;
    }

    public void setHot(boolean hot) {
        isHot = hot;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean isPrompt() {
        return isPrompt;
    }

    public void setPrompt(boolean prompt) {
        isPrompt = prompt;
    }

    @Override
    public int getThemeId() {
        return themeId;
    }

    @Override
    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public String getPromptPic() {
        return promptPic;
    }

    public void setPromptPic(String promptPic) {
        this.promptPic = promptPic;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public ArrayList<LinePrompt> getPrompts() {
        return prompts;
    }

    public void setPrompts(ArrayList<LinePrompt> prompts) {
        this.prompts = prompts;
    }

    public ArrayList<LineTag> getTags() {
        return tags;
    }

    public void setTags(ArrayList<LineTag> tags) {
        this.tags = tags;
    }

    /////////////////////////////////inner

    public static class LineTag implements IData {

        private static final long serialVersionUID = -6036471771308645871L;

        public int id;
        public String content;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    public static class LinePrompt implements IData {

        private static final long serialVersionUID = 3922526217977499802L;

        public int id;
        public String title;
        public String content;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    public static class UserInfo implements IData {

        private static final long serialVersionUID = 1469708131004777096L;

        public String userName;
        public String userPic;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserPic() {
            return userPic;
        }

        public void setUserPic(String userPic) {
            this.userPic = userPic;
        }
    }
}
