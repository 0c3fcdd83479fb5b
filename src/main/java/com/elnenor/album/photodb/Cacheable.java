package com.elnenor.album.photodb;

/**
 * 数据缓冲接口类
 */

public interface Cacheable
{

}
