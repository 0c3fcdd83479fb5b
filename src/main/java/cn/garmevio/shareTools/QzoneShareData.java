/*
 * Adds only an openId to the inherited ShareBaseData payload fields.
 */
package cn.garmevio.shareTools;

public class QzoneShareData extends ShareBaseData
{
	public String openId;
}
