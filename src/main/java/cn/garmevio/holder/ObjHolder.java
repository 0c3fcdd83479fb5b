/*
 * Holds one object, and every accessor locks the holder, so MsgHolder's synchronized methods share
 * that same lock.
 */
package cn.garmevio.holder;

public class ObjHolder<T> implements IHolder<T>
{
    protected T mObj;

    public ObjHolder()
    {

    }

    public ObjHolder(T obj)
    {
        SetObj(obj);
    }

    @Override
    public synchronized void Clear()
    {
        mObj = null;
    }

    @Override
    public synchronized T GetObj()
    {
        return mObj;
    }

    @Override
    public synchronized void SetObj(T obj)
    {
        mObj = obj;
    }
}
