/*
 * Mutable holder for one item's label, count, index and arbitrary tag.
 */
package app.camera;

public class ItemInfo implements Cloneable {
    //这个对象可以放过相关数据
    public Object tag = null;

    public int index = 0;

    public String label;

    public int count;

}
