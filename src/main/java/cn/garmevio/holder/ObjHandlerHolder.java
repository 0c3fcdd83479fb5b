/*
 * Handler that also holds one object; unlike ObjHolder, its accessors take no lock.
 */
package cn.garmevio.holder;

import android.os.Handler;

public class ObjHandlerHolder<T> extends Handler implements IHolder<T>
{
	protected T mObj;

	/**
	 * Handler's no-argument constructor binds to the current thread's Looper.
	 */
	public ObjHandlerHolder()
	{

	}

	public ObjHandlerHolder(T obj)
	{
		SetObj(obj);
	}

	@Override
	public void Clear()
	{
		mObj = null;
	}

	@Override
	public T GetObj()
	{
		return mObj;
	}

	@Override
	public void SetObj(T obj)
	{
		mObj = obj;
	}
}
