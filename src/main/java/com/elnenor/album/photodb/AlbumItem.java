package com.elnenor.album.photodb;

/**
 * 相册媒体资源
 */

public interface AlbumItem
{

}
