/*
 * Two drag lifecycle hooks, start and end, with no arguments.
 */
package cn.garmevio.recycleview;

interface IDrag
{
    void onDragStart();

    void onDragEnd();
}
