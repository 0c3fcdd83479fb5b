/*
 * Selection, deselection, click and long-click hooks for a list item.
 */
package cn.garmevio.recycleview;

interface IItem
{
    /**
     * 被选中时触发
     */
    void onSelected();

    /**
     * 不被选中时触发
     */
    void onUnSelected();

    boolean onLongClick();


    void onClick();
}
