/*
 * Pairs a ResType with a list of items; the list starts null and is never created here, so addItem
 * returns false until a caller assigns it.
 */
package com.elnenor.resourceShop;

import com.elnenor.resource.ResType;

import java.util.ArrayList;

public class ResItemList<T> {
   public ResType resType;
   public ArrayList<T> items;

   public ResItemList(ResType resType) {
      this.resType = resType;
   }

   public boolean addItem(T item) {
      if(isItemsNull()) {
         return false;
      } else {
         return items.add(item);
      }
   }

   public boolean isItemsNull() {
      return items == null;
   }

   /**
    * Treats a null list the same as an empty one.
    */
   public boolean isEmpty() {
      return items == null || items.isEmpty();
   }
}
