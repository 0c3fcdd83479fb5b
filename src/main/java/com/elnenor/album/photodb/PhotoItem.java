/*
 * Holds one photo: id, file path, creation time and media type, which PhotoDatabase reads and
 * writes as a table row and AlbumManager builds from MediaCenter media. It also has a selected
 * flag that lives only in memory and is never stored.
 */
package com.elnenor.album.photodb;

import androidx.annotation.NonNull;

/**
 * 相册图片对象
 */

public class PhotoItem implements AlbumItem
{
	private long photoId; //id 主键
	private String resUri; //res_path 存储地址
	/**
	 * Boxed so it can stay null, as it does for items built from MediaCenter media.
	 */
	private Long createDate; // 创建时间
	private String mimeType; //媒体类型

	/**
	 * 是否被选中
	 */
	private boolean selected;

	//================ get ====================

	public Long getCreateDate()
	{
		return createDate;
	}

	public long getPhotoId()
	{
		return photoId;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public String getResUri()
	{
		return resUri;
	}

	public boolean isSelected()
	{
		return selected;
	}

	//================ set ====================

	public void setCreateDate(Long createDate)
	{
		this.createDate = createDate;
	}

	public void setResUri(String resUri)
	{
		this.resUri = resUri;
	}

	public void setPhotoId(long photoId)
	{
		this.photoId = photoId;
	}

	/**
	 * Marked non-null because the mime_type column is declared not null.
	 */
	public void setMimeType(@NonNull String mimeType)
	{
		this.mimeType = mimeType;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	@Override
	public String toString()
	{
		return "Photo{" +
				"id=" + photoId +
				", resUri='" + resUri + '\'' +
				", createDate=" + createDate +
				", mimeType='" + mimeType + '\'' +
				'}';
	}

}
