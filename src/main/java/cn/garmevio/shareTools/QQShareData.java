/*
 * Adds only an openId to the inherited ShareBaseData payload fields.
 */
package cn.garmevio.shareTools;

public class QQShareData extends ShareBaseData
{
	public String openId;
}
