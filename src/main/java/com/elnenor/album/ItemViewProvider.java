/*
 * Supplies an item count and the view to show at each position.
 */
package com.elnenor.album;

import android.view.View;

public interface ItemViewProvider
{
	int getCount();
	View getView(int position);
}
