/*
 * Exercises MainThreadCache through ListCache, whose source is the string field disk and whose
 * stored copy is the field memory. Counting disk reads shows when the cache goes back to its
 * source. The tests cover getIfFresh's freshness rules, show that a failed read leaves the cache
 * expired, and show that getStale returns the stored value at once while a refreshed one reaches a
 * ResultHolder callback.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import cn.garmevio.holder.IMessageHolder;

@RunWith(RobolectricTestRunner.class)
public class BaseCacheTest
{
	/** A cache of a comma list: "disk" is the source, persist keeps the bytes in memory. */
	static class ListCache extends MainThreadCache<String, List<String>>
	{
		/**
		 * A null source makes resolve0 return null, which the tests use as a failed fetch.
		 */
		String disk;
		Object memory;
		int diskReads;

		@Override protected int getEventIdFetch() { return 0; }
		@Override protected int getEventIdLoad() { return 0; }
		@Override protected int getEventIdRefresh() { return 0; }
		@Override protected void merge(List<String> a, List<String> b) { }
		@Override public int sizeOf(List<String> pack) { return pack.size(); }
		@Override protected List<String> fetchSource(Context c, CacheKey k) { return resolve0(c, k, disk); }
		@Override protected Object readMemoryRaw(Context c, CacheKey k) { return memory; }
		@Override protected Object readDisk(Context c, CacheKey k) { diskReads++; return disk; }
		@Override protected Object readStorage(Context c, CacheKey k) { return memory; }
		@Override protected List<String> decodeCached(Context c, CacheKey k, Object bytes) { return resolve0(c, k, bytes); }
		/**
		 * Joins the list with commas, so resolve0's split reads a saved list back; for example, x
		 * and y become "x,y".
		 */
		@Override protected void write(Context c, List<String> pack) { memory = String.join(",", pack); }
		@Override protected void persist(Context c, CacheKey k, Object bytes) { memory = bytes; }
		@Override protected List<String> resolve0(Context c, CacheKey k, Object bytes)
		{
			return bytes == null ? null : Arrays.asList(((String)bytes).split(","));
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();

	/** Job 3: stored once, read from memory while fresh, fetched again once expired. */
	@Test
	public void storesThenServesFreshThenRefetchesWhenExpired()
	{
		ListCache cache = new ListCache();
		cache.disk = "a,b";
		// The first call is a miss and reads the source once.
		assertEquals(Arrays.asList("a", "b"), cache.getIfFresh(context, null, false));
		assertEquals(1, cache.diskReads);

		cache.disk = "c";
		// Still fresh, so the old list comes back and the changed source is not read.
		assertEquals(Arrays.asList("a", "b"), cache.getIfFresh(context, null, false));
		assertEquals(1, cache.diskReads);
		// fresh and asked only to reload if missing: nothing to hand back
		assertNull(cache.getIfFresh(context, null, true));

		// Backdating lastUpdate by the expiry plus 1 ms makes the cache expired without waiting.
		cache.lastUpdate = System.currentTimeMillis() - cache.getExpiryMillis() - 1;
		assertEquals(Arrays.asList("c"), cache.getIfFresh(context, null, false));
		assertEquals(2, cache.diskReads);

		// invalidate alone forces the next getIfFresh to read the source again, taking the count
		// to 3.
		cache.invalidate();
		cache.getIfFresh(context, null, false);
		assertEquals(3, cache.diskReads);

		cache.save(context, Arrays.asList("x", "y"));
		assertEquals(Arrays.asList("x", "y"), cache.load(context, null));
	}

	/** A failed disk read stores nothing and leaves the cache expired, so the next read retries. */
	@Test
	public void failedFetchLeavesCacheExpired()
	{
		ListCache cache = new ListCache();
		// The source is null, so nothing is stored and the cache stays expired.
		assertNull(cache.getIfFresh(context, null, false));
		assertTrue(cache.isExpired());
		cache.disk = "z";
		assertEquals(Arrays.asList("z"), cache.getIfFresh(context, null, false));
		// The count is 2 because the failed attempt also read the source.
		assertEquals(2, cache.diskReads);
	}

	/** getStale hands back the old value at once; the refresh reaches the holder's callback. */
	@Test
	public void staleReadRefreshesAndHandsResultToHolder() throws Exception
	{
		ListCache cache = new ListCache();
		// The stored copy says "old" and the source says "new", so an immediate answer and a
		// refreshed one can be told apart.
		cache.memory = "old";
		cache.disk = "new";
		final CountDownLatch done = new CountDownLatch(1);
		final AtomicReference<List<String>> got = new AtomicReference<>();
		ResultHolder<List<String>> holder = new ResultHolder<>(new IMessageHolder.Callback<List<String>>()
		{
			@Override
			public void OnHandlerRun(List<String> msg)
			{
				got.set(msg);
				done.countDown();
			}
		});
		assertEquals(Arrays.asList("old"), cache.getStale(context, null, holder));
		// Waits up to 5 s for the refresh to reach the callback; a timeout fails the test.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(Arrays.asList("new"), got.get());
		// The refreshed value must also have been stored, not just handed to the holder.
		assertEquals(Arrays.asList("new"), cache.loadCached(context, null));
	}
}
