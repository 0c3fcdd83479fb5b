/*
 * Builds the filter row list for FilterAdapter and looks up entries in it. buildFilterList adds
 * rows in this order: an optional head, the original (no-effect) entry, recommend rows for themes
 * whose filters are missing, normal theme rows, then the hard-coded colour-film theme (male mode)
 * and glitch theme placed next to named themes, and a trailing download row. Each theme row packs
 * the theme at index 0 and its filters at 1..n in parallel arrays, and findItemByUri scans those
 * arrays. findResById maps a filter id back to its FilterRes and treats id 0 as the original
 * entry, which createOriginalRes builds with m_id 0.
 */
package filter.preset;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera21lite.R;
import com.elnenor.config.ConfigKey;
import com.elnenor.gl.filter.data.specialeffects.glitch.iml.GlitchData;
import com.elnenor.resource.ResListUtils;
import com.elnenor.resource2.FilterRes;
import com.elnenor.resource2.ThemeFilterRes;
import com.elnenor.resource2.cache.FilterResCache;
import com.elnenor.resource2.cache.ThemeFilterResManager;
import com.elnenor.setting.AppUserMode;

import java.util.ArrayList;

/**
 * Holds only static helpers and keeps no state, so every buildFilterList call creates new
 * original, film and glitch FilterRes objects.
 */
public class FilterListFactory
{
    @Nullable
    public static FilterAdapter.ItemInfo findItemByUri(Context context, ArrayList<FilterAdapter.ItemInfo> infos, int id)
    {
        // A null list gives null, the same result as finding no match.
        if(infos == null)
        {
            return null;
        }

        // Linear scan in list order, so if two rows share an id, the earlier row wins. Because a
        // theme row's m_uris holds the theme id followed by its filter ids, both a theme id and a
        // filter id resolve to the containing row.
        for(FilterAdapter.ItemInfo itemInfo : infos)
        {
            if(itemInfo == null)
            {
                continue;
            }

            // Head, original and download rows may carry no uri array. They are skipped here and
            // can never match.
            if(itemInfo.m_uris == null || itemInfo.m_uris.length <= 0)
            {
                continue;
            }

            for(int uri : itemInfo.m_uris)
            {
                if(uri == id)
                {
                    return itemInfo;
                }
            }
        }

        return null;
    }

    @Nullable
    public static FilterRes findResById(Context context, ArrayList<FilterAdapter.ItemInfo> infos, int id)
    {
        if(infos == null)
        {
            return null;
        }

        for(FilterAdapter.ItemInfo itemInfo : infos)
        {
            if(itemInfo == null)
            {
                continue;
            }

            // Id 0 is reserved for the original entry. createOriginalRes sets m_id to 0, and that
            // res is stored in the OriginalItemInfo's m_ex rather than in any theme.
            if(id == 0 && itemInfo instanceof FilterAdapter.OriginalItemInfo)
            {
                if(itemInfo.m_ex instanceof FilterRes)
                {
                    return (FilterRes) itemInfo.m_ex;
                }
                // An original row whose m_ex is not a FilterRes is skipped and not searched as a
                // theme.
                continue;
            }

            // Only rows whose m_ex is a theme are searched, so recommend rows and the head and
            // download rows are passed over here.
            if(!(itemInfo.m_ex instanceof ThemeFilterRes))
            {
                continue;
            }

            ThemeFilterRes res = (ThemeFilterRes) itemInfo.m_ex;
            if(res.getResArr() == null)
            {
                continue;
            }

            // Searches the theme's own filter list, which buildFilterList replaces with the
            // camera-filtered list when isPlaneEffect is set. A filter dropped by that filter
            // therefore cannot be found here.
            for(FilterRes filterRes : res.getResArr())
            {
                if(filterRes == null)
                {
                    continue;
                }

                if(filterRes.m_id == id)
                {
                    return filterRes;
                }
            }
        }

        return null;
    }

