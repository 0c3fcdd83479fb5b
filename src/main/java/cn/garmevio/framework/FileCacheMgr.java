/*
 * Hands out unique file paths inside one cache directory and records which framework line or page
 * took each one, keyed by that object's hashCode. Clearing an owner does not delete its files; its
 * paths go into a shared free pool that GetPath reuses before minting new names. Init must set the
 * base directory before any path is made. All public entry points that touch the shared lists are
 * synchronized on the class.
 */
package cn.garmevio.framework;

import android.content.Context;
import android.util.SparseArray;

import cn.garmevio.framework2.BaseFrameworkActivity;
import cn.garmevio.framework2.Framework2;

import java.io.File;
import java.util.ArrayList;

public class FileCacheMgr
{
	protected static final ArrayList<String> s_gCache = new ArrayList<String>();
	protected static final SparseArray<ArrayList<String>> s_lineCache = new SparseArray<ArrayList<String>>();
	protected static final SparseArray<ArrayList<String>> s_pageCache = new SparseArray<ArrayList<String>>();
	/**
	 * A random start lowers the chance of reusing names left over from an earlier run that was not
	 * cleared.
	 */
	protected static int CACHE_NUM = (int)(Math.random() * 1000000);

	public static void ClearLineCache(Framework2 line)
	{
		if(line != null)
		{
			ClearLineCache(line.hashCode());
		}
	}

	public static synchronized void ClearLineCache(int hashCode)
	{
		final ArrayList<String> paths = s_lineCache.get(hashCode, null);
		if(paths != null)
		{
			// The owner's entry is removed before its paths are recycled, so a later GetLinePath
			// for the same object starts a fresh list.
			s_lineCache.remove(hashCode);
			ClearCache(paths, false);
		}
	}

	public static synchronized void ClearPageCache(BasePage page)
	{
		if(page != null)
		{
			ClearPageCache(page.hashCode());
		}
	}

	public static synchronized void ClearPageCache(int hashCode)
	{
		final ArrayList<String> paths = s_pageCache.get(hashCode, null);
		if(paths != null)
		{
			s_pageCache.remove(hashCode);
			ClearCache(paths, false);
		}
	}

	/**
	 * Only a BaseFrameworkActivity context has a framework core to own the path; any other context
	 * gets null and nothing is recorded.
	 */
	public static String GetLinePath(Context context)
	{
		if(context instanceof BaseFrameworkActivity)
		{
			return GetLinePath(((BaseFrameworkActivity)context).getFrameworkCore());
		}
		return null;
	}

	public static synchronized String GetLinePath(Framework2 line)
	{
		String path = null;
		if(line != null)
		{
			path = GetPath();
			ArrayList<String> linePaths = s_lineCache.get(line.hashCode(), null);
			if(linePaths == null)
			{
				linePaths = new ArrayList<String>();
				s_lineCache.put(line.hashCode(), linePaths);
			}
			linePaths.add(path);
		}
		return path;
	}

	public static synchronized String GetPagePath(IPage page)
	{
		String path = null;
		if(page != null)
		{
			path = GetPath();
			ArrayList<String> pagePaths = s_pageCache.get(page.hashCode(), null);
			if(pagePaths == null)
			{
				pagePaths = new ArrayList<String>();
				s_pageCache.put(page.hashCode(), pagePaths);
			}
			pagePaths.add(path);
		}
		return path;
	}

	/**
	 * The path comes from the pool or is new, but no owner records it, so it is never recycled by
	 * a clear call.
	 */
	public static synchronized String GetAppPath()
	{
		return GetPath();
	}

	/**
	 * Example: s_path "/cache", CACHE_NUM 41, suffix ".jpg" increments to 42 and gives
	 * "/cache/42.jpg"; a null suffix gives "/cache/42".
	 */
	protected static String MakeNewCachePath(String suffix)
	{
		CACHE_NUM++;
		return s_path + File.separator + CACHE_NUM + (suffix == null ? "" : suffix);
	}

	protected static String GetPath()
	{
		if(s_gCache.size() > 0)
		{
			// Takes the oldest recycled path first, in first-in first-out order.
			return s_gCache.remove(0);
		}
		else
		{
			return MakeNewCachePath(null);
		}
	}

	/**
	 * Linear scan keeps the pool free of duplicates, so one path cannot be handed to two owners.
	 */
	protected static void AddCache(ArrayList<String> cache, String str)
	{
		boolean add = true;
		for(int i = 0, len = cache.size(); i < len; i++)
		{
			if(cache.get(i).equals(str))
			{
				add = false;
				break;
			}
		}

		if(add)
		{
			cache.add(str);
		}
	}

	/**
	 * With clear true the files are deleted and the names dropped; with false the files stay and
	 * their names go back to the shared pool. Either way the caller's list ends empty.
	 */
	protected static void ClearCache(ArrayList<String> cache, boolean clear)
	{
		if(clear)
		{
			try
			{
				for(int i = 0, len = cache.size(); i < len; i++)
				{
					File file = new File(cache.get(i));
					file.delete();
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
			cache.clear();
		}
		else
		{
			for(int i = 0, len = cache.size(); i < len; i++)
			{
				AddCache(s_gCache, cache.get(i));
			}
			cache.clear();
		}
	}

	protected static String s_path;

	/**
	 * Only the first call takes effect; later calls keep the first directory and skip the clear
	 * step.
	 */
	public static synchronized void Init(String path, boolean clear)
	{
		if(s_path == null)
		{
			s_path = path;

			try
			{
				File dir = new File(s_path);
				if(!dir.exists())
				{
					dir.mkdirs();
				}
				else
				{
					if(clear)
					{
						// Only direct children are deleted; a non-empty subdirectory fails to
						// delete and stays.
						File[] files = dir.listFiles();
						if(files != null)
						{
							for(int i = 0, len = files.length; i < len; i++)
							{
								files[i].delete();
							}
						}
					}
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
	}

	public static synchronized String GetAppPath(String suffix)
	{
		return GetPath(suffix);
	}

	/**
	 * A non-empty suffix always mints a fresh name, since pooled paths carry no suffix.
	 */
	protected static String GetPath(String suffix)
	{
		if(suffix != null && suffix.length() > 0)
		{
			return MakeNewCachePath(suffix);
		}
		else
		{
			return GetPath();
		}
	}
}
