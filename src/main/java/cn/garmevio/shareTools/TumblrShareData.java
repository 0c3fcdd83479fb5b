/*
 * Adds no members and only gives a distinct runtime type that extends ShareBaseData.
 */
package cn.garmevio.shareTools;

public class TumblrShareData extends ShareBaseData
{
}
