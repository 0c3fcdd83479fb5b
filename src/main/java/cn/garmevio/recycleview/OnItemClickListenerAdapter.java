/*
 * Supplies empty bodies for the down, up and click callbacks shown here, so a subclass overrides
 * only the events it cares about.
 */
package cn.garmevio.recycleview;

public abstract class OnItemClickListenerAdapter<T extends BaseExAdapter.ItemInfo> implements BaseExAdapter.OnItemClickListener<T>
{
    @Override
    public void OnItemDown(T itemInfo, int index, int position)
    {

    }

    @Override
    public void OnItemUp(T itemInfo, int index, int position)
    {

    }

    @Override
    public void OnItemClick(AbsAdapter.ItemInfo itemInfo, int position)
    {

    }

    @Override
    public void OnItemDown(AbsAdapter.ItemInfo itemInfo, int position)
    {

    }

    @Override
    public void OnItemUp(AbsAdapter.ItemInfo itemInfo, int position)
    {

    }
}
