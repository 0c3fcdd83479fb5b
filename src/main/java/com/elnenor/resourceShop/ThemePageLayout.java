/*
 * A static copy of ShareData.m_screenHeight, taken when this class is first loaded; later changes
 * to that value do not reach it.
 */
package com.elnenor.resourceShop;

import cn.garmevio.tianutils.ShareData;

/**
 * Size of the theme page: it fills the screen.
 */
public class ThemePageLayout {
   public static int pageHeight = ShareData.m_screenHeight;
}
