/*
 * Theme site variant that adds nothing, inheriting all page creation and navigation.
 */
package com.elnenor.resourceShop.site;

public class ThemeSiteAlt extends ThemeSite
{
	
}
