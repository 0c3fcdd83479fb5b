/*
 * Marker interface with no members; types take it by implementing it.
 */
package com.elnenor.framework;

public interface SiteMarker {
}
