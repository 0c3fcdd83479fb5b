/*
 * Declares an empty class with no fields or methods.
 */
package com.elnenor.admasterlibs.data;

public class PlaceholderData {
}
