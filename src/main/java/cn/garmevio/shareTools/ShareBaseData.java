/*
 * Holds the common public payload fields that every platform subclass inherits; nothing is
 * validated, so any field may stay null.
 */
package cn.garmevio.shareTools;

import android.graphics.Bitmap;

public abstract class ShareBaseData
{
	public String content;
	public String token;
	public String picPath;
	public String videoPath;
	public String url;
	public Bitmap thumb;
	public String urlTitle;
	public String urlDescription;
}
