/*
 * Empty serializable marker type shared by the blusher, eyebrow, lip and shadow makeup sub-data
 * interfaces.
 */
package com.elnenor.gl.filter.data.makeup;

import java.io.Serializable;

public interface IBeautyMakeUpsSubData extends Serializable {
}
