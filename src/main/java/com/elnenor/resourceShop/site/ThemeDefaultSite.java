package com.elnenor.resourceShop.site;

/**
 * 主题
 */

public class ThemeDefaultSite extends ThemeSite
{
}
