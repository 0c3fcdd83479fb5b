/*
 * Decodes channel-skin ads of image or video type on top of the channel ad data. It adds skin
 * images, a dialog image with a button position, a background and a list of animation frames, then
 * maps them to local files through a download item. The parent decode must succeed before the
 * "skin" object is read. OnBuildPath gives every remote URL a slot in a fixed order, and
 * OnBuildData walks the same order to copy downloaded paths into fields, frames and page objects.
 * Both calls must therefore see the same data and the same m_onlyThumb flag.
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

public abstract class AbsSkinChannelAdRes extends AbsChannelAdRes implements SkinAdRes
{
    /**
     * Local file paths, null until OnBuildData fills them from the download item.
     */
    public String mSkinCover;
    public String mDragIcon;
    public String mDlgImg;
    public String mBg;
    /**
     * Read from "dlg_btn" in Decode and never downloaded, so it is set by Decode alone.
     */
    public float[] mBtnPos;
    /**
     * Created once and only appended to. Decode adds one frame for each "skin_animation_imgs"
     * entry, so decoding again puts new frames after the old ones.
     */
    public ArrayList<AnimSet.AnimFrame> mAnim = new ArrayList<AnimSet.AnimFrame>();

    /**
     * Remote URLs from the "skin" object; each one gets a fixed download slot.
     */
    public String url_skinCover;
    public String url_dragIcon;
    public String url_dlgImg;
    public String url_bg;

    public AbsSkinChannelAdRes(int type)
    {
        super(type);
    }

    @Override
    public boolean CanDecodeAdType(String type)
    {
        if("img-channel-skin".equals(type) || "video-channel-skin".equals(type))
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean Decode(JSONObject json)
    {
        boolean out = false;
        // The parent decode must succeed first; the skin section only extends it.
        if(super.Decode(json))
        {
            if(json != null)
            {
                try
                {
                    JSONObject json_data = json.getJSONObject("data");
                    // A missing "skin" key throws and leaves out false. Otherwise out becomes true
                    // once the skin fields are read, even when there is no animation list.
                    JSONObject json_skin = json_data.getJSONObject("skin");
                    if(json_skin != null) {
                        url_skinCover = json_skin.getString("skin_cover");
                        url_dragIcon = json_skin.getString("drag_icon");
                        url_dlgImg = json_skin.getString("dlg_img");
                        mBtnPos = JsonArrays.toFloatArray(json_skin.getJSONArray("dlg_btn"));
                        url_bg = json_skin.getString("bg");
                        JSONArray list = json_skin.getJSONArray("skin_animation_imgs");
                        if(list != null && list.length() > 0)
                        {
                            int count = list.length();
                            JSONObject obj;
                            AnimSet.AnimFrame frame;
                            for(int i = 0; i < count; i++)
                            {
                                frame = new AnimSet.AnimFrame();
                                obj = list.getJSONObject(i);
                                frame.imageUrl = obj.getString("img");
                                // A duration that is not an integer throws NumberFormatException.
                                // That aborts the loop and makes Decode return false, while the
                                // frames already added stay in mAnim.
                                String duration = obj.getString("duration");
                                if(duration != null) duration = duration.trim();
                                if(!TextUtils.isEmpty(duration))
                                {
                                    // the duration is only validated, its value is not kept
                                    Integer.parseInt(duration);
                                }
                                mAnim.add(frame);
                            }
                        }
                        out = true;
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return out;
    }

    @Override
    public void OnBuildData(DownloadTaskThread.DownloadItem item)
    {
        // index follows OnBuildPath's slot order: slot 0 is the thumbnail, and slots 1 to 4 are
        // the skin cover, drag icon, dialog image and background, each reached by pre-incrementing
        // index.
        int index = 0;
        if(item != null && item.m_urls.length > 0)
        {
            // Slot 0 is read only when it is non-null, because OnBuildPath leaves it null when the
            // thumbnail URL has no file name.
            if(item.m_paths[0] != null) m_thumb = item.m_paths[0];
            if(item.m_paths.length > ++index) mSkinCover = item.m_paths[index];
            if(item.m_paths.length > ++index) mDragIcon = item.m_paths[index];
            if(item.m_paths.length > ++index) mDlgImg = item.m_paths[index];
            if(item.m_paths.length > ++index) mBg = item.m_paths[index];
            // Brings index to 5, the first animation frame slot. The pre-increments above always
            // run, so this holds even when m_paths is short.
            ++index;
            if(mAnim != null)
            {
                AnimSet.AnimFrame frame;
                for(int i = 0, len = mAnim.size(); i < len; i++)
                {
                    frame = mAnim.get(i);
                    // index advances for null frames too, matching OnBuildPath, which keeps a slot
                    // for every list entry.
                    if(frame != null && item.m_paths.length > index) frame.imagePath = item.m_paths[index];
                    ++index;
                }
            }
            if(url_adm != null)
            {
                mAdm = new String[url_adm.length];
                for(int i = 0; i < mAdm.length; i++)
                {
                    if(item.m_paths.length > index) mAdm[i] = item.m_paths[index];
                    ++index;
                }
            }
            mShowOk = true;
            // Page assets have slots only when the item was not thumbnail-only, so this flag must
            // match the value OnBuildPath saw. mShowOk is already set either way.
            if(!item.m_onlyThumb)
            {
                AnimSet tempAnim;
                GateData tempGate;
                SelPhotoData tempSelPhoto;
                // Pages are visited in list order, and only Beautify1Data, GateData and
                // SelPhotoData take slots, as in OnBuildPath. Other page types use none.
                for(PageData page : mPageData)
                {
                    if(page instanceof Beautify1Data)
                    {
                        tempAnim = ((Beautify1Data)page).animation;
                        if(tempAnim != null && tempAnim.frames != null)
                        {
                            for(int i = 0, len = tempAnim.frames.size(); i < len; i++)
                            {
                                // Frame i of the page animation takes the next slot, which matches
                                // the for-each order used in OnBuildPath.
                                if(item.m_paths.length > index) ((Beautify1Data)page).animation.frames.get(i).imagePath = item.m_paths[index];
                                ++index;
                            }
                        }
                    }
                    else if(page instanceof GateData)
                    {
                        tempGate = (GateData)page;
                        if(tempGate.adm != null)
                        {
                            // paths is rebuilt with one entry per adm URL; an entry stays null
                            // when the item has no slot for it.
                            tempGate.paths = new String[tempGate.adm.length];
                            for(int i = 0; i < tempGate.paths.length; i++)
                            {
                                if(item.m_paths.length > index) tempGate.paths[i] = item.m_paths[index];
                                ++index;
                            }
                        }
                    }
                    else if(page instanceof SelPhotoData)
                    {
                        tempSelPhoto = (SelPhotoData)page;
                        if(tempSelPhoto.adm != null)
                        {
                            tempSelPhoto.paths = new String[tempSelPhoto.adm.length];
                            for(int i = 0; i < tempSelPhoto.paths.length; i++)
                            {
                                if(item.m_paths.length > index) tempSelPhoto.paths[i] = item.m_paths[index];
                                ++index;
                            }
                        }
                    }
                }
                // The switch to local paths happens only after a full build, so a thumbnail-only
                // build keeps the network type.
                if(m_type == TYPE_NETWORK_URL) m_type = TYPE_LOCAL_PATH;
            }
        }
    }

    @Override
    public void OnBuildPath(DownloadTaskThread.DownloadItem item)
    {
        if(item != null)
        {
            // Five fixed slots: thumbnail, skin cover, drag icon, dialog image and background.
            // index is later reset and reused as the write position starting at 0.
            int index = 5;
            int count = index;
            String name;
            String path;
            if(mAnim != null) count += mAnim.size();
            if(url_adm != null) count += url_adm.length;
            // Example: two frames in mAnim, one adm URL and a GateData page with two adm entries
            // give 5 + 2 + 1 + 2 = 10 slots when m_onlyThumb is false, and 8 when it is true.
            if(!item.m_onlyThumb)
            {
                for(PageData page : mPageData)
                {
                    if(page instanceof Beautify1Data)
                    {
                        AnimSet anim = ((Beautify1Data)page).animation;
                        if(anim != null && anim.frames != null) count += anim.frames.size();
                    }
                    else if(page instanceof GateData)
                    {
                        if(((GateData)page).adm != null) count += ((GateData)page).adm.length;
                    }
                    else if(page instanceof SelPhotoData)
                    {
                        if(((SelPhotoData)page).adm != null) count += ((SelPhotoData)page).adm.length;
                    }
                }
            }
            item.m_paths = new String[count];
            item.m_urls = new String[count];
            index = 0;

            name = AbsDownloadMgr.GetImgFileName(url_thumb);
            // A URL with no file name leaves its slot null in both arrays. index still advances,
            // so every later slot stays where OnBuildData reads it.
            if(name != null && !name.equals(""))
            {
                path = GetSaveParentPath();
                item.m_paths[index] = path + File.separator + name;
                item.m_urls[index] = url_thumb;
            }
            index++;

            name = AbsDownloadMgr.GetImgFileName(url_skinCover);
            if(name != null && !name.equals(""))
            {
                path = GetSaveParentPath();
                item.m_paths[index] = path + File.separator + name;
                item.m_urls[index] = url_skinCover;
            }
            index++;

            name = AbsDownloadMgr.GetImgFileName(url_dragIcon);
            if(name != null && !name.equals(""))
            {
                path = GetSaveParentPath();
                item.m_paths[index] = path + File.separator + name;
                item.m_urls[index] = url_dragIcon;
            }
            index++;

            name = AbsDownloadMgr.GetImgFileName(url_dlgImg);
            if(name != null && !name.equals(""))
            {
                path = GetSaveParentPath();
                item.m_paths[index] = path + File.separator + name;
                item.m_urls[index] = url_dlgImg;
            }
            index++;

            name = AbsDownloadMgr.GetImgFileName(url_bg);
            if(name != null && !name.equals(""))
            {
                path = GetSaveParentPath();
                item.m_paths[index] = path + File.separator + name;
                item.m_urls[index] = url_bg;
            }
            index++;

            if(mAnim != null)
            {
                // Null frames still take a slot, which keeps positions aligned with OnBuildData.
                for(AnimSet.AnimFrame frame : mAnim)
                {
                    if(frame != null)
                    {
                        name = AbsDownloadMgr.GetImgFileName(frame.imageUrl);
                        if(name != null && !name.equals(""))
                        {
                            path = GetSaveParentPath();
                            item.m_paths[index] = path + File.separator + name;
                            item.m_urls[index] = frame.imageUrl;
                        }
                    }
                    index++;
                }
            }
            if(url_adm != null)
            {
                for(int i = 0; i < url_adm.length; i++)
                {
                    name = AbsDownloadMgr.GetImgFileName(url_adm[i]);
                    if(name != null && !name.equals(""))
                    {
                        path = GetSaveParentPath();
                        item.m_paths[index] = path + File.separator + name;
                        item.m_urls[index] = url_adm[i];
                    }
                    index++;
                }
            }
            // Visits pages in the same order and with the same type tests as the counting loop
            // above, so the writes stay within the array sized there.
            if(!item.m_onlyThumb)
            {
                for(PageData page : mPageData)
                {
                    if(page instanceof Beautify1Data)
                    {
                        AnimSet anim = ((Beautify1Data)page).animation;
                        if(anim != null && anim.frames != null)
                        {
                            for(AnimSet.AnimFrame frame : anim.frames)
                            {
                                name = AbsDownloadMgr.GetImgFileName(frame.imageUrl);
                                if(name != null && !name.equals(""))
                                {
                                    path = GetSaveParentPath();
                                    item.m_paths[index] = path + File.separator + name;
                                    item.m_urls[index] = frame.imageUrl;
                                }
                                index++;
                            }
                        }
                    }

                    else if(page instanceof GateData)
                    {
                        if(((GateData)page).adm != null)
                        {
                            for(int i = 0; i < ((GateData)page).adm.length; i++)
                            {
                                name = AbsDownloadMgr.GetImgFileName(((GateData)page).adm[i]);
                                if(name != null && !name.equals(""))
                                {
                                    path = GetSaveParentPath();
                                    item.m_paths[index] = path + File.separator + name;
                                    item.m_urls[index] = ((GateData)page).adm[i];
                                }
                                index++;
                            }
                        }
                    }
                    else if(page instanceof SelPhotoData)
                    {
                        if(((SelPhotoData)page).adm != null)
                        {
                            for(int i = 0; i < ((SelPhotoData)page).adm.length; i++)
                            {
                                name = AbsDownloadMgr.GetImgFileName(((SelPhotoData)page).adm[i]);
                                if(name != null && !name.equals(""))
                                {
                                    path = GetSaveParentPath();
                                    item.m_paths[index] = path + File.separator + name;
                                    item.m_urls[index] = ((SelPhotoData)page).adm[i];
                                }
                                index++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * In each getter pair, the plain form returns the local path from OnBuildData (null before
     * that call), and the Url form returns the remote address from Decode.
     */
    public String getSkinCover()
    {
        return mSkinCover;
    }

    public String getSkinCoverUrl()
    {
        return url_skinCover;
    }

    public String getDragIcon()
    {
        return mDragIcon;
    }

    public String getDragIconUrl()
    {
        return url_dragIcon;
    }

    public String getDlgImg()
    {
        return mDlgImg;
    }

    public String getDlgImgUrl()
    {
        return url_dlgImg;
    }

    public float[] getBtnPos()
    {
        return mBtnPos;
    }

    public String getBg()
    {
        return mBg;
    }

    public String getBgUrl()
    {
        return url_bg;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter the frames that
     * OnBuildPath and OnBuildData use later.
     */
    public ArrayList<AnimSet.AnimFrame> getAnim()
    {
        return mAnim;
    }
}