    /**
     * Builds the "original" entry shown after the head row. Its m_id of 0 is what findResById's
     * id-0 case relies on, and it has a single data layer with params {1, 100} and alpha 30.
     */
    public static FilterRes createOriginalRes()
    {
        FilterRes res = new FilterRes();

        res.m_id = 0;
        res.m_name = "原图";
        res.m_thumb = null;
        res.m_tjId = 0;
        res.m_type = FilterRes.TYPE_LOCAL_RES;
        res.setCamera(true);
        res.setAlpha(30);
        res.setVignette(false);
        res.setSkipFace(false);

        res.m_datas = new FilterRes.FilterData[1];

        res.m_datas[0] = new FilterRes.FilterData();
        res.m_datas[0].setRes(R.drawable.ic_filter_original_color_mask_2);
        res.m_datas[0].m_isSkipFace = false;
        res.m_datas[0].m_params = new int[2];
        res.m_datas[0].m_params[0] = 1;
        res.m_datas[0].m_params[1] = 100;

        return res;
    }

    /**
     * Builds the glitch theme. Its m_id 1000000 is the same value each glitch filter passes to
     * setThemeId, which ties the filters to this theme. Female mode gets the Chinese name and the
     * female thumbnail; every other mode gets "Glitch Art" and the male thumbnail.
     */
    private static ThemeFilterRes createGlitchArtTheme(@NonNull AppUserMode mode)
    {
        boolean isFemale = mode == AppUserMode.female;

        ThemeFilterRes theme = new ThemeFilterRes();
        theme.m_id = 1000000;
        theme.m_tjId = 1354921378;
        theme.m_name = isFemale ? "特效艺术" : "Glitch Art";
        theme.m_thumb = isFemale ? R.drawable.__fil__light_effect_thumb : R.drawable.__fil__light_effect_thumb_male;
        theme.setResArr(createGlitchResList(isFemale));

        return theme;
    }

