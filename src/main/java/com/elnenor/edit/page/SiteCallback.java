/*
 * Declares no methods; BaseEditSite implements it.
 */
package com.elnenor.edit.page;

public interface SiteCallback
{
}
