/*
 * Empty marker interface implemented by both skin ad resource classes.
 */
package com.elnenor.admasterlibs.data;

public interface SkinAdRes {
}
