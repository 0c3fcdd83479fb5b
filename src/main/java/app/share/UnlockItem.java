/*
 * Holds one element of the unlock array built by ShareConfig.parse; its three strings are set
 * through setters, shown only by toString, and stay null when absent.
 */
package app.share;

public class UnlockItem
{
	private String themeId;
	private String shareType;
	private String required;

	public void setRequired(String required)
	{
		this.required = required;
	}

	public void setShareType(String shareType)
	{
		this.shareType = shareType;
	}

	public void setThemeId(String themeId)
	{
		this.themeId = themeId;
	}

	@Override public String toString()
	{
		return "UnLock{" + "theme_id='" + themeId + '\'' + ", share_type='" + shareType + '\'' + ", required='" + required + '\'' + '}';
	}
}
