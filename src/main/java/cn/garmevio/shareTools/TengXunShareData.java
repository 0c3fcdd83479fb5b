/*
 * Empty ShareBaseData subclass whose instances behave exactly as the inherited members define.
 */
package cn.garmevio.shareTools;

public class TengXunShareData extends ShareBaseData
{
}