    /**
     * Returns five film filters with ids 1000101 to 1000105. All carry themeId 58237, matching
     * createColourFilmTheme's m_id. Each has two data layers: a colour-film table with params {1,
     * 100}, then a corner or texture layer with params {46, 30}, except the last entry, which uses
     * {46, 100}.
     */
    @NonNull
    private static ArrayList<FilterRes> createFilmResList()
    {
        ArrayList<FilterRes> list = new ArrayList<>();

        {
            FilterRes res = new FilterRes();
            res.m_id = 1000101;
            res.m_name = "禄来";
            res.themeId = 58237;
            res.m_thumb = R.drawable._fil_thumb_rollei;
            res.m_tjId = 1352721379;
            res.m_type = FilterRes.TYPE_LOCAL_RES;
            res.setAlpha(100);
            res.setBlur(false);
            res.setSkipFace(false);
            // Only this first film entry calls setCamera(true). This list never goes through the
            // isPlaneEffect camera filter in buildFilterList, so the flag does not decide whether
            // these entries appear there.
            res.setCamera(true);

            res.m_datas = new FilterRes.FilterData[2];

            res.m_datas[0] = new FilterRes.FilterData();
            res.m_datas[0].m_res = R.drawable.__fil_colour_film_rollei;
            res.m_datas[0].m_isSkipFace = false;
            res.m_datas[0].m_params = new int[2];
            res.m_datas[0].m_params[0] = 1;
            res.m_datas[0].m_params[1] = 100;

            res.m_datas[1] = new FilterRes.FilterData();
            res.m_datas[1].m_res = R.drawable.__fil_dark_corner;
            res.m_datas[1].m_isSkipFace = false;
            res.m_datas[1].m_params = new int[2];
            res.m_datas[1].m_params[0] = 46;
            res.m_datas[1].m_params[1] = 30;

            list.add(res);
        }

        {
            FilterRes res = new FilterRes();
            res.m_id = 1000102;
            res.m_name = "奥林巴斯";
            res.themeId = 58237;
            res.m_thumb = R.drawable._fil_thumb_olympus;
            res.m_tjId = 1352721380;
            res.m_type = FilterRes.TYPE_LOCAL_RES;
            res.setAlpha(100);
            res.setBlur(false);
            res.setSkipFace(false);

            res.m_datas = new FilterRes.FilterData[2];

            res.m_datas[0] = new FilterRes.FilterData();
            res.m_datas[0].m_res = R.drawable.__fil_colour_film_olympus;
            res.m_datas[0].m_isSkipFace = false;
            res.m_datas[0].m_params = new int[2];
            res.m_datas[0].m_params[0] = 1;
            res.m_datas[0].m_params[1] = 100;

            res.m_datas[1] = new FilterRes.FilterData();
            res.m_datas[1].m_res = R.drawable.__fil_dark_corner;
            res.m_datas[1].m_isSkipFace = false;
            res.m_datas[1].m_params = new int[2];
            res.m_datas[1].m_params[0] = 46;
            res.m_datas[1].m_params[1] = 30;

            list.add(res);
        }

        {
            FilterRes res = new FilterRes();
            res.m_id = 1000103;
            res.m_name = "柯达";
            res.themeId = 58237;
            res.m_thumb = R.drawable._fil_thumb_kodak;
            res.m_tjId = 1352721381;
            res.m_type = FilterRes.TYPE_LOCAL_RES;
            res.setAlpha(100);
            res.setBlur(false);
            res.setSkipFace(false);
            // This entry and the next two enable a table offset of -0.0025; the first two film
            // entries leave it unset.
            res.setTableOffsetEnable(true);
            res.setTableOffset(-0.0025F);

            res.m_datas = new FilterRes.FilterData[2];

            res.m_datas[0] = new FilterRes.FilterData();
            res.m_datas[0].m_res = R.drawable.__fil_colour_film_kodak;
            res.m_datas[0].m_isSkipFace = false;
            res.m_datas[0].m_params = new int[2];
            res.m_datas[0].m_params[0] = 1;
            res.m_datas[0].m_params[1] = 100;

            res.m_datas[1] = new FilterRes.FilterData();
            // This entry and the next use the texture drawable as their second layer instead of
            // the dark-corner one.
            res.m_datas[1].m_res = R.drawable.__fil_texture;
            res.m_datas[1].m_isSkipFace = false;
            res.m_datas[1].m_params = new int[2];
            res.m_datas[1].m_params[0] = 46;
            res.m_datas[1].m_params[1] = 30;

            list.add(res);
        }

        {
            FilterRes res = new FilterRes();
            res.m_id = 1000104;
            res.m_name = "康泰时";
            res.themeId = 58237;
            res.m_thumb = R.drawable._fil_thumb_contax;
            res.m_tjId = 1352721382;
            res.m_type = FilterRes.TYPE_LOCAL_RES;
            res.setAlpha(100);
            res.setBlur(false);
            res.setSkipFace(false);
            res.setTableOffsetEnable(true);
            res.setTableOffset(-0.0025F);

            res.m_datas = new FilterRes.FilterData[2];

            res.m_datas[0] = new FilterRes.FilterData();
            res.m_datas[0].m_res = R.drawable.__fil_colour_film_contax;
            res.m_datas[0].m_isSkipFace = false;
            res.m_datas[0].m_params = new int[2];
            res.m_datas[0].m_params[0] = 1;
            res.m_datas[0].m_params[1] = 100;

            res.m_datas[1] = new FilterRes.FilterData();
            res.m_datas[1].m_res = R.drawable.__fil_texture;
            res.m_datas[1].m_isSkipFace = false;
            res.m_datas[1].m_params = new int[2];
            res.m_datas[1].m_params[0] = 46;
            res.m_datas[1].m_params[1] = 30;

            list.add(res);
        }

        {
            FilterRes res = new FilterRes();
            res.m_id = 1000105;
            res.m_name = "佳能";
            res.themeId = 58237;
            res.m_thumb = R.drawable._fil_thumb_canon;
            res.m_tjId = 1352721383;
            res.m_type = FilterRes.TYPE_LOCAL_RES;
            res.setAlpha(100);
            res.setBlur(false);
            res.setSkipFace(false);
            res.setTableOffsetEnable(true);
            res.setTableOffset(-0.0025F);

            res.m_datas = new FilterRes.FilterData[2];

            res.m_datas[0] = new FilterRes.FilterData();
            res.m_datas[0].m_res = R.drawable.__fil_colour_film_canon;
            res.m_datas[0].m_isSkipFace = false;
            res.m_datas[0].m_params = new int[2];
            res.m_datas[0].m_params[0] = 1;
            res.m_datas[0].m_params[1] = 100;

            res.m_datas[1] = new FilterRes.FilterData();
            res.m_datas[1].m_res = R.drawable.__fil_dark_corner;
            res.m_datas[1].m_isSkipFace = false;
            res.m_datas[1].m_params = new int[2];
            res.m_datas[1].m_params[0] = 46;
            res.m_datas[1].m_params[1] = 100;

            list.add(res);
        }

        return list;
    }

