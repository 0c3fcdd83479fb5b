/*
 * A marker subclass that adds no fields and carries only the inherited ShareBaseData payload.
 */
package cn.garmevio.shareTools;

public class DouBanShareData extends ShareBaseData
{
}
