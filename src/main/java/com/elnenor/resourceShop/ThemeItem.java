/*
 * Holds one theme entry's lock flag, unlock type and download state, and computes them from an
 * AbsThemeRes. resolveState stores the resource and its type, sets the unlock type and lock flag
 * from the resource's unlock string and ThemeUnlockStorage, then, for filter themes, looks the
 * filter ids up in FilterResCache to decide the state. ThemeItemView reads the result through
 * getState and isLocked. The state and lock getters and setState are synchronized, while
 * resolveState writes the volatile fields directly.
 */
package com.elnenor.resourceShop;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.elnenor.config.ThemeUnlockStorage;
import com.elnenor.resource.ResType;
import com.elnenor.resource2.AbsThemeRes;
import com.elnenor.resource2.FilterRes;
import com.elnenor.resource2.Type;
import com.elnenor.resource2.cache.FilterResCache;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.ResourceStateUtils;

import java.util.ArrayList;

public class ThemeItem {
   public volatile AbsThemeRes themeRes;
   public ResType resType;
   private volatile boolean locked = false;
   private volatile String unlockType = "free";
   private volatile Type.State state = Type.State.Need_download;
   public int position = 0;

   /**
    * Never returns null: a null or empty unlock type comes back as an empty string.
    */
   public String getUnlockType() {
      return TextUtils.isEmpty(this.unlockType) ? "" : this.unlockType;
   }

   public synchronized Type.State getState() {
      return this.state;
   }

   public synchronized boolean isLocked() {
      return this.locked;
   }

   public synchronized void setState(Type.State state) {
      this.state = state;
   }

   public Type.State resolveState(@NonNull Context context, @NonNull AppUserMode userMode) {
      return resolveState(context, themeRes, resType, userMode);
   }

   /**
    * Overwrites themeRes and resType with the arguments first, so the two-argument overload simply
    * re-resolves the stored resource; a null resource always yields Need_download.
    */
   public Type.State resolveState(@NonNull Context context, AbsThemeRes absThemeRes, ResType itemResType, @NonNull AppUserMode userMode) {
      themeRes = absThemeRes;
      resType = itemResType;
      if (themeRes != null) {
         String unlock = absThemeRes.getUnlock();
         if (!TextUtils.isEmpty(unlock)) {
            // Only share_weixin and 5star can lock an item, and only while ThemeUnlockStorage
            // reports that theme id as not unlocked; any other non-empty value is treated as free.
            if (unlock.equals("share_weixin")) {
               unlockType = "share_weixin";
               locked = !ThemeUnlockStorage.isThemeUnlocked(context, themeRes.getId());
            } else if (unlock.equals("5star")) {
               unlockType = "5star";
               locked = !ThemeUnlockStorage.isThemeUnlocked(context, themeRes.getId());
            } else {
               unlockType = "free";
               locked = false;
            }
         } else {
            unlockType = "free";
            locked = false;
         }

         // Themes whose type is not filter keep their previous state, which is Need_download for a
         // new item.
         if (!TextUtils.isEmpty(absThemeRes.getThemeType()) && "filter".equals(absThemeRes.getThemeType())) {
            if (absThemeRes.getFilterIds() != null && absThemeRes.getFilterIds().length > 0) {
               ArrayList<FilterRes> filterList = FilterResCache.getInstance().getFilters(context, userMode, absThemeRes.getFilterIds());
               // A count mismatch means some ids were not returned by the cache, for example 3 ids
               // but 2 filters, so the theme still needs downloading.
               if (filterList.size() != absThemeRes.getFilterIds().length) {
                  state = Type.State.Need_download;
               } else {
                  state = ResourceStateUtils.resolveState(filterList, null);
                  // Only a Normal, non-empty filter list is attached to the theme; a locked theme
                  // is then reported as Need_download even though its filters are present.
                  if (state == Type.State.Normal && filterList.size() > 0) {
                     themeRes.setResArr(filterList);
                     if (locked) {
                        state = Type.State.Need_download;
                     }
                  }
               }
            } else {
               state = Type.State.Need_download;
            }
         }
      } else {
         state = Type.State.Need_download;
      }

      return state;
   }
}
