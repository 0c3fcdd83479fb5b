/*
 * Declares an empty ShareBaseData subtype, so all its state and behaviour come from the
 * superclass.
 */
package cn.garmevio.shareTools;

public class SinaShareData extends ShareBaseData
{
}
