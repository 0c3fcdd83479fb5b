/*
 * Turns a fullscreen skin ad's JSON into image URLs and then into local file paths. Decode fills
 * the url_ fields, mBtnPos and the mAnim frames from the "skin" object. OnBuildPath lays all URLs,
 * including url_adm and url_pageAdm, out in one flat array on a download item. OnBuildData then
 * reads the downloaded paths back by position into the m-prefixed fields, mAdm, the frames'
 * imagePath and mPageAdm. Unlike the click variant, the adm images come before the animation
 * frames here; both build methods must keep that order and see unchanged lists between calls.
 */
package com.elnenor.admasterlibs.data;

import android.text.TextUtils;

import app.json.JsonArrays;
import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.DownloadTaskThread;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbsSkinFullscreenAdRes extends AbsFullscreenAdRes implements SkinAdRes {
    public String mSkinCover; //皮肤封面
    /**
     * Set by Decode from "skin_cover"; the local copy goes to mSkinCover in OnBuildData, and the
     * other url_/m pairs follow the same pattern.
     */
    public String url_skinCover;

    public String mDragIcon; //拖拽按钮
    public String url_dragIcon;

    public String mDlgImg; //中间运营图
    public String url_dlgImg;
    /**
     * Float values of "dlg_btn", kept as decoded; they take no part in the download slots.
     */
    public float[] mBtnPos;

    public String mBg; //背景图
    public String url_bg;

    /**
     * Decode appends one frame per animation entry; OnBuildData fills each imagePath from the
     * slots that follow the url_adm ones.
     */
    public ArrayList<AnimSet.AnimFrame> mAnim = new ArrayList<>();

    public AbsSkinFullscreenAdRes(int type) {
        super(type);
    }

    @Override
    public boolean CanDecodeAdType(String ad_type) {
        // Case-sensitive match against exactly two types; a null ad_type gives false.
        if("img-fullscreen-skin".equals(ad_type)
                || "video-fullscreen-skin".equals(ad_type)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean Decode(JSONObject json) {
        // Superclass decoding must succeed first; otherwise, or for a null json, the result is
        // false and no skin fields are set.
        if (super.Decode(json) && json != null) {
            try {
                // A missing "data", "skin" or other required key makes these getters throw
                // JSONException. The catch below handles it, so Decode returns false while fields
                // read earlier keep their new values.
                JSONObject dataJson = json.getJSONObject("data");
                JSONObject jsonObject = dataJson.getJSONObject("skin");
                if (jsonObject != null) {
                    url_skinCover = jsonObject.getString("skin_cover");
                    url_dragIcon = jsonObject.getString("drag_icon");
                    url_dlgImg = jsonObject.getString("dlg_img");
                    JSONArray btnJsonArray = jsonObject.getJSONArray("dlg_btn");
                    mBtnPos = JsonArrays.toFloatArray(btnJsonArray);
                    url_bg = jsonObject.getString("bg");

                    /**
                     * skin_cover	string	皮肤封面图
                     drag_icon	string	拖拽图
                     dlg_img	string	广告弹窗，运营商信息
                     dlg_btn	float[]	按钮离边距
                     bg	        string	背景
                     */

                    JSONArray jsonArray = jsonObject.getJSONArray("skin_animation_imgs");
                    // An empty array adds no frames, and decoding still succeeds.
                    if(jsonArray != null && jsonArray.length() > 0) {
                        int len = jsonArray.length();
                        AnimSet.AnimFrame frame;
                        JSONObject item;
                        String duration;
                        // Frames are appended without clearing mAnim, keeping JSON order, which
                        // fixes each frame's slot.
                        for (int i = 0; i < len; ++i) {
                            frame = new AnimSet.AnimFrame();
                            item = jsonArray.getJSONObject(i);
                            frame.imageUrl = item.getString("img");
                            duration = item.getString("duration");
                            if(duration != null) {
                                // Trimming lets a value like " 40 " pass the integer check.
                                duration = duration.trim();
                            }
                            // A non-integer duration such as "abc" throws NumberFormatException.
                            // That ends the loop and makes Decode return false, with the frames
                            // added so far left in mAnim.
                            if(!TextUtils.isEmpty(duration)) {
                                // the duration is only checked to be an integer, not stored
                                Integer.parseInt(duration);
                            }
                            mAnim.add(frame);
                        }
                    }
                    // Reached only when every field and frame above parsed.
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    @Override
    public void OnBuildData(DownloadTaskThread.DownloadItem item) {
        // Expects the arrays that OnBuildPath sized; a zero-length m_urls leaves every field and
        // mShowOk untouched.
        if (item != null && item.m_urls.length > 0) {
            // Positions mirror OnBuildPath. For example, with 2 adm URLs, 3 frames and 1 page URL,
            // mAdm reads slots 5 and 6, the frames read 7 to 9 and mPageAdm reads slot 10.
            int index = 0;
            /**
             * [thumb, skin_cover, drag_icon, dlg_img, bg, url_adm, skin_animation_imgs, url_pageAdm]
             */

            //thumb
            if (item.m_paths.length > index) {
                m_thumb = item.m_paths[index];
            }
            // index moves on even when a slot is skipped, so the later sections stay aligned.
            ++index;

            //skinCover
            if (item.m_paths.length > index) {
                mSkinCover = item.m_paths[index];
            }
            ++index;

            //dragIcon
            if (item.m_paths.length > index) {
                mDragIcon = item.m_paths[index];
            }
            ++index;

            //dlgImg
            if (item.m_paths.length > index) {
                mDlgImg = item.m_paths[index];
            }
            ++index;

            //bg
            if (item.m_paths.length > index) {
                mBg = item.m_paths[index];
            }
            ++index;

            //url_adm
            if (url_adm != null) {
                int len = url_adm.length;
                // A new array is built on each call, one entry per url_adm element; entries beyond
                // the end of m_paths stay null.
                mAdm = new String[len];
                for (int i = 0; i < len; ++i) {
                    if (item.m_paths.length > index) {
                        mAdm[i] = item.m_paths[index];
                    }
                    ++index;
                }
            }

            //animation
            if (mAnim != null) {
                int len = mAnim.size();
                AnimSet.AnimFrame frame;
                for (int i = 0; i < len; ++i) {
                    frame = mAnim.get(i);
                    // Null frames keep their imagePath but still consume a slot.
                    if (frame != null && item.m_paths.length > index) {
                        frame.imagePath = item.m_paths[index];
                    }
                    ++index;
                }
            }

            //pageAdm
            if (url_pageAdm != null) {
                int len = url_pageAdm.length;
                // Follows the same rule as mAdm: sized from url_pageAdm, reading the final slots.
                mPageAdm = new String[len];
                for (int i = 0; i < len; ++i) {
                    if (item.m_paths.length > index) {
                        mPageAdm[i] = item.m_paths[index];
                    }
                    ++index;
                }
            }

            // Set after all slots are read, even if some held null because no file name was found
            // for their URL.
            mShowOk = true;
            if(m_type == TYPE_NETWORK_URL) {
                m_type = TYPE_LOCAL_PATH;
            }
        }
    }

    @Override
    public void OnBuildPath(DownloadTaskThread.DownloadItem item) {
        if (item != null) {
            int index = 0;
            /**
             * [thumb, skin_cover, drag_icon, dlg_img, bg, url_adm, skin_animation_imgs, url_pageAdm]
             */
            int len = 0; //总大小
            // The total is the five fixed slots plus every adm URL, frame and page URL; with 2, 3
            // and 1 that gives 11.
            if (url_adm != null) {
                len = len + url_adm.length;
            }
            if (mAnim != null) {
                len = len + mAnim.size();
            }
            if (url_pageAdm != null) {
                len = len + url_pageAdm.length;
            }

            len = 5 + len;

            // Both arrays replace what the item held; a slot whose URL yields no file name stays
            // null in both but still reserves its position.
            item.m_paths = new String[len];
            item.m_urls = new String[len];
            String path = null;

            //thumb
            path = AbsDownloadMgr.GetImgFileName(url_thumb);
            // The name from GetImgFileName is joined to GetSaveParentPath() with File.separator; a
            // null or empty name leaves the slot empty.
            if (path != null && !path.equals("")) {
                String parentPath = GetSaveParentPath();
                item.m_paths[index] = parentPath + File.separator + path;
                item.m_urls[index] = url_thumb;
            }
            // thumb is always slot 0 and the next four fixed images take slots 1 to 4, whether or
            // not they were filled.
            ++index;

            //skinCover
            path = AbsDownloadMgr.GetImgFileName(url_skinCover);
            if (path != null && !path.equals("")) {
                String parentPath = GetSaveParentPath();
                item.m_paths[index] = parentPath + File.separator + path;
                item.m_urls[index] = url_skinCover;
            }
            ++index;

            //dragIcon
            path = AbsDownloadMgr.GetImgFileName(url_dragIcon);
            if (path != null && !path.equals("")) {
                String parentPath = GetSaveParentPath();
                item.m_paths[index] = parentPath + File.separator + path;
                item.m_urls[index] = url_dragIcon;
            }
            ++index;

            //dlgImg
            path = AbsDownloadMgr.GetImgFileName(url_dlgImg);
            if (path != null && !path.equals("")) {
                String parentPath = GetSaveParentPath();
                item.m_paths[index] = parentPath + File.separator + path;
                item.m_urls[index] = url_dlgImg;
            }
            ++index;

            //bg
            path = AbsDownloadMgr.GetImgFileName(url_bg);
            if (path != null && !path.equals("")) {
                String parentPath = GetSaveParentPath();
                item.m_paths[index] = parentPath + File.separator + path;
                item.m_urls[index] = url_bg;
            }
            ++index;

            //url_adm
            if (url_adm != null) {
                // len is reused as a loop bound after sizing the arrays; adm URLs take the slots
                // starting at 5.
                len = url_adm.length;
                for (int i = 0; i < len; ++i) {
                    path = AbsDownloadMgr.GetImgFileName(url_adm[i]);
                    if (path != null && !path.equals("")) {
                        String parentPath = GetSaveParentPath();
                        item.m_paths[index] = parentPath + File.separator + path;
                        item.m_urls[index] = url_adm[i];
                    }
                    ++index;
                }
            }

            //animation
            if (mAnim != null) {
                // Frames follow the adm URLs; null frames still advance index, matching
                // OnBuildData.
                for(AnimSet.AnimFrame frame : mAnim){
                    if (frame != null) {
                        path = AbsDownloadMgr.GetImgFileName(frame.imageUrl);
                        if (path != null && !path.equals("")) {
                            String parentPath = GetSaveParentPath();
                            item.m_paths[index] = parentPath + File.separator + path;
                            item.m_urls[index] = frame.imageUrl;
                        }
                    }
                    ++index;
                }
            }

            //url_pageAdm
            if (url_pageAdm != null) {
                // Page URLs fill the final slots, so the last index written here is the array
                // length minus one.
                len = url_pageAdm.length;
                for (int i = 0; i < len; ++i) {
                    path = AbsDownloadMgr.GetImgFileName(url_pageAdm[i]);
                    if (path != null && !path.equals("")) {
                        String parentPath = GetSaveParentPath();
                        item.m_paths[index] = parentPath + File.separator + path;
                        item.m_urls[index] = url_pageAdm[i];
                    }
                    ++index;
                }
            }
        }
    }

    public String getSkinCoverUrl() {
        return url_skinCover;
    }

    public String getSkinCover() {
        return mSkinCover;
    }

    public String getDragIconUrl() {
        return url_dragIcon;
    }

    public String getDragIcon() {
        return mDragIcon;
    }

    public String getDlgImgUrl() {
        return url_dlgImg;
    }

    public String getDlgImg() {
        return mDlgImg;
    }

    public float[] getBtnPos() {
        return mBtnPos;
    }

    public String getBgUrl() {
        return url_bg;
    }

    public String getBg() {
        return mBg;
    }

    public ArrayList<AnimSet.AnimFrame> getAnim() {
        return mAnim;
    }
}
