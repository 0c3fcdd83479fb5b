/*
 * Declares an empty interface with no members, usable only as a type tag.
 */
package image.zoom;

public interface ZoomMarker {
}
