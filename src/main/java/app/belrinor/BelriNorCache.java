/*
 * Holds the course data loaded for one user mode in static lists and maps, and answers index and
 * id lookups over them. loadAsync records a callback under a caller key and runs loadTeachLines on
 * the executor. That method clears every structure and takes the theme list from
 * ThemeBelriNorManager. It then copies each theme's courses into a flat list and a group map keyed
 * "0", "1", ..., and copies hot courses into parallel hot structures. Removing the key through
 * removePendingLoad cancels the work between steps and suppresses the callbacks.
 */
package app.belrinor;

import android.content.Context;

import androidx.annotation.NonNull;

import app.line.theme.LoadCallback;

import com.elnenor.resource2.AbsThemeRes;
import com.elnenor.resource2.BelriNorRes;
import com.elnenor.resource2.ThemeBelriNorRes;
import com.elnenor.resource2.cache.ThemeBelriNorManager;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.ExecutorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 课程缓存
 */
public class BelriNorCache {


    /**
     * Replaced wholesale by each load. The list object held before a load is cleared first, so
     * code still holding the old reference sees it empty.
     */
    public static ArrayList<ThemeBelriNorRes> themeResList = new ArrayList<>();
    /**
     * Every course of every non-empty theme, concatenated in theme order; getBelriNorOffset gives
     * where each group starts here.
     */
    public static ArrayList<BelriNorRes> belriNorList = new ArrayList<>();
    /**
     * Keys are a group counter as strings, counted only over themes that have courses, so a group
     * index can differ from the theme's index in themeResList. Example: themes with 3, 0 and 2
     * courses give groups "0" and "1", and "1" holds theme 2's courses.
     */
    public static HashMap<String, ArrayList<BelriNorRes>> teachLinesByGroup = new HashMap<>();

    /**
     * Hot courses of all themes in theme order. The hot map uses its own counter, which advances
     * only for themes with at least one hot course, so hot group "0" may belong to group "1".
     */
    public static ArrayList<BelriNorRes> hotBelriNorList = new ArrayList<>();
    public static HashMap<String, ArrayList<BelriNorRes>> hotTeachLinesByGroup = new HashMap<>();

    /**
     * Callbacks by request key. A running load continues only while its key is present, and a
     * second loadAsync with the same key replaces the first callback.
     */
    private static HashMap<Object, LoadCallback> pendingLoads = new HashMap<>();

