/*
 * Distinct integer event ids, one for each share or login action declared below.
 */
package cn.garmevio.shareTools;

public class ShareEventID
{
	/*******************新浪***********************/
	public static final int SHARE_SINA = 10241;

	/*******************微信***********************/
	public static final int SHARE_WX = 10242;
	public static final int WX_LOGIN = 10243;
}
