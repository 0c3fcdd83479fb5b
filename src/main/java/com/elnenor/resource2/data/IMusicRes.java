/*
 * Data type that adds one accessor, a download resource string, on top of IData.
 */
package com.elnenor.resource2.data;

public interface IMusicRes extends IData {
    String getDownloadRes();
}