    /**
     * Linear search by m_id that skips null entries; returns null when no theme matches.
     */
    public static ThemeBelriNorRes findThemeById(int id) {
        ThemeBelriNorRes found = null;
        if (themeResList != null) {
            for (ThemeBelriNorRes res : themeResList) {
                if (res != null && res.m_id == id) {
                    found = res;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Returns -1 for an out-of-range index or a null entry.
     */
    public static int getThemeIdAt(int index) {
        int id = -1;
        if (themeResList != null && index >= 0 && index < themeResList.size()) {
            ThemeBelriNorRes res = themeResList.get(index);
            if (res != null) {
                id = res.m_id;
            }
        }
        return id;
    }

    /**
     * 返回主题id在主题列表中的下标
     *
     * @param id 主题id
     * @return 主题的下标，找不到时返回0
     */
    public static int indexOfThemeId(int id) {
        // A miss returns 0, the same as a match at position 0, so callers cannot tell the two
        // apart from the result.
        int index = 0;
        for (int i = 0; i < themeResList.size(); i++) {
            if (themeResList.get(i) != null) {
                if (themeResList.get(i).m_id == id) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Removing the key cancels a load: loadTeachLines stops at its next check and loadAsync skips
     * onLoadFinish. Returns the removed callback, or null if none was pending.
     */
    public static LoadCallback removePendingLoad(@NonNull Object key) {
        return pendingLoads.remove(key);
    }

    /**
     * 根据课程id获取其在主题分组中的下标
     *
     * @param indexTheme 主题分组的下标
     * @param id         课程id
     * @return 课程的下标，找不到时返回0
     */
    public static int indexOfBelriNorId(int indexTheme, int id) {
        // A negative index also reaches the lookup, finds no "-1" key and falls through to 0.
        if (indexTheme < 0 || teachLinesByGroup != null && indexTheme < teachLinesByGroup.size()) {
            ArrayList<BelriNorRes> belriNorArr = teachLinesByGroup.get(Integer.toString(indexTheme));
            if (belriNorArr != null && belriNorArr.size() > 0) {
                for (int i = 0; i < belriNorArr.size(); i++) {
                    if (belriNorArr.get(i).m_id == id) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 加载课程
     */
    public static void loadAsync(Context context, @NonNull final AppUserMode mode, @NonNull final Object key, final LoadCallback loadCallback) {
        // Registered before scheduling so the task finds the callback. A removePendingLoad in
        // between makes the task skip both callbacks and the load itself.
        pendingLoads.put(key, loadCallback);
        ExecutorManager.getInstance().executeSingle(new Runnable() {
            @Override
            public void run() {

                // Read again on the worker thread, so a cancel before this point skips
                // onLoadStart.
                LoadCallback callback = pendingLoads.get(key);
                if (callback != null) {
                    callback.onLoadStart();
                }

                loadTeachLines(context, mode, key);

                // Removing here clears the key once the load ends. If the load was already
                // cancelled, remove returns null and onLoadFinish is not called; when it is
                // called, the flag is always true.
                callback = pendingLoads.remove(key);
                if (callback != null) {
                    callback.onLoadFinish(true);
                }
            }
        });
    }

    /**
     * 判断两个位置的课程是否属于同一个主题
     *
     * @param belriNorA 课程在teachLineList中的位置
     * @param belriNorB 课程在teachLineList中的位置
     * @return 是否属于同一个主题
     */
    public static boolean isSameTheme(int belriNorA, int belriNorB) {
        boolean isSameTheme = false;
        // Equal indexes count as the same theme without any range check.
        if (belriNorA == belriNorB) {
            isSameTheme = true;
        } else {
            // An index at or past the list's end, or a null entry, gives false.
            if (belriNorList != null && belriNorA < belriNorList.size() && belriNorList.get(belriNorA) != null
                    && belriNorB < belriNorList.size() && belriNorList.get(belriNorB) != null) {
                if (belriNorList.get(belriNorA).getThemeId() == belriNorList.get(belriNorB).getThemeId()) {
                    isSameTheme = true;
                }
            }
        }
        return isSameTheme;
    }

    private static void loadTeachLines(Context context, @NonNull AppUserMode mode, @NonNull Object key) {
        // Cancelled before starting, so the current cache is left untouched.
        if (!pendingLoads.containsKey(key)) return;

        // Cleared before the reload so no stale entries remain. A cancel after this point leaves
        // the cache empty or only partly rebuilt.
        themeResList.clear();
        belriNorList.clear();
        teachLinesByGroup.clear();
        hotBelriNorList.clear();
        hotTeachLinesByGroup.clear();
        themeResList = ThemeBelriNorManager.getInstance().loadTeachLines(context, mode);


        if (!pendingLoads.containsKey(key)) return;   // 通过判断pendingLoads中是否含有当前key值，判断当前请求是否需要继续


        if (themeResList.size() > 0) {

            int groupIndex = 0;
            int hotGroupIndex = 0;

            ArrayList<AbsThemeRes> blackList = new ArrayList<>();
            for (Iterator<ThemeBelriNorRes> it = themeResList.iterator(); it.hasNext(); ) {
                ThemeBelriNorRes res = it.next();

                ArrayList<BelriNorRes> belriNorArr = res.getResArr();
                ArrayList<BelriNorRes> hotTeachLines = new ArrayList<>();

                // Checked again for each theme, so a cancel mid-loop keeps only the groups built
                // so far.
                if (!pendingLoads.containsKey(key)) return;

                if (belriNorArr != null && belriNorArr.size() > 0) {
                    // 课程按主题分册
                    for (BelriNorRes belriNor : belriNorArr) {
                        // A hot course goes into both this theme's hot list and the flat hot list.
                        if (belriNor.isHot()) {
                            hotTeachLines.add(belriNor);
                            hotBelriNorList.add(belriNor);
                        }
                    }

                    belriNorList.addAll(belriNorArr);
                    // The map keeps the list object from getResArr directly, and the same entries
                    // are also appended to belriNorList in group order.
                    teachLinesByGroup.put(groupIndex + "", belriNorArr);
                    // Advances only for themes that had courses, which keeps the group keys
                    // contiguous from "0".
                    groupIndex++;

                    // A theme with no hot course gets no hot group, and hotGroupIndex does not
                    // advance.
                    if (hotTeachLines.size() > 0) {
                        hotTeachLinesByGroup.put(hotGroupIndex + "", hotTeachLines);
                        hotGroupIndex++;
                    } else {
                        blackList.add(res);
                    }

                } else {
                    blackList.add(res);
                }
            }
        }

    }

    /**
     * 根据主题分组位置获取课程数目
     *
     * @param indexTheme 课程主题位置
     * @return 课程数目
     */
    public static int getBelriNorCount(int indexTheme) {
        int belriNorCount = 0;
        // Group keys run from "0" to size minus one, so the size check bounds the index from
        // above. A negative index finds no key and yields 0.
        if (teachLinesByGroup != null && indexTheme < teachLinesByGroup.size()) {
            if (teachLinesByGroup.get(Integer.toString(indexTheme)) != null) {
                ArrayList<BelriNorRes> belriNorArr = teachLinesByGroup.get(Integer.toString(indexTheme));
                if (belriNorArr != null) {
                    belriNorCount = belriNorArr.size();
                }
            }
        }
        return belriNorCount;
    }

    /**
     * 获取课程所属主题在主题列表中的下标
     *
     * @param belriNor 课程res
     * @return 主题的下标
     */
    public static int indexOfThemeOf(BelriNorRes belriNor) {
        int index = 0;
        // Returns 0 for a null course or an empty theme list, and also, through indexOfThemeId,
        // when the theme id is not found.
        if (belriNor != null && themeResList != null && themeResList.size() != 0) {
            index = indexOfThemeId(belriNor.getThemeId());
        }
        return index;
    }

    /**
     * Returns -1 when the group is absent, the position is out of range or the entry is null.
     */
    public static int getBelriNorId(int indexTheme, int indexBelriNor) {
        int id = -1;
        if (teachLinesByGroup != null) {
            ArrayList<BelriNorRes> belriNorArr = teachLinesByGroup.get(Integer.toString(indexTheme));
            if (belriNorArr != null && indexBelriNor >= 0 && indexBelriNor < belriNorArr.size()) {
                BelriNorRes res = belriNorArr.get(indexBelriNor);
                if (res != null) {
                    id = res.m_id;
                }
            }
        }
        return id;
    }

    /**
     * Sum of the sizes of all groups before indexTheme, which is where that group starts in
     * belriNorList. Example: with sizes 3, 5, 2, index 2 gives 8. Index 0 or an out-of-range
     * index gives 0.
     */
    public static int getBelriNorOffset(int indexTheme) {
        int offset = 0;
        if (indexTheme > 0 && indexTheme < teachLinesByGroup.size()) {
            for (int i = 0; i < indexTheme; i++) {
                ArrayList<BelriNorRes> belriNorArr = teachLinesByGroup.get(Integer.toString(i));
                if (belriNorArr != null) {
                    offset += belriNorArr.size();
                }
            }
        }
        return offset;
    }


}
