package com.elnenor.edit.clip;

/**
 * 裁剪 Site 标记．
 */
public interface ClipSiteMarker {
}
