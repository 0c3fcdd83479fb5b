/*
 * Declares no constructor, so Java supplies a no-argument one that calls ShareBaseData's
 * no-argument constructor.
 */
package cn.garmevio.shareTools;

public class TwitterShareData extends ShareBaseData
{
}
