/*
 * Empty interface with no members; CameraSite implements it.
 */
package app.nav.site;

public interface SiteActions {
}
