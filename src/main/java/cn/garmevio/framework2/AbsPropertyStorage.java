/*
 * Keeps typed values in a write-back cache in front of a SharedPreferences store that the subclass
 * supplies through GetSp. Put methods and Remove only change entries in mMap and mark them as
 * pending; nothing reaches storage until Save, or until a Get asks for a key under a different
 * type than its pending entry. Get methods return the cached value when the entry has the
 * requested type and is in read or update state. Otherwise they read storage through the matching
 * Read helper, which caches the result in read state. Each public method is synchronized on the
 * instance, so they all share one lock over mMap.
 */
package cn.garmevio.framework2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public abstract class AbsPropertyStorage
{
	/**
	 * One entry per preference key. The entry's runtime class decides which Get can serve it from
	 * memory, and its state says whether storage still has to be changed.
	 */
	protected HashMap<String, BaseData> mMap = new HashMap<String, BaseData>();

	/**
	 * Wipes storage with a synchronous commit, then empties the cache, so pending puts and
	 * removals are dropped rather than saved. If GetSp returns null, only the cache is cleared.
	 */
	public synchronized void Clear(Context context)
	{
		SharedPreferences sp = GetSp(context);
		if(sp != null)
		{
			SharedPreferences.Editor editor = sp.edit();
			if(editor != null)
			{
				editor.clear();
				editor.commit();
			}
		}
		// Runs even when no preferences are available, so the in-memory view is always empty
		// afterwards.
		mMap.clear();
	}

	/**
	 * The other Get methods follow this same path with their own entry class and Read helper. A
	 * matching cached entry wins, a missing entry is loaded from storage, and a delete or
	 * invalidate entry yields defaultValue without touching storage.
	 */
	public synchronized boolean GetBoolean(Context context, String key, boolean defaultValue)
	{
		BaseData t_data = mMap.get(key);
		if(t_data != null)
		{
			switch(t_data.state)
			{
				// Both a freshly read value and a pending, unsaved put are served from memory, so
				// a Put followed by a Get sees the new value before Save.
				case update:
				case read:
					if(t_data instanceof BooleanData)
					{
						return ((BooleanData)t_data).data;
					}
					else
					{
						// The entry holds another type. A pending write of that other type is
						// flushed first so it is not lost when the entry is replaced by a fresh
						// read of the requested type.
						if(t_data.state == DataState.update)
						{
							SharedPreferences sp = GetSp(context);
							if(sp != null)
							{
								SharedPreferences.Editor editor = sp.edit();
								if(editor != null)
								{
									SaveOne(editor, key, t_data);
									// apply is used here instead of the commit used by Save, so
									// this flush does not wait on disk.
									editor.apply();
									// Dropping the entry lets ReadBoolean store a new BooleanData
									// under the key. If the editor is null, the stale entry stays
									// and ReadBoolean overwrites it anyway.
									mMap.remove(key);
								}
							}
						}
						// For a mismatched entry in read state nothing is flushed. The key is
						// simply reread as a boolean, and the cache entry switches to BooleanData.
						return ReadBoolean(context, key, defaultValue);
					}
			}
		}
		else
		{
			// On a first access the value is loaded and cached, so later Gets of the same type
			// stay in memory.
			return ReadBoolean(context, key, defaultValue);
		}
		// Reached only for delete and invalidate states. A removed key reads as the caller's
		// default until a Put replaces the entry.
		return defaultValue;
	}

	/**
	 * The cached array is returned by reference. Changing its elements changes the cached value,
	 * though not storage until the entry is next written.
	 */
	public synchronized boolean[] GetBooleanArr(Context context, String key, boolean[] defaultValue)
	{
		BaseData t_data = mMap.get(key);
		if(t_data != null)
		{
			switch(t_data.state)
			{
				case update:
				case read:
					if(t_data instanceof BooleanArrData)
					{
						return ((BooleanArrData)t_data).data;
					}
					else
					{
						if(t_data.state == DataState.update)
						{
							SharedPreferences sp = GetSp(context);
							if(sp != null)
							{
								SharedPreferences.Editor editor = sp.edit();
								if(editor != null)
								{
									SaveOne(editor, key, t_data);
									editor.apply();
									mMap.remove(key);
								}
							}
						}
						return ReadBooleanArr(context, key, defaultValue);
					}
			}
		}
		else
		{
			return ReadBooleanArr(context, key, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * Same path as GetBoolean, with FloatData and ReadFloat.
	 */
	public synchronized float GetFloat(Context context, String key, float defaultValue)
	{
		BaseData t_data = mMap.get(key);
		if(t_data != null)
		{
			switch(t_data.state)
			{
				case update:
				case read:
					if(t_data instanceof FloatData)
					{
						return ((FloatData)t_data).data;
					}
					else
					{
						if(t_data.state == DataState.update)
						{
							SharedPreferences sp = GetSp(context);
							if(sp != null)
							{
								SharedPreferences.Editor editor = sp.edit();
								if(editor != null)
								{
									SaveOne(editor, key, t_data);
									editor.apply();
									mMap.remove(key);
								}
							}
						}
						return ReadFloat(context, key, defaultValue);
					}
			}
		}
		else
		{
			return ReadFloat(context, key, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * Same path as GetBooleanArr, with FloatArrData. The cached array is handed back as is.
	 */
	public synchronized float[] GetFloatArr(Context context, String key, float[] defaultValue)
	{
		BaseData t_data = mMap.get(key);
		if(t_data != null)
		{
			switch(t_data.state)
			{
				case update:
				case read:
					if(t_data instanceof FloatArrData)
					{
						return ((FloatArrData)t_data).data;
					}
					else
					{
						if(t_data.state == DataState.update)
						{
							SharedPreferences sp = GetSp(context);
							if(sp != null)
							{
								SharedPreferences.Editor editor = sp.edit();
								if(editor != null)
								{
									SaveOne(editor, key, t_data);
									editor.apply();
									mMap.remove(key);
								}
							}
						}
						return ReadFloatArr(context, key, defaultValue);
					}
			}
		}
		else
		{
			return ReadFloatArr(context, key, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * Same path as GetBoolean, with IntData and ReadInt.
	 */
	public synchronized int GetInt(Context context, String key, int defaultValue)
	{
		BaseData t_data = mMap.get(key);
		if(t_data != null)
		{
			switch(t_data.state)
			{
				case update:
				case read:
					if(t_data instanceof IntData)
					{
						return ((IntData)t_data).data;
					}
					else
					{
						if(t_data.state == DataState.update)
						{
							SharedPreferences sp = GetSp(context);
							if(sp != null)
							{
								SharedPreferences.Editor editor = sp.edit();
								if(editor != null)
								{
									SaveOne(editor, key, t_data);
									editor.apply();
									mMap.remove(key);
								}
							}
						}
						return ReadInt(context, key, defaultValue);
					}
			}
		}
		else
		{
			return ReadInt(context, key, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * Same path as GetBooleanArr, with IntArrData and ReadIntArr.
	 */
	public synchronized int[] GetIntArr(Context context, String key, int[] defaultValue)
	{
		BaseData t_data = mMap.get(key);
		if(t_data != null)
		{
			switch(t_data.state)
			{
				case update:
				case read:
					if(t_data instanceof IntArrData)
					{
						return ((IntArrData)t_data).data;
					}
					else
					{
						if(t_data.state == DataState.update)
						{
							SharedPreferences sp = GetSp(context);
							if(sp != null)
							{
								SharedPreferences.Editor editor = sp.edit();
								if(editor != null)
								{
									SaveOne(editor, key, t_data);
									editor.apply();
									mMap.remove(key);
								}
							}
						}
						return ReadIntArr(context, key, defaultValue);
					}
			}
		}
		else
		{
			return ReadIntArr(context, key, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * Same path as GetBoolean, with LongData and ReadLong.
	 */
	public synchronized long GetLong(Context context, String key, long defaultValue)
	{
		BaseData t_data = mMap.get(key);
		if(t_data != null)
		{
			switch(t_data.state)
			{
				case update:
				case read:
					if(t_data instanceof LongData)
					{
						return ((LongData)t_data).data;
					}
					else
					{
						if(t_data.state == DataState.update)
						{
							SharedPreferences sp = GetSp(context);
							if(sp != null)
							{
								SharedPreferences.Editor editor = sp.edit();
								if(editor != null)
								{
									SaveOne(editor, key, t_data);
									editor.apply();
									mMap.remove(key);
								}
							}
						}
						return ReadLong(context, key, defaultValue);
					}
			}
		}
		else
		{
			return ReadLong(context, key, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * Same path as GetBooleanArr, with LongArrData and ReadLongArr.
	 */
	public synchronized long[] GetLongArr(Context context, String key, long[] defaultValue)
	{
		BaseData t_data = mMap.get(key);
		if(t_data != null)
		{
			switch(t_data.state)
			{
				case update:
				case read:
					if(t_data instanceof LongArrData)
					{
						return ((LongArrData)t_data).data;
					}
					else
					{
						if(t_data.state == DataState.update)
						{
							SharedPreferences sp = GetSp(context);
							if(sp != null)
							{
								SharedPreferences.Editor editor = sp.edit();
								if(editor != null)
								{
									SaveOne(editor, key, t_data);
									editor.apply();
									mMap.remove(key);
								}
							}
						}
						return ReadLongArr(context, key, defaultValue);
					}
			}
		}
		else
		{
			return ReadLongArr(context, key, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * Same path as GetBoolean. A cached StringData whose data is null is returned as null, not
	 * replaced by defaultValue.
	 */
	public synchronized String GetString(Context context, String key, String defaultValue)
	{
		BaseData t_data = mMap.get(key);
		if(t_data != null)
		{
			switch(t_data.state)
			{
				case update:
				case read:
					if(t_data instanceof StringData)
					{
						return ((StringData)t_data).data;
					}
					else
					{
						if(t_data.state == DataState.update)
						{
							SharedPreferences sp = GetSp(context);
							if(sp != null)
							{
								SharedPreferences.Editor editor = sp.edit();
								if(editor != null)
								{
									SaveOne(editor, key, t_data);
									editor.apply();
									mMap.remove(key);
								}
							}
						}
						return ReadString(context, key, defaultValue);
					}
			}
		}
		else
		{
			return ReadString(context, key, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * Same path as GetBooleanArr, with StringArrData and ReadStringArr.
	 */
	public synchronized String[] GetStringArr(Context context, String key, String[] defaultValue)
	{
		BaseData t_data = mMap.get(key);
		if(t_data != null)
		{
			switch(t_data.state)
			{
				case update:
				case read:
					if(t_data instanceof StringArrData)
					{
						return ((StringArrData)t_data).data;
					}
					else
					{
						if(t_data.state == DataState.update)
						{
							SharedPreferences sp = GetSp(context);
							if(sp != null)
							{
								SharedPreferences.Editor editor = sp.edit();
								if(editor != null)
								{
									SaveOne(editor, key, t_data);
									editor.apply();
									mMap.remove(key);
								}
							}
						}
						return ReadStringArr(context, key, defaultValue);
					}
			}
		}
		else
		{
			return ReadStringArr(context, key, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * Only marks the entry. Storage changes on Save, or when a Get of another type flushes it. An
	 * entry of another class, including a NullData delete marker, is replaced, so its pending
	 * change is discarded.
	 */
	public synchronized void PutBoolean(Context context, String key, boolean data)
	{
		BaseData v = mMap.get(key);
		if(!(v instanceof BooleanData))
		{
			v = new BooleanData();
			mMap.put(key, v);
		}
		((BooleanData)v).data = data;
		// Setting update also overrides a pending delete on an entry that already had this class.
		v.state = DataState.update;
	}

	/**
	 * The caller's array reference is kept as given. Changes made to that array before Save are
	 * what get written.
	 */
	public synchronized void PutBooleanArr(Context context, String key, boolean[] data)
	{
		BaseData v = mMap.get(key);
		if(!(v instanceof BooleanArrData))
		{
			v = new BooleanArrData();
			mMap.put(key, v);
		}
		((BooleanArrData)v).data = data;
		v.state = DataState.update;
	}

	public synchronized void PutFloat(Context context, String key, float data)
	{
		BaseData v = mMap.get(key);
		if(!(v instanceof FloatData))
		{
			v = new FloatData();
			mMap.put(key, v);
		}
		((FloatData)v).data = data;
		v.state = DataState.update;
	}

	public synchronized void PutFloatArr(Context context, String key, float[] data)
	{
		BaseData v = mMap.get(key);
		if(!(v instanceof FloatArrData))
		{
			v = new FloatArrData();
			mMap.put(key, v);
		}
		((FloatArrData)v).data = data;
		v.state = DataState.update;
	}

	public synchronized void PutInt(Context context, String key, int data)
	{
		BaseData v = mMap.get(key);
		if(!(v instanceof IntData))
		{
			v = new IntData();
			mMap.put(key, v);
		}
		((IntData)v).data = data;
		v.state = DataState.update;
	}

	public synchronized void PutIntArr(Context context, String key, int[] data)
	{
		BaseData v = mMap.get(key);
		if(!(v instanceof IntArrData))
		{
			v = new IntArrData();
			mMap.put(key, v);
		}
		((IntArrData)v).data = data;
		v.state = DataState.update;
	}

	public synchronized void PutLong(Context context, String key, long data)
	{
		BaseData v = mMap.get(key);
		if(!(v instanceof LongData))
		{
			v = new LongData();
			mMap.put(key, v);
		}
		((LongData)v).data = data;
		v.state = DataState.update;
	}

	public synchronized void PutLongArr(Context context, String key, long[] data)
	{
		BaseData v = mMap.get(key);
		if(!(v instanceof LongArrData))
		{
			v = new LongArrData();
			mMap.put(key, v);
		}
		((LongArrData)v).data = data;
		v.state = DataState.update;
	}

	public synchronized void PutString(Context context, String key, String data)
	{
		BaseData v = mMap.get(key);
		if(!(v instanceof StringData))
		{
			v = new StringData();
			mMap.put(key, v);
		}
		((StringData)v).data = data;
		v.state = DataState.update;
	}

	public synchronized void PutStringArr(Context context, String key, String[] data)
	{
		BaseData v = mMap.get(key);
		if(!(v instanceof StringArrData))
		{
			v = new StringArrData();
			mMap.put(key, v);
		}
		((StringArrData)v).data = data;
		v.state = DataState.update;
	}

	/**
	 * Each Read helper builds a fresh entry from storage and puts it in read state, replacing
	 * whatever entry the key had. These helpers take no lock of their own and are called here only
	 * from synchronized Get methods.
	 */
	protected boolean ReadBoolean(Context context, String key, boolean defaultValue)
	{
		SharedPreferences sp = GetSp(context);
		if(sp != null)
		{
			BooleanData d = new BooleanData();
			d.Read(sp, key, defaultValue);
			d.state = DataState.read;
			mMap.put(key, d);
			return d.data;
		}
		// With no preferences the default is returned but not cached, so the next Get tries
		// storage again.
		return defaultValue;
	}

	protected boolean[] ReadBooleanArr(Context context, String key, boolean[] defaultValue)
	{
		SharedPreferences sp = GetSp(context);
		if(sp != null)
		{
			BooleanArrData d = new BooleanArrData();
			d.Read(sp, key, defaultValue);
			d.state = DataState.read;
			mMap.put(key, d);
			return d.data;
		}
		return defaultValue;
	}

	protected float ReadFloat(Context context, String key, float defaultValue)
	{
		SharedPreferences sp = GetSp(context);
		if(sp != null)
		{
			FloatData d = new FloatData();
			d.Read(sp, key, defaultValue);
			d.state = DataState.read;
			mMap.put(key, d);
			return d.data;
		}
		return defaultValue;
	}

	protected float[] ReadFloatArr(Context context, String key, float[] defaultValue)
	{
		SharedPreferences sp = GetSp(context);
		if(sp != null)
		{
			FloatArrData d = new FloatArrData();
			d.Read(sp, key, defaultValue);
			d.state = DataState.read;
			mMap.put(key, d);
			return d.data;
		}
		return defaultValue;
	}

	protected int ReadInt(Context context, String key, int defaultValue)
	{
		SharedPreferences sp = GetSp(context);
		if(sp != null)
		{
			IntData d = new IntData();
			d.Read(sp, key, defaultValue);
			d.state = DataState.read;
			mMap.put(key, d);
			return d.data;
		}
		return defaultValue;
	}

	protected int[] ReadIntArr(Context context, String key, int[] defaultValue)
	{
		SharedPreferences sp = GetSp(context);
		if(sp != null)
		{
			IntArrData d = new IntArrData();
			d.Read(sp, key, defaultValue);
			d.state = DataState.read;
			mMap.put(key, d);
			return d.data;
		}
		return defaultValue;
	}

	protected long ReadLong(Context context, String key, long defaultValue)
	{
		SharedPreferences sp = GetSp(context);
		if(sp != null)
		{
			LongData d = new LongData();
			d.Read(sp, key, defaultValue);
			d.state = DataState.read;
			mMap.put(key, d);
			return d.data;
		}
		return defaultValue;
	}

	protected long[] ReadLongArr(Context context, String key, long[] defaultValue)
	{
		SharedPreferences sp = GetSp(context);
		if(sp != null)
		{
			LongArrData d = new LongArrData();
			d.Read(sp, key, defaultValue);
			d.state = DataState.read;
			mMap.put(key, d);
			return d.data;
		}
		return defaultValue;
	}

	protected String ReadString(Context context, String key, String defaultValue)
	{
		SharedPreferences sp = GetSp(context);
		if(sp != null)
		{
			StringData d = new StringData();
			d.Read(sp, key, defaultValue);
			d.state = DataState.read;
			mMap.put(key, d);
			return d.data;
		}
		return defaultValue;
	}

	protected String[] ReadStringArr(Context context, String key, String[] defaultValue)
	{
		SharedPreferences sp = GetSp(context);
		if(sp != null)
		{
			StringArrData d = new StringArrData();
			d.Read(sp, key, defaultValue);
			d.state = DataState.read;
			mMap.put(key, d);
			return d.data;
		}
		return defaultValue;
	}

	/**
	 * Marks the key for removal on the next Save. A key never seen before gets a NullData
	 * placeholder so that the delete is still recorded.
	 */
	public synchronized void Remove(Context context, String key)
	{
		BaseData t_data = mMap.get(key);
		if(t_data == null)
		{
			t_data = new NullData();
			mMap.put(key, t_data);
		}
		// An existing typed entry keeps its class but no longer serves Gets, because delete is not
		// a case that Get methods return from.
		t_data.state = DataState.delete;
	}

	/**
	 * Writes every pending change in one editor and commits it synchronously. Entries stay in the
	 * cache afterwards, in read or invalidate state.
	 */
	public synchronized void Save(Context context)
	{
		SharedPreferences sp = GetSp(context);
		if(sp != null)
		{
			SharedPreferences.Editor editor = sp.edit();
			if(editor != null)
			{
				for(Map.Entry<String, BaseData> ent : mMap.entrySet())
				{
					// SaveOne skips entries already in read or invalidate state, so calling Save
					// twice writes nothing the second time.
					SaveOne(editor, ent.getKey(), ent.getValue());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Applies one entry to the editor according to its state. The state then advances so the same
	 * change is not written again: update becomes read, and delete becomes invalidate.
	 */
	protected void SaveOne(SharedPreferences.Editor editor, String key, BaseData v)
	{
		switch(v.state)
		{
			case update:
				v.Write(editor, key);
				v.state = DataState.read;
				break;
			case delete:
				v.Remove(editor, key);
				v.state = DataState.invalidate;
				break;
		}
	}

	protected abstract SharedPreferences GetSp(Context context);

	/**
	 * read means the cache matches storage, update a pending write, delete a pending removal, and
	 * invalidate a removal already handed to an editor.
	 */
	protected enum DataState
	{
		read,
		update,
		delete,
		invalidate
	}

	/**
	 * Base for cached values. Each subclass supplies its own Write, and removal just drops the key
	 * from the editor.
	 */
	protected static abstract class BaseData
	{
		public DataState state;
		public abstract void Write(SharedPreferences.Editor editor, String key);

		public void Remove(SharedPreferences.Editor editor, String key)
		{
			editor.remove(key);
		}
	}

	/**
	 * Carries no value and is created only by Remove for unknown keys. Its empty Write is reached
	 * only if its state were update, which the shown code never sets.
	 */
	protected static class NullData extends BaseData
	{
		@Override
		public void Write(SharedPreferences.Editor editor, String key)
		{

		}
	}

	protected static class BooleanData extends BaseData
	{
		public boolean data;

		public void Read(SharedPreferences sp, String key, boolean defaultValue)
		{
			data = sp.getBoolean(key, defaultValue);
		}

		@Override
		public void Write(SharedPreferences.Editor editor, String key)
		{
			editor.putBoolean(key, data);
		}
	}

	protected static class BooleanArrData extends BaseData
	{
		/**
		 * Arrays are stored as one string joined by this separator. It is a single character with
		 * no regex meaning, so split treats it literally.
		 */
		public static final String SPLIT = ",";
		public boolean[] data;

		public void Read(SharedPreferences sp, String key, boolean[] defaultValue)
		{
			// A missing key falls back to defaultValue. A key stored as a non-string type would
			// make getString throw, since no catch surrounds this call.
			String t_str = sp.getString(key, null);
			if(t_str != null)
			{
				String[] arr = t_str.split(SPLIT);
				// A stored string made only of separators, such as ",,", splits to zero elements,
				// so data stays null instead of taking defaultValue.
				if(arr.length > 0)
				{
					data = new boolean[arr.length];
					int i = 0;
					for(String item : arr)
					{
						try
						{
							// parseBoolean does not throw. Any element other than "true" in any
							// case becomes false, so {true,false} round-trips through
							// "true,false".
							data[i] = Boolean.parseBoolean(item);
						}
						catch(Throwable e)
						{
							e.printStackTrace();
						}
						i++;
					}
				}
			}
			else
			{
				data = defaultValue;
			}
		}

		@Override
		public void Write(SharedPreferences.Editor editor, String key)
		{
			if(data != null)
			{
				// {true,false,true} becomes "true,false,true". An empty array becomes "", which
				// reads back as a one-element {false}, because "".split gives [""].
				StringBuilder buf = new StringBuilder(256);
				boolean first = true;
				for(boolean item : data)
				{
					if(first)
					{
						first = false;
					}
					else
					{
						buf.append(SPLIT);
					}
					buf.append(item);
				}
				editor.putString(key, buf.toString());
			}
			else
			{
				// A null array removes the key, so a later read returns the caller's default.
				editor.remove(key);
			}
		}
	}

	protected static class FloatData extends BaseData
	{
		public float data;

		public void Read(SharedPreferences sp, String key, float defaultValue)
		{
			data = sp.getFloat(key, defaultValue);
		}

		@Override
		public void Write(SharedPreferences.Editor editor, String key)
		{
			editor.putFloat(key, data);
		}
	}

	protected static class FloatArrData extends BaseData
	{
		/**
		 * Floats are joined with Float.toString, so {1.5f, -2.0f} becomes "1.5:-2.0" and parses
		 * back to the same values.
		 */
		public static final String SPLIT = ":";
		public float[] data;

		public void Read(SharedPreferences sp, String key, float[] defaultValue)
		{
			String t_str = sp.getString(key, null);
			if(t_str != null)
			{
				String[] arr = t_str.split(SPLIT);
				if(arr.length > 0)
				{
					data = new float[arr.length];
					int i = 0;
					for(String item : arr)
					{
						try
						{
							// An element that fails to parse is reported and left at 0.0, and the
							// remaining elements are still read.
							data[i] = Float.parseFloat(item);
						}
						catch(Throwable e)
						{
							e.printStackTrace();
						}
						i++;
					}
				}
			}
			else
			{
				data = defaultValue;
			}
		}

		@Override
		public void Write(SharedPreferences.Editor editor, String key)
		{
			if(data != null)
			{
				StringBuilder buf = new StringBuilder(256);
				boolean first = true;
				for(float item : data)
				{
					if(first)
					{
						first = false;
					}
					else
					{
						buf.append(SPLIT);
					}
					buf.append(item);
				}
				editor.putString(key, buf.toString());
			}
			else
			{
				editor.remove(key);
			}
		}
	}

	protected static class IntData extends BaseData
	{
		public int data;

		public void Read(SharedPreferences sp, String key, int defaultValue)
		{
			data = sp.getInt(key, defaultValue);
		}

		@Override
		public void Write(SharedPreferences.Editor editor, String key)
		{
			editor.putInt(key, data);
		}
	}

	protected static class IntArrData extends BaseData
	{
		/**
		 * {3,-1,7} is stored as "3#-1#7". An empty array becomes "", which reads back as {0},
		 * because the single empty element fails to parse.
		 */
		public static final String SPLIT = "#";
		public int[] data;

		public void Read(SharedPreferences sp, String key, int[] defaultValue)
		{
			String t_str = sp.getString(key, null);
			if(t_str != null)
			{
				String[] arr = t_str.split(SPLIT);
				if(arr.length > 0)
				{
					data = new int[arr.length];
					int i = 0;
					for(String item : arr)
					{
						try
						{
							// A bad element, for example one out of int range, keeps its slot at 0
							// rather than shortening the array.
							data[i] = Integer.parseInt(item);
						}
						catch(Throwable e)
						{
							e.printStackTrace();
						}
						i++;
					}
				}
			}
			else
			{
				data = defaultValue;
			}
		}

		@Override
		public void Write(SharedPreferences.Editor editor, String key)
		{
			if(data != null)
			{
				StringBuilder buf = new StringBuilder(256);
				boolean first = true;
				for(int item : data)
				{
					if(first)
					{
						first = false;
					}
					else
					{
						buf.append(SPLIT);
					}
					buf.append(item);
				}
				editor.putString(key, buf.toString());
			}
			else
			{
				editor.remove(key);
			}
		}
	}

	protected static class LongData extends BaseData
	{
		public long data;

		public void Read(SharedPreferences sp, String key, long defaultValue)
		{
			data = sp.getLong(key, defaultValue);
		}

		@Override
		public void Write(SharedPreferences.Editor editor, String key)
		{
			editor.putLong(key, data);
		}
	}

	protected static class LongArrData extends BaseData
	{
		/**
		 * {10,20} is stored as "10&20". The same empty-array and bad-element rules as IntArrData
		 * apply, with Long.parseLong.
		 */
		public static final String SPLIT = "&";
		public long[] data;

		public void Read(SharedPreferences sp, String key, long[] defaultValue)
		{
			String t_str = sp.getString(key, null);
			if(t_str != null)
			{
				String[] arr = t_str.split(SPLIT);
				if(arr.length > 0)
				{
					data = new long[arr.length];
					int i = 0;
					for(String item : arr)
					{
						try
						{
							data[i] = Long.parseLong(item);
						}
						catch(Throwable e)
						{
							e.printStackTrace();
						}
						i++;
					}
				}
			}
			else
			{
				data = defaultValue;
			}
		}

		@Override
		public void Write(SharedPreferences.Editor editor, String key)
		{
			if(data != null)
			{
				StringBuilder buf = new StringBuilder(256);
				boolean first = true;
				for(long item : data)
				{
					if(first)
					{
						first = false;
					}
					else
					{
						buf.append(SPLIT);
					}
					buf.append(item);
				}
				editor.putString(key, buf.toString());
			}
			else
			{
				editor.remove(key);
			}
		}
	}

	protected static class StringData extends BaseData
	{
		public String data;

		public void Read(SharedPreferences sp, String key, String defaultValue)
		{
			// A stored null string comes back as null rather than defaultValue, because getString
			// substitutes the default only for a missing key.
			data = sp.getString(key, defaultValue);
		}

		@Override
		public void Write(SharedPreferences.Editor editor, String key)
		{
			editor.putString(key, data);
		}
	}

	protected static class StringArrData extends BaseData
	{
		/**
		 * Elements that contain a newline are split apart on read: {"a\nb"} is written as "a\nb"
		 * and reads back as {"a","b"}.
		 */
		public static final String SPLIT = "\n";
		public String[] data;

		public void Read(SharedPreferences sp, String key, String[] defaultValue)
		{
			String t_str = sp.getString(key, null);
			if(t_str != null)
			{
				// String.split drops trailing empty elements, so {"a",""} is written as "a\n" and
				// reads back as {"a"}. Unlike the other array types, a stored "\n" gives an empty
				// array instead of leaving data null.
				data = t_str.split(SPLIT);
			}
			else
			{
				data = defaultValue;
			}
		}

		@Override
		public void Write(SharedPreferences.Editor editor, String key)
		{
			if(data != null)
			{
				StringBuilder buf = new StringBuilder(256);
				boolean first = true;
				for(String item : data)
				{
					if(first)
					{
						first = false;
					}
					else
					{
						buf.append(SPLIT);
					}
					// A null element is appended as the text "null" and reads back as that
					// four-letter string.
					buf.append(item);
				}
				editor.putString(key, buf.toString());
			}
			else
			{
				editor.remove(key);
			}
		}
	}
}