    /**
     * Wraps the film list in a theme whose id 58237 matches the themeId stored on each of its
     * filters; name and thumbnail are the same in every mode.
     */
    private static ThemeFilterRes createColourFilmTheme(@NonNull AppUserMode mode)
    {
        ThemeFilterRes theme = new ThemeFilterRes();
        theme.m_id = 58237;
        theme.m_tjId = 1352721378;
        theme.m_name = "玩味胶片";
        theme.m_thumb = R.drawable.__fil_colourfilm_thumb;
        theme.setResArr(createFilmResList());

        return theme;
    }

    /**
     * Returns six glitch filters in display order: 1000006 first, then 1000001 to 1000005. Every
     * entry but the first attaches a GlitchData with its own glitch type and one colour data layer
     * with params {1, 100}.
     */
    @NonNull
    private static ArrayList<FilterRes> createGlitchResList(boolean isFemale)
    {
        ArrayList<FilterRes> list = new ArrayList<>();

        {
            // This first entry uses setFilterType(2) and has no data layers and no GlitchData.
            // buildFilterList marks it as the one glitch slot whose alpha is not adjustable.
            FilterRes res = new FilterRes();
            res.m_id = 1000006;
            res.m_name = "漫画";
            res.m_thumb = isFemale ? R.drawable.__fil__cartoon : R.drawable.__fil__cartoon_male;
            res.m_type = FilterRes.TYPE_LOCAL_RES;
            res.m_tjId = 1352722985;
            res.setThemeId(1000000);
            res.setFilterType(2);
            res.setAlpha(100);
            res.setVignette(false);
            res.setSkipFace(false);
            res.setCamera(true);

            list.add(res);
        }

        {
            FilterRes res = new FilterRes();
            res.m_id = 1000001;
            res.m_name = "动感";
            res.setThemeId(1000000);

            GlitchData glitchData = new GlitchData();
            glitchData.setGlitchType(0x01);
            glitchData.setAnimTimeStamp(0x88E);
            res.mSpecialEffectData = glitchData;

            res.m_thumb = isFemale ? R.drawable.__fil__donggan : R.drawable.__fil__donggan_male;
            res.m_tjId = 1352721373;
            res.m_type = FilterRes.TYPE_LOCAL_RES;
            res.setCamera(true);
            res.setAlpha(100);
            res.setVignette(false);
            res.setSkipFace(false);

            {
                res.m_datas = new FilterRes.FilterData[1];

                res.m_datas[0] = new FilterRes.FilterData();
                res.m_datas[0].setRes(R.drawable.__fil__cold3);
                res.m_datas[0].m_isSkipFace = false;
                res.m_datas[0].m_params = new int[2];
                res.m_datas[0].m_params[0] = 1;
                res.m_datas[0].m_params[1] = 100;
            }

            list.add(res);
        }

        {
            FilterRes res = new FilterRes();
            res.m_id = 1000002;
            res.m_name = "VHS晃动";
            res.setThemeId(1000000);

            GlitchData glitchData = new GlitchData();
            glitchData.setGlitchType(0x03);
            glitchData.setAnimTimeStamp(0x1248);
            res.mSpecialEffectData = glitchData;

            res.m_thumb = isFemale ? R.drawable.__fil__vhs : R.drawable.__fil__vhs_male;
            res.m_tjId = 1352721374;
            res.m_type = FilterRes.TYPE_LOCAL_RES;
            res.setCamera(true);
            res.setAlpha(100);
            res.setVignette(false);
            res.setSkipFace(false);

            {
                res.m_datas = new FilterRes.FilterData[1];

                res.m_datas[0] = new FilterRes.FilterData();
                res.m_datas[0].setRes(R.drawable.__fil__fresh5);
                res.m_datas[0].m_isSkipFace = false;
                res.m_datas[0].m_params = new int[2];
                res.m_datas[0].m_params[0] = 1;
                res.m_datas[0].m_params[1] = 100;
            }

            list.add(res);
        }

        {
            FilterRes res = new FilterRes();
            res.m_id = 1000003;
            res.m_name = "线性故障";
            res.setThemeId(1000000);

            GlitchData glitchData = new GlitchData();
            glitchData.setGlitchType(0x04);
            glitchData.setAnimTimeStamp(0x5e);
            res.mSpecialEffectData = glitchData;

            res.m_thumb = isFemale ? R.drawable.__fil__xianxingguzhang : R.drawable.__fil__xianxingguzhang_male;
            res.m_tjId = 1352721375;
            res.m_type = FilterRes.TYPE_LOCAL_RES;
            res.setCamera(true);
            res.setAlpha(100);
            res.setVignette(false);
            res.setSkipFace(false);

            {
                res.m_datas = new FilterRes.FilterData[1];

                res.m_datas[0] = new FilterRes.FilterData();
                res.m_datas[0].setRes(R.drawable.__fil__film1);
                res.m_datas[0].m_isSkipFace = false;
                res.m_datas[0].m_params = new int[2];
                res.m_datas[0].m_params[0] = 1;
                res.m_datas[0].m_params[1] = 100;
            }

            list.add(res);
        }

        {
            FilterRes res = new FilterRes();
            res.m_id = 1000004;
            res.m_name = "录像带";
            res.setThemeId(1000000);

            GlitchData glitchData = new GlitchData();
            glitchData.setGlitchType(0x05);
            glitchData.setAnimTimeStamp(0x1428);
            res.mSpecialEffectData = glitchData;

            res.m_thumb = isFemale ? R.drawable.__fil__luxiangdai : R.drawable.__fil__luxiangdai_male;
            res.m_tjId = 1352721376;
            res.m_type = FilterRes.TYPE_LOCAL_RES;
            res.setCamera(true);
            res.setAlpha(100);
            res.setVignette(false);
            res.setSkipFace(false);

            {
                res.m_datas = new FilterRes.FilterData[1];

                res.m_datas[0] = new FilterRes.FilterData();
                res.m_datas[0].setRes(R.drawable.__fil__old_school2);
                res.m_datas[0].m_isSkipFace = false;
                res.m_datas[0].m_params = new int[2];
                res.m_datas[0].m_params[0] = 1;
                res.m_datas[0].m_params[1] = 100;
            }

            list.add(res);
        }

        {
            FilterRes res = new FilterRes();
            res.m_id = 1000005;
            res.m_name = "四面镜";
            res.setThemeId(1000000);

            // Unlike the other GlitchData entries, this one sets only the glitch type and no
            // animation timestamp.
            GlitchData glitchData = new GlitchData();
            glitchData.setGlitchType(0x06);
            res.mSpecialEffectData = glitchData;

            res.m_thumb = isFemale ? R.drawable.__fil__simianjing : R.drawable.__fil__simianjing_male;
            res.m_tjId = 1352721377;
            res.m_type = FilterRes.TYPE_LOCAL_RES;
            res.setCamera(true);
            res.setAlpha(100);
            res.setVignette(false);
            res.setSkipFace(false);

            {
                res.m_datas = new FilterRes.FilterData[1];

                res.m_datas[0] = new FilterRes.FilterData();
                res.m_datas[0].setRes(R.drawable.__fil__juicy4);
                res.m_datas[0].m_isSkipFace = false;
                res.m_datas[0].m_params = new int[2];
                res.m_datas[0].m_params[0] = 1;
                res.m_datas[0].m_params[1] = 100;
            }

            list.add(res);
        }

        return list;
    }

