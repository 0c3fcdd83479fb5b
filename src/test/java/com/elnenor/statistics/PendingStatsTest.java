/*
 * Events reach the log through BeautyStat under its tag and are read back with ShadowLog. Each
 * test fills a SaveInfo, hands it to PendingStats with a setter, then flushes with a context and
 * compares the logged line. Nothing is logged until a flush.
 */
package com.elnenor.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import cn.garmevio.statisticlibs.BeautyStat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Job 7: a save event waits in PendingStats and is sent once, through MyBeautyStat. */
@RunWith(RobolectricTestRunner.class)
public class PendingStatsTest
{
	/**
	 * Messages only, in the order they were logged; empty when nothing was logged under the tag.
	 */
	private static List<String> events()
	{
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BeautyStat.TAG))
		{
			out.add(item.msg);
		}
		return out;
	}

	@Test
	public void videoSaveIsQueuedThenFlushedOnce()
	{
		Context ctx = RuntimeEnvironment.getApplication();
		MyBeautyStat.SaveInfo info = new MyBeautyStat.SaveInfo();
		info.size = MyBeautyStat.TjSize.s9_16;
		info.duration = 10.5f;
		info.section = MyBeautyStat.TjSection.s2段;
		info.style = MyBeautyStat.BeautyStyle.女生模式;
		info.musicId = "77";
		PendingStats.setVideoInfo(info);
		assertTrue(events().isEmpty());

		// The second flush logs nothing, so the first one consumed the queued info.
		PendingStats.flushVideo(ctx);
		PendingStats.flushVideo(ctx);

		assertEquals(1, events().size());
		// A duration of 10.5 s is logged as the bucket "10_30", and musicId lands in the second
		// map, apart from the other fields.
		assertEquals("event video_save {分段数=2段, 时长=10_30, 画幅=9_16, 美颜模式=女生模式} {musicId=77}", events().get(0));
	}

	@Test
	public void cameraSaveLeavesOutEmptyValues()
	{
		Context ctx = RuntimeEnvironment.getApplication();
		MyBeautyStat.SaveInfo info = new MyBeautyStat.SaveInfo();
		info.cameraType = MyBeautyStat.CameraType.前置镜头;
		// The empty filterId and the fields left unset do not appear, so only the camera type and
		// lineId are logged.
		info.filterId = "";
		info.lineId = "5";
		PendingStats.setCameraInfo(info);
		PendingStats.flushCamera(ctx);

		assertEquals("event camera_save {前后置状态=前置镜头} {lineId=5}", events().get(0));
	}
}
