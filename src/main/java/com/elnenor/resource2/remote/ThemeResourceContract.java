/*
 * Empty interface with no members.
 */
package com.elnenor.resource2.remote;

public interface ThemeResourceContract {
}
