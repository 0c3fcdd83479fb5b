package cn.garmevio.holder;

/** Holds one object that can be cleared. */
public interface IHolder<T>
{
	void Clear();

	T GetObj();

	void SetObj(T obj);
}
