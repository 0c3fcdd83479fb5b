/*
 * Static helpers for resource lists: reading text assets, parsing numbers and colours without
 * throwing, and finding or editing BaseRes items by m_id or ids in plain id lists. Item lookups go
 * through indexOfRes, a linear scan for the first item whose m_id matches. The get, put, replace,
 * remove and pair helpers build on its -1 result for a miss. Several id-list helpers change the
 * caller's lists in place. Parse failures are logged and replaced by a default value.
 */
package com.elnenor.resource;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import cn.garmevio.resource.BaseRes;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ResListUtils {
    @Nullable
    public static String readAssetText(@NonNull Context context, String assetPath) {
        if (TextUtils.isEmpty(assetPath)) {
            return null;
        }
        String assetFilename = stripAssetPrefix(assetPath);
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        StringBuilder sb = null;
        try {
            is = context.getAssets().open(assetFilename);
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Dropping the partial buffer makes any read failure return null instead of truncated
            // text.
            sb = null;
        } finally {
            // Each stream is closed in its own try, so one failing close does not skip the others.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (sb != null) {
            return sb.toString();
        }
        return null;
    }


    /**
     * Returns def for null or empty text and for anything Float.parseFloat rejects, e.g.
     * parseFloatOr("abc", 1f) gives 1f. The Safe variants use 0 as the default.
     */
    public static float parseFloatOr(String val, float def) {
        if (TextUtils.isEmpty(val)) {
            return def;
        }
        try {
            return Float.parseFloat(val);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return def;
    }

    public static float parseFloatSafe(String visible) {
        return parseFloatOr(visible, 0);
    }

    public static long parseLongOr(String val, long def) {
        if (TextUtils.isEmpty(val)) {
            return def;
        }
        try {
            return Long.parseLong(val);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return def;
    }

    public static long parseLongSafe(String val) {
        return parseLongOr(val, 0);
    }

    /**
     * Integer.parseInt takes no decimal point, so "1.5" yields def rather than 1.
     */
    public static int parseIntOr(String val, int def) {
        if (TextUtils.isEmpty(val)) {
            return def;
        }
        try {
            return Integer.parseInt(val);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return def;
    }

    public static int parseIntSafe(String text) {
        return parseIntOr(text, 0);
    }

    /**
     * Parses the text in the given radix and forces the top byte to 0xff, so the colour is always
     * opaque. With radix 16, "ff0000" gives 0xffff0000, and "80ff0000" also gives 0xffff0000
     * because its 0x80 alpha is overwritten. Empty or unparseable text gives opaque black,
     * 0xff000000.
     */
    public static int parseColorRadix(String color, int radix) {
        if (TextUtils.isEmpty(color)) {
            return 0xff000000;
        }
        long value = 0;
        try {
            value = Long.parseLong(color, radix);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0xff000000;
        }
        // The long is cut to its low 32 bits before the OR, so digits beyond eight hex places are
        // dropped.
        return 0xff000000 | (int) value;
    }

    /**
     * 解析radix为16进制的颜色值
     */
    public static int parseColorSafe(String color) {
        return parseColorRadix(color, 16);
    }

    /**
     * Returns the position of the first item whose m_id equals resId, or -1 for a miss or a null
     * list. When ids repeat, later items with the same id are never found.
     */
    public static <T extends BaseRes> int indexOfRes(ArrayList<T> itemList, int resId) {
        if (itemList != null) {
            int size = itemList.size();
            for (int i = 0; i < size; i++) {
                BaseRes item = itemList.get(i);
                if (item.m_id == resId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Same first-match scan as indexOfRes, over plain ids. Elements are unboxed, so ids are
     * compared by value.
     */
    public static int indexOfId(ArrayList<Integer> idList, int resId) {
        if (idList != null) {
            int size = idList.size();
            for (int i = 0; i < size; i++) {
                int id = idList.get(i);
                if (id == resId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Copies the boxed ids into a new primitive array of the same length. A null list gives null
     * rather than an empty array.
     */
    @Nullable
    public static int[] toIntArray(ArrayList<Integer> arrayList) {
        if (arrayList != null) {
            int[] arr = new int[arrayList.size()];
            for (int i = 0; i < arrayList.size(); i++) {
                arr[i] = arrayList.get(i);
            }
            return arr;
        }
        return null;
    }

    /**
     * Always returns a new list. Null items are skipped, so it can be shorter than itemList.
     */
    @NonNull
    public static <T extends BaseRes> ArrayList<Integer> collectIds(ArrayList<T> itemList) {
        ArrayList<Integer> ids = new ArrayList<>();
        if (itemList != null) {
            for (T item : itemList) {
                if (item != null) {
                    ids.add(item.m_id);
                }
            }
        }
        return ids;
    }

    /**
     * Insert-or-replace by m_id. An existing item with the same id is replaced and keeps its
     * position; otherwise the new item goes to the front, index 0, not the end.
     */
    @Nullable
    public static <T extends BaseRes> void putRes(ArrayList<T> itemList, T item) {
        if (item != null && itemList != null) {
            int index = indexOfRes(itemList, item.m_id);
            if (index >= 0) {
                itemList.set(index, item);
            } else {
                itemList.add(0, item);
            }
        }
    }

    /**
     * Replaces only. Returns false and leaves the list untouched when no item has the same id or
     * either argument is null.
     */
    @Nullable
    public static <T extends BaseRes> boolean replaceRes(ArrayList<T> itemList, T item) {
        if (item != null && itemList != null) {
            int index = indexOfRes(itemList, item.m_id);
            if (index >= 0) {
                itemList.set(index, item);
                return true;
            }
        }
        return false;
    }

    /**
     * Null when the list is null or holds no item with that id.
     */
    public static <T extends BaseRes> T getResById(ArrayList<T> itemList, int resId) {
        int index = indexOfRes(itemList, resId);
        if (index >= 0) {
            return itemList.get(index);
        }
        return null;
    }

    /**
     * Out-of-range indexes, negative ones included, return null instead of throwing.
     */
    public static <T extends BaseRes> T removeResAt(ArrayList<T> itemList, int index) {
        if (itemList != null && 0 <= index && index < itemList.size()) {
            return itemList.remove(index);
        }
        return null;
    }

    /**
     * Removes only the first matching item and returns it, or null if none matches.
     */
    public static <T extends BaseRes> T removeResById(ArrayList<T> itemList, int resId) {
        int index = indexOfRes(itemList, resId);
        if (index >= 0) {
            return itemList.remove(index);
        }
        return null;
    }

    /**
     * Builds the result in idList order from a pool of itemList followed by mineList. Each match
     * is removed from the pool, so itemList wins when both lists hold an id, and a repeated id
     * takes the next item with that id. E.g. itemList ids [1,2], mineList [2], idList [2,2,3]
     * gives the itemList 2, then the mineList 2; 3 is skipped. Only the temp copy shrinks; the
     * input lists are not modified.
     */
    public static <T extends BaseRes> ArrayList<T> selectResByIds(ArrayList<T> itemList, ArrayList<T> mineList, ArrayList<Integer> idList) {
        ArrayList<T> list = new ArrayList<>();
        ArrayList<T> temp = new ArrayList<>();
        if (itemList != null) {
            temp.addAll(itemList);
        }
        if (mineList != null) {
            temp.addAll(mineList);
        }
        if (idList != null) {
            int size = idList.size();
            for (int i = 0; i < size; i++) {
                T item = removeResById(temp, idList.get(i));
                if (item != null) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * A null element leaves 0 at its position, so the array always has the list's length.
     */
    @Nullable
    public static <T extends BaseRes> int[] toIdArray(ArrayList<T> arrayList) {
        if (arrayList != null) {
            int[] arr = new int[arrayList.size()];
            for (int i = 0; i < arrayList.size(); i++) {
                BaseRes item = arrayList.get(i);
                if (item != null) {
                    arr[i] = item.m_id;
                }
            }
            return arr;
        }
        return null;
    }

    /**
     * Bundles the lookup position with the item. A miss gives (-1, null), never a null Pair.
     */
    @NonNull
    public static <T extends BaseRes> Pair<Integer, T> getResPair(ArrayList<T> itemList, int resId) {
        int index = indexOfRes(itemList, resId);
        T item = null;
        if (index >= 0) {
            item = itemList.get(index);
        }
        return new Pair<>(index, item);
    }


    /**
     * Appends File.separator when it is missing, e.g. "res/img" becomes "res/img/". Null or empty
     * gives "", so callers can concatenate without a check.
     */
    @NonNull
    public static String toDirPath(String relateDir) {
        if (!TextUtils.isEmpty(relateDir)) {
            if (!relateDir.endsWith(File.separator)) {
                relateDir += File.separator;
            }
            return relateDir;
        }
        return "";
    }

    /**
     * 确保是以"/"结尾的assets路径
     */
    @NonNull
    public static String toAssetDirPath(String relateDir) {
        if (isAssetPath(relateDir)) {
            if (!relateDir.endsWith(File.separator)) {
                relateDir += File.separator;
            }
            return relateDir;
        } else if (!TextUtils.isEmpty(relateDir)) {
            return relateDir;
        }
        return "";
    }


    public static boolean isAssetPath(String dir) {
        return !TextUtils.isEmpty(dir) && dir.startsWith("file:///android_asset/");
    }

    /**
     * 去掉 "file:///android_asset/"
     */
    public static String stripAssetPrefix(String name) {
        return isAssetPath(name) ? name.substring(22) : name;
    }


    /**
     * Looks ids up without removing anything, so a repeated id adds the same item twice. Ids with
     * no match are skipped, and the order follows idList.
     */
    public static <T extends BaseRes> ArrayList<T> getResByIds(ArrayList<T> itemList, int... idList) {
        ArrayList<T> list = new ArrayList<>();
        if (itemList != null && idList != null) {
            for (int i = 0; i < idList.length; i++) {
                int resId = idList[i];
                T item = getResById(itemList, resId);
                if (item != null) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Unlike selectResByIds, this removes the matched items from fromList itself and moves them
     * into the result in idList order.
     */
    public static <T extends BaseRes> ArrayList<T> resolveRes(ArrayList<T> fromList, ArrayList<Integer> idList) {
        ArrayList<T> result = new ArrayList<>();
        if (fromList != null && idList != null) {
            for (int id : idList) {
                T remove = removeResById(fromList, id);
                if (remove != null) {
                    result.add(remove);
                }
            }
        }
        return result;
    }

    /**
     * For every id in src, removes one occurrence from ids. Only ids changes: with ids [4,4,5] and
     * src [4], ids ends as [4,5].
     */
    public static void removeIds(ArrayList<Integer> src, ArrayList<Integer> ids) {
        if (src != null && !src.isEmpty() && ids != null && !ids.isEmpty()) {
            for (Integer known : src) {
                int index = indexOfId(ids, known);
                if (index >= 0) {
                    ids.remove(index);
                }
            }
        }
    }

    /**
     * Removes every occurrence of removeId and reports whether any was found.
     */
    public static boolean removeAllIds(ArrayList<Integer> ids, int removeId) {
        boolean has = false;
        if (ids != null) {
            int size = ids.size();
            for (int i = 0; i < size; i++) {
                if (ids.get(i) == removeId) {
                    // After a removal the next element shifts into position i. Stepping i and size
                    // back examines it and keeps the loop within the shorter list.
                    ids.remove(i);
                    i--;
                    size--;
                    has = true;
                }
            }
        }
        return has;
    }

    /**
     * Keeps the first occurrence of each id in the original order. Returns true if anything was
     * dropped.
     */
    public static boolean removeDuplicateIds(ArrayList<Integer> src) {
        boolean changed = false;
        if (src != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // distinct() keeps the first of each set of equal values, one null included. The
                // list is then refilled in place, so the caller's reference sees the result.
                List<Integer> collect = src.stream().distinct().collect(Collectors.toList());
                changed = collect.size() != src.size();
                if (src != collect) {
                    src.clear();
                    src.addAll(collect);
                }
            } else {
                // Before API N, null entries are skipped on both sides, so several nulls all
                // remain, while the stream path keeps one.
                int size = src.size();
                for (int i = 0; i < size; i++) {
                    Integer idA = src.get(i);
                    if (idA == null) {
                        continue;
                    }
                    int srcVal = idA;
                    int depth = i + 1;
                    for (int j = depth; j < size; j++) {
                        Integer idB = src.get(j);
                        if (idB == null) {
                            continue;
                        }
                        int candidate = idB;
                        if (srcVal == candidate) {
                            // Stepping j and size back after a removal rechecks the element that
                            // moved into position j.
                            src.remove(j);
                            size--;
                            j--;
                            changed = true;
                        }
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Removes duplicates from fillSrc, then makes sure it holds every id from mineSrc and
     * lastMine. Missing mineSrc ids go to the front in mineSrc order, and missing lastMine ids go
     * to the end in reverse lastMine order. E.g. mineSrc [1,2], lastMine [5,6], fillSrc [3] gives
     * [1,2,3,6,5]. Returns true if anything was removed or added.
     */
    public static <T extends BaseRes> boolean mergeIds(ArrayList<T> mineSrc, ArrayList<T> lastMine, ArrayList<Integer> fillSrc) {
        boolean merge = removeDuplicateIds(fillSrc);
        if (mineSrc != null && fillSrc != null) {
            // Walking backwards while inserting at index 0 leaves the inserted ids in mineSrc
            // order.
            for (int i = mineSrc.size() - 1; i >= 0; i--) {
                int id = mineSrc.get(i).m_id;
                int index = indexOfId(fillSrc, id);
                if (index < 0) {
                    fillSrc.add(0, id);
                    merge = true;
                }
            }
        }
        if (lastMine != null && fillSrc != null) {
            for (int i = lastMine.size() - 1; i >= 0; i--) {
                int id = lastMine.get(i).m_id;
                int index = indexOfId(fillSrc, id);
                if (index < 0) {
                    fillSrc.add(id);
                    merge = true;
                }
            }
        }
        return merge;
    }

    /**
     * Gives a value from 0 to 9,999,999. Uniqueness is not checked, so two calls can return the
     * same id.
     */
    public static int randomId() {
        return (int) (Math.random() * 10000000.0);
    }

    /**
     * Splits on commas and parses each part in the given radix. A part that fails, like the empty
     * one in "1,,3", stays 0, so the array has one slot per part. Null or empty text gives null.
     */
    public static int[] parseIntArray(String str, int radix) {
        int[] ids = null;
        if (str != null && str.length() > 0) {
            String[] split = str.split(",");
            ids = new int[split.length];
            for (int i = 0; i < split.length; i++) {
                String item = split[i];
                try {
                    long id = Long.parseLong(item, radix);
                    // Parsing as long and casting keeps only the low 32 bits, so values outside
                    // the int range wrap instead of failing.
                    ids[i] = (int) id;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return ids;
    }

    /**
     * A null context gives "" instead of throwing.
     */
    public static String getStringFormat(Context context, @StringRes int resId, Object... args) {
        if (context != null) {
            return context.getString(resId, args);
        }
        return "";
    }

    /**
     * Returns a new array, so later edits to either array leave the other unchanged. Null gives
     * null.
     */
    @Nullable
    public static int[] copyIntArray(int[] src) {
        if (src != null) {
            int[] dest = new int[src.length];
            System.arraycopy(src, 0, dest, 0, src.length);
            return dest;
        }
        return null;
    }
}
