package com.elnenor.videosupportlibs.b;

/**
 * Implementations report an id and a kind as plain ints.
 */
public interface Identifiable {
    /**
     * Return "ID" of this object
     */
    int getId();

    /**
     * Return kind of this object
     */
    int getKind();
}
