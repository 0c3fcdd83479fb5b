/*
 * Holds one video from MediaCenter: id, file path, media type, duration and a creation time.
 * AlbumManager fills it, and it is never written to PhotoDatabase; there is no setter for the
 * creation time, so that value stays null.
 */
package com.elnenor.album.photodb;

import androidx.annotation.NonNull;

/**
 * 视频对象
 */

public class VideoItem implements AlbumItem
{
	private long videoId;
	private String resUri; //res_path 存储地址
	private Long createDate; // 创建时间
	private String mimeType; //媒体类型

	/**
	 * 视频时长
	 */
	private long duration;

	public void setMimeType(@NonNull String mimeType)
	{
		this.mimeType = mimeType;
	}

	public long getDuration()
	{
		return duration;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public String getResUri()
	{
		return resUri;
	}

	public void setResUri(String resUri)
	{
		this.resUri = resUri;
	}

	public void setVideoId(long videoId)
	{
		this.videoId = videoId;
	}

	@Override
	public String toString()
	{
		return "Video{" +
				"id=" + videoId +
				", resUri='" + resUri + '\'' +
				", createDate=" + createDate +
				", mimeType='" + mimeType + '\'' +
				", duration=" + duration +
				'}';
	}

}
