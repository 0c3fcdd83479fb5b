/*
 * Data type exposing a theme id, a getThemeTjId value and an unlock type string.
 */
package com.elnenor.resource2.data;

public interface IThemeFilterRes extends IData {
    int getThemeId();
    int getThemeTjId();
    String getUnlockType();
}
