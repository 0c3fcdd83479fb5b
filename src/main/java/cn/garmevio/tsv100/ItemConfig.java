package cn.garmevio.tsv100;

/**
 * Settings an item of a FastItemList100 carries (ItemInfo.m_config); the list itself reads none.
 */
public class ItemConfig
{
}
