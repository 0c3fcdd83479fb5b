/*
 * Describes a downloadable filter: one or more FilterData layers, display and effect flags, an
 * opacity with a remembered default, and a download URL. The download manager drives it in order:
 * OnBuildPath names the single URL and target file under the temp directory's <id> folder,
 * OnBuildData unzips that file into the same folder and loads the filter from a subfolder named
 * after the zip, and OnDownloadComplete merges this object into the list held by FilterResCache
 * and saves it. Opacity flows through setAlpha, which records the first value as the default that
 * resetDefAlpha later restores.
 */
package com.elnenor.resource2;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.DownloadTaskThread;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.zip.Zip;

import com.elnenor.framework.MyApplication;
import com.elnenor.gl.filter.data.filter.IFilterData;
import com.elnenor.gl.filter.data.specialeffects.ISpecialEffectData;
import com.elnenor.resource.ResType;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.UserModeContext;
import com.elnenor.resource.ResListUtils;
import com.elnenor.resource2.cache.FilterResCache;
import com.elnenor.resource2.data.IFilterRes;

import java.io.File;
import java.util.ArrayList;

public class FilterRes extends AbsBaseRes implements IFilterRes {
    public static final String FILTER_ZIP_JSON_NAME = "filter.json";

    private static final long serialVersionUID = 3857347992947104476L;

    // 滤镜数据，由一个或多个数据构成
    public FilterData[] m_datas;
    public Object listThumb;
    public int filterType = 0;
    public boolean isCamera = true;

    public String desc;
    public Object watermarkPic;
    public boolean isWatermark;
    public boolean isVignette;
    public boolean isBlur;
    public boolean isSkipFace;

    public String m_download_url;

    public boolean isTableOffsetEnable = false;
    public float tableOffsetValue = 0.0f;

    public ISpecialEffectData mSpecialEffectData;

    /**
     * Current opacity starts at 100; mDefAlpha uses -1 to mean no default recorded yet, which
     * setAlpha and getDefAlpha both test.
     */
    public int mAlpha = 100;
    public int mDefAlpha = -1;

    public int filterResType = 1;


    public FilterRes() {
        super(ResType.FILTER.GetValue());


    }

    @Override
    public String GetResSaveFolderPath() {
        // Save folder is the temp parent in directory form followed by the resource id, so each
        // filter unpacks into its own folder.
        return ResListUtils.toDirPath(GetSaveParentPath()) + getId();
    }

    @Override
    public String GetSaveParentPath() {
        return ResourceManager.getInstance().tempDir;
    }

    /**
     * 获取滤镜数据列表
     */
    @Override
    public IFilterData[] getFilterData() {
        // Returns the layer array itself as IFilterData[] through array covariance; null when no
        // layers were set.
        return m_datas;
    }

    /**
     * 滤镜数据基类
     */
    public static class FilterData implements IFilterData, Cloneable {
        /**
         * Single filter layer: a resource object, integer parameters and its own face-skip flag,
         * separate from the resource-level isSkipFace.
         */
        private static final long serialVersionUID = 6041960699281980206L;

        public Object m_res;
        public int[] m_params;
        public boolean m_isSkipFace;

        /**
         * 获取资源对象
         */
        @Override
        public Object getRes() {
            return m_res;
        }

        /**
         * 获取参数
         */
        @Override
        public int[] getParams() {
            return m_params;
        }


        /**
         * 获取人像开关
         */
        @Override
        public boolean isSkipFace() {
            return m_isSkipFace;
        }


        public void setRes(Object res) {
            m_res = res;
        }

        public void setParams(int[] params) {
            m_params = params;
        }

        public void setIsSkipFace(boolean isSkipFace) {
            m_isSkipFace = isSkipFace;
        }

    }

    @Override
    public void setFilterType(int type) {
        filterType = type;
    }

    /**
     * 滤镜数据类型
     */
    @Override
    public int getFilterType() {
        return filterType;
    }

    /**
     * 设置透明度
     *
     * @param alpha
     */
    @Override
    public void setAlpha(int alpha) {
        // On a fresh filter, setAlpha(80) sets both current and default to 80; a later
        // setAlpha(50) leaves the default at 80, so resetDefAlpha restores 80.
        mAlpha = alpha;
        // 未记录默认值时，首次赋值作为默认透明度
        if (mDefAlpha == -1) {
            setDefAlpha(alpha);
        }
    }

    /**
     * 获取透明度
     */
    @Override
    public int getAlpha() {
        return mAlpha;
    }

    /**
     * 设置默认透明度
     *
     * @param alpha
     */
    @Override
    public void setDefAlpha(int alpha) {
        mDefAlpha = alpha;
    }

    /**
     * 获取默认透明度，未设置时返回当前透明度
     */
    @Override
    public int getDefAlpha() {
        // Any negative default, including the -1 sentinel, falls back to the current opacity.
        return mDefAlpha < 0 ? mAlpha : mDefAlpha;
    }

    public void setCamera(boolean isCamera) {
        this.isCamera = isCamera;
    }

    public boolean isCamera() {
        return isCamera;
    }

    /**
     * 是否有暗角
     *
     * @param hasVignette
     */
    @Override
    public void setVignette(boolean hasVignette) {
        isVignette = hasVignette;
    }

    @Override
    public boolean hasVignette() {
        return isVignette;
    }

    /**
     * resId 滤镜资源id     (唯一标识)
     */
    @Override
    public int getResId() {
        // Same value as getId, the inherited m_id.
        return m_id;
    }

