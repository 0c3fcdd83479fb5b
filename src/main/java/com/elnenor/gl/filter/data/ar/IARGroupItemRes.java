/*
 * Read-only view of one grouped AR item: its image list and its index.
 */
package com.elnenor.gl.filter.data.ar;

import java.util.ArrayList;

public interface IARGroupItemRes {
    ArrayList<String> getImgs();
    int getItemIndex();
}