    /**
     * @param isPlaneEffect 只保留可用于相机的滤镜
     * @param isShowHead    是否添加头部
     * @param adds          是否添加特效艺术主题
     */
    public static ArrayList<FilterAdapter.ItemInfo> buildFilterList(@NonNull Context context, @NonNull AppUserMode mode,
                                                                    boolean isPlaneEffect, boolean isShowHead, boolean adds)
    {
        // Rows are appended in display order. The male film theme and the glitch theme are
        // inserted by index afterwards, so their positions depend on the rows already added.
        ArrayList<FilterAdapter.ItemInfo> list = new ArrayList<FilterAdapter.ItemInfo>();

        //头部
        if(isShowHead)
        {
            list.add(new FilterAdapter.HeadItemInfo());
        }

        //原图
        FilterAdapter.ItemInfo original = new FilterAdapter.OriginalItemInfo();
        original.m_ex = createOriginalRes(); // 原图
        list.add(original);

        /**
         * 免费区和推荐区
         */
        ArrayList<ThemeFilterRes> themeFilterResList = ThemeFilterResManager.getInstance().getFilters(context, mode);
        ArrayList<FilterAdapter.ItemInfo> freeList = new ArrayList<FilterAdapter.ItemInfo>();
        ArrayList<FilterAdapter.ItemInfo> downloadList = new ArrayList<FilterAdapter.ItemInfo>();
        for (ThemeFilterRes themeFilterRes : themeFilterResList)
        {

            //主题可以解析
            if(themeFilterRes == null)
            {
                continue ;
            }

            // A theme that lists no filter ids cannot be shown as a normal row and can only appear
            // as a recommend row.
            if(themeFilterRes.getFilterIds() == null || themeFilterRes.getFilterIds().length <= 0)
            {
                FilterAdapter.RecommendItemInfo item = createRecommendItem(context, themeFilterRes);
                if(item != null)
                {
                    downloadList.add(item);
                }
                continue ;
            }

            // Type-1 themes that already carry a resource list use that list; all others resolve
            // their ids through the filter cache.
            ArrayList<FilterRes> filterResArr = themeFilterRes.getType() == 1 && themeFilterRes.getResArr() != null
                    ? themeFilterRes.getResArr()
                    : FilterResCache.getInstance().getFiltersByIds(context, mode, themeFilterRes.getFilterIds());

            // A size mismatch means some of the theme's filters could not be resolved. The theme
            // is then shown as a recommend row, or dropped if createRecommendItem returns null.
            // For example, 4 ids with only 3 resolved filters gives a recommend row.
            if(filterResArr.size() != themeFilterRes.getFilterIds().length)
            {
                FilterAdapter.RecommendItemInfo item = createRecommendItem(context, themeFilterRes);
                if(item != null)
                {
                    downloadList.add(item);
                }
                continue ;
            }

            // Keeps only filters flagged for camera use. The same list object is cleared and
            // refilled, so when it is the theme's own list, that list is changed in place.
            if(isPlaneEffect)
            {
                ArrayList<FilterRes> planeList = new ArrayList<FilterRes>();
                for(int i = 0; i < filterResArr.size(); ++i)
                {
                    FilterRes res = filterResArr.get(i);
                    if(res.isCamera())
                    {
                        planeList.add(res);
                    }
                }

                filterResArr.clear();
                filterResArr.addAll(planeList);
            }

            // A theme whose filters were all removed by the camera filter is skipped entirely,
            // with no recommend row.
            if(filterResArr.isEmpty())
            {
                continue ;
            }

            // Stores the filtered list on the theme so that findResById, which reads getResArr,
            // sees exactly the filters shown in this row.
            themeFilterRes.setResArr(filterResArr);
            FilterAdapter.ItemInfo item = new FilterAdapter.ItemInfo();
            // Parallel arrays sized filters + 1: slot 0 holds the theme's id, icon and name, and
            // slot i + 1 holds filter i. For a theme with 3 filters, each array has length 4.
            int[] uris = new int[filterResArr.size() + 1];
            Object[] objects = new Object[filterResArr.size() + 1];
            String[] names = new String[filterResArr.size() + 1];
            uris[0] = themeFilterRes.getId();
            objects[0] = themeFilterRes.getIcon();
            names[0] = themeFilterRes.getName();
            for (int i = 0; i < filterResArr.size(); ++i)
            {
                FilterRes filterRes = filterResArr.get(i);
                // Stamps the parent theme's id and tips flag onto each filter, so a filter knows
                // which row it belongs to.
                filterRes.setThemeId(themeFilterRes.getId());
                filterRes.setHasTips(themeFilterRes.isHasTips());

                uris[i + 1] = filterRes.getId();
                objects[i + 1] = filterRes.getThumb();
                names[i + 1] = filterRes.getName();
            }

            item.m_style = FilterAdapter.ItemInfo.Style.NORMAL;
            item.setData(uris, objects, names, themeFilterRes, ResListUtils.parseColorSafe(themeFilterRes.getTagColor()));
            freeList.add(item);
        }

        // Recommend rows are placed ahead of normal rows, even though both were collected in one
        // pass over the themes.
        if(!downloadList.isEmpty())
        {
            list.addAll(downloadList);
        }

        if(!freeList.isEmpty())
        {
            list.addAll(freeList);
        }

        /**
         * 特殊主题
         */
        //注：男性用户会默认加一个玩味胶片，如果有街头潮流主题，那么玩味胶片会放在其前面
        if(mode == AppUserMode.male)
        {
            // Defaults to appending at the end. If a row whose first name is 街头潮流 is found, the
            // film theme goes directly before it, pushing that row down one place.
            int insertIndex = list.size();
            for(int i = 0; i < list.size(); ++i)
            {
                FilterAdapter.ItemInfo info = list.get(i);
                if(info == null)
                {
                    continue;
                }

                if(info.m_names != null && info.m_names.length > 0 && "街头潮流".equalsIgnoreCase(info.m_names[0]))
                {
                    insertIndex = i;
                    break;
                }
            }

            ThemeFilterRes theme = createColourFilmTheme(mode);
            // Builds the same theme-plus-filters array layout as the normal rows: slot 0 for the
            // theme and i + 1 for each film filter.
            int[] uris = new int[theme.getResArr().size() + 1];
            Object objects[] = new Object[theme.getResArr().size() + 1];
            String names[] = new String[theme.getResArr().size() + 1];
            uris[0] = theme.m_id;
            objects[0] = theme.m_thumb;
            names[0] = theme.m_name;
            for(int i = 0; i < theme.getResArr().size(); ++i)
            {
                FilterRes res = theme.getResArr().get(i);
                names[i + 1] = res.m_name;
                uris[i + 1] = res.m_id;
                objects[i + 1] = res.m_thumb;
            }

            FilterAdapter.ItemInfo item = new FilterAdapter.ItemInfo();
            item.m_uri = theme.m_id;
            // Unlike normal rows, this row's colour is a fixed hex value rather than one taken
            // from theme data.
            item.setData(uris, objects, names, theme, Color.parseColor("#3d7312"));

            // The row is inserted only at a positive index. Because the original row is always
            // added first, a match can never be at index 0, and an index equal to the size simply
            // appends.
            if(insertIndex > 0)
            {
                if(insertIndex > list.size())
                {
                    list.add(item);
                }
                else
                {
                    list.add(insertIndex, item);
                }
            }
        }

        // The glitch theme is placed after the film theme, so a search for the anchor row sees any
        // film row already inserted.
        if(adds)
        {
            /**
             * 下午茶和澎湃少年下面加一个特效艺术
             */
            int insertIndex = list.size();
            for(int i = 0; i < list.size(); ++i)
            {
                FilterAdapter.ItemInfo info = list.get(i);
                if(info == null)
                {
                    continue;
                }

                if(info.m_names == null || info.m_names.length <= 0)
                {
                    continue;
                }

                if((("下午茶".equalsIgnoreCase(info.m_names[0]) && mode == AppUserMode.female)
                        || ("澎湃少年".equalsIgnoreCase(info.m_names[0]) && mode == AppUserMode.male)))
                {
                    insertIndex = i + 1;
                    break;
                }
            }

            ThemeFilterRes theme = createGlitchArtTheme(mode);
            int[] uris = new int[theme.getResArr().size() + 1];
            Object objects[] = new Object[theme.getResArr().size() + 1];
            String names[] = new String[theme.getResArr().size() + 1];
            // One flag per array slot, in the same layout as uris. Slot 0 is the theme and is
            // false; only the filter with id 1000006 gets true.
            boolean notAdjustAlphaArr[] = new boolean[theme.getResArr().size() + 1];
            uris[0] = theme.m_id;
            objects[0] = theme.m_thumb;
            names[0] = theme.m_name;
            notAdjustAlphaArr[0] = false;
            for(int i = 0; i < theme.getResArr().size(); ++i)
            {
                FilterRes res = theme.getResArr().get(i);
                notAdjustAlphaArr[i + 1] = res.getId() == 1000006;
                names[i + 1] = res.m_name;
                uris[i + 1] = res.m_id;
                objects[i + 1] = res.m_thumb;
            }

            FilterAdapter.ItemInfo item = new FilterAdapter.ItemInfo();
            item.m_uri = theme.m_id;
            item.setNotAdjustAlpha(notAdjustAlphaArr);
            // The row colour is chosen by mode: one hex value for female and another for every
            // other mode.
            item.setData(uris, objects, names, theme, Color.parseColor(mode == AppUserMode.female ? "#ff39999a" : "#ff53d3ff"));

            if(insertIndex > 0)
            {
                if(insertIndex > list.size())
                {
                    list.add(item);
                }
                else
                {
                    list.add(insertIndex, item);
                }
            }
        }

        // Turns off the divider on the last content row. This runs before the download row is
        // added, so that row keeps the adapter's default.
        if(!list.isEmpty())
        {
            FilterAdapter.ItemInfo item = list.get(list.size() - 1);
            if(item != null)
            {
                item.isDrawLine = false;
            }
        }

        //下载区
        list.add(new FilterAdapter.DownloadItemInfo());
        return list;
    }

    /**
     * Only themes in the Recommend config group produce a row; for any other group this returns
     * null, and the caller then drops the theme.
     */
    @Nullable
    private static FilterAdapter.RecommendItemInfo createRecommendItem(Context context, ThemeFilterRes themeFilterRes)
    {
        FilterAdapter.RecommendItemInfo item = null;

        if(themeFilterRes.getGroup() == ConfigKey.Page.Group.Recommend.getValue())
        {
            item = new FilterAdapter.RecommendItemInfo();
            item.m_style = FilterAdapter.ItemInfo.Style.NEED_DOWNLOAD;
            // A recommend row shows just the theme's thumbnail and name, and its one resource id
            // is the theme id, so it offers the whole theme rather than individual filters.
            item.setLogo(new Object[] { themeFilterRes.getThumb() }, new String[] { themeFilterRes.getName() },
                    ResListUtils.parseColorSafe(themeFilterRes.getTagColor()));
            item.setResIds(new int[] { themeFilterRes.getId() });
            item.m_ex = themeFilterRes;
        }

        return item;
    }
}
