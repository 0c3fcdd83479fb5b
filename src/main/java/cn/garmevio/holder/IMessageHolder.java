package cn.garmevio.holder;

import android.os.Handler;

/** Holds a callback and posts messages to it, on the handler's thread when one is set. */
public interface IMessageHolder<T, C> extends IHolder<C>
{
	void SetHandler(Handler handler);

	void PostMsg(T msg);

	interface Callback<T>
	{
		void OnHandlerRun(T msg);
	}
}