    /**
     * 统计id
     */
    @Override
    public int getTongJiId() {
        return m_tjId;
    }

    /**
     * 获取滤镜描述
     *
     * @return 描述
     */
    public String getDesc() {
        return desc;
    }

    public void setListThumb(Object listThumb) {
        this.listThumb = listThumb;
    }

    public Object getListThumb() {
        return listThumb;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setWatermarkPic(Object watermarkPic) {
        this.watermarkPic = watermarkPic;
    }

    public Object getWatermarkPic() {
        return watermarkPic;
    }

    public void setWatermark(boolean watermark) {
        isWatermark = watermark;
    }

    public boolean isWatermark() {
        return isWatermark;
    }

    @Override
    public void setBlur(boolean blur) {
        isBlur = blur;
    }

    @Override
    public boolean getBlur() {
        return isBlur;
    }

    /**
     * Reads the same field as getBlur.
     */
    public boolean isBlur() {
        return isBlur;
    }

    public void setSkipFace(boolean skipFace) {
        isSkipFace = skipFace;
    }

    @Override
    public boolean isSkipFace() {
        return isSkipFace;
    }

    @Override
    public boolean isTableOffsetEnable() {
        return isTableOffsetEnable;
    }

    @Override
    public void setTableOffsetEnable(boolean tableOffsetEnable) {
        isTableOffsetEnable = tableOffsetEnable;
    }

    @Override
    public float getTableOffset() {
        return tableOffsetValue;
    }

    @Override
    public void setTableOffset(float tableOffset) {
        this.tableOffsetValue = tableOffset;
    }

    public void setDownloadUrl(String url) {
        m_download_url = url;
    }

    public void setFilterDatas(FilterData[] datas) {
        m_datas = datas;
    }

    @Override
    public void OnBuildPath(DownloadTaskThread.DownloadItem item) {
        if (item == null) {
            return;
        }

        // Both arrays have one slot; when only a thumb is requested or no URL exists, the slots
        // stay null and are still assigned to the item.
        String[] paths = new String[1];
        String[] urls = new String[1];

        do {
            if (item.m_onlyThumb) {
                break;
            }

            if (TextUtils.isEmpty(m_download_url)) {
                break;
            }

            String fileName = AbsDownloadMgr.GetFileName(m_download_url);
            String dir = GetResSaveFolderPath();
            // The folder is created before the path is handed out so the downloader can write the
            // zip into it.
            CommonUtils.MakeFolder(dir);
            paths[0] = dir + File.separator + fileName;
            urls[0] = m_download_url;
        } while (false);

        item.m_paths = paths;
        item.m_urls = urls;
    }


    @Override
    public void OnBuildData(DownloadTaskThread.DownloadItem item) {
        // do-while(false) serves as a block that break can leave early at each guard.
        do {
            if (item == null) {
                break;
            }

            if (item.m_onlyThumb) {
                break;
            }

            String[] zipPath = item.m_paths;
            if (zipPath == null || zipPath.length <= 0) {
                break;
            }

            String zipFile = zipPath[0];
            // fileDir holds the zip's file name; its text before the last dot names the unpacked
            // subfolder, so a zip named abc.zip in folder F leads to loading F/abc.
            String fileDir = AbsDownloadMgr.GetFileName(zipFile);
            String filePath = GetResSaveFolderPath();
            try {
                Zip.UnZipFolder(zipFile, filePath, false);
            } catch (Throwable e) {
                e.printStackTrace();
                // Nulling filePath on unzip failure skips loading, but the type change below still
                // happens.
                filePath = null;
            }

            if (filePath != null) {
                String jsonPath = filePath + File.separator + fileDir.substring(0, fileDir.lastIndexOf("."));
                FilterResCache.loadFilterFromDir(jsonPath, this);
            }

            // A type of 4 is rewritten to 2 once data is built, whether or not loading succeeded.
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

        Context app = MyApplication.getInstance().getApplicationContext();
        // The cached list is loaded for the cache's current user mode, so the merge lands in that
        // mode's list.
        UserModeContext userModeContext = new UserModeContext(FilterResCache.getInstance().getUserMode());
        ArrayList list = (ArrayList) FilterResCache.getInstance().load(app, userModeContext);

        if (isSuccess) {
            // 下载成功，执行更新
            if (list != null) {
                // ResListUtils.putRes merges this object into the list before the whole list is
                // saved back.
                ResListUtils.putRes(list, this);

                FilterResCache.getInstance().save(app, list);
            }
        } else if (list != null) {
            // 索引不存在时，将当前对象存入缓存
            int index = ResListUtils.indexOfRes(list, getId());
            if (index < 0) {
                // On failure, the resource is placed at the front only when its id is not already
                // listed, so repeated failures add no duplicates.
                list.add(0, this);
                FilterResCache.getInstance().save(app, list);
            }
        }
    }

    public int getFilterResType() {
        return this.filterResType;
    }

    public void setFilterResType(int filterResType) {
        this.filterResType = filterResType;
    }

    public String getDownloadUrl() {
        return m_download_url;
    }

    /**
     * 重置透明度
     */
    public void resetDefAlpha() {
        // Restores the recorded default opacity, or keeps the current one if none was recorded.
        setAlpha(getDefAlpha());
    }

    @Override
    public String getUnlockType() {
        // Unlock type is the raw inherited unlock string.
        return unlock;
    }

    @Override
    public ISpecialEffectData getSpecialEffectData() {
        return mSpecialEffectData;
    }
}
