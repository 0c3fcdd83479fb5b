/*
 * Checks the screen figures that ShareData.InitData records and the scaling helpers built on them,
 * on emulated screens of fixed size and density. The first test uses a 1080-pixel-wide screen, so
 * designs drawn for a 1080 width stay unchanged and designs drawn for 720 grow by 1.5. The second
 * checks ScreenData on a 720-pixel-wide screen after its callback has run.
 */
package cn.garmevio.tianutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elnenor.utils.ScreenScaleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.garmevio.utils.ScreenData;

@RunWith(RobolectricTestRunner.class)
public class ShareDataTest
{
	/** Job 1: the screen figures the pages lay out with, and the design sizes scaled by them. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
	public void initDataSetsScreenFiguresThatScalingUses()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShareData.InitData(activity, true);

		assertEquals(1080, ShareData.m_screenRealWidth);
		// At least 1920 is checked rather than equality; only the width is pinned exactly.
		assertTrue(ShareData.m_screenRealHeight >= 1920);
		assertEquals(1080, ShareData.getScreenW());
		assertEquals(3f, ShareData.m_resScale, 0f);
		// m_ratio is width over real height, so it follows whatever height was reported.
		assertEquals(1080f / ShareData.m_screenRealHeight, ShareData.m_ratio, 1e-6f);
		assertTrue(ShareData.m_realStatusBarHeight > 0);
		assertFalse(ShareData.m_HasNotch);

		// 1080 and 720 wide designs scale to this 1080 wide screen
		assertEquals(100, ShareData.PxToDpi_xxhdpi(100));
		// A 720-wide design value on a 1080-wide screen scales by 1080 / 720 = 1.5, so 100 becomes
		// 150.
		assertEquals(150, ShareData.PxToDpi_xhdpi(100));
		assertEquals(150, ShareData.getRealPixel_720P(100));
		assertEquals(540, ScreenScaleUtils.scaleByWidth1080(540));
		assertEquals(150, ScreenScaleUtils.scaleByWidth720(100));
		// Height scaling uses the reported real height against a 1920 design, so the expected
		// value is computed rather than fixed.
		assertEquals(Math.round(100f * ShareData.m_screenRealHeight / 1920), ScreenScaleUtils.scaleByHeight1920(100));
	}

	/** ScreenData falls back to ShareData's sizes, and hands them on after layout. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
	public void screenDataReportsAtLeastTheRealScreen()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final ScreenData[] got = new ScreenData[1];
		ScreenData.getScreenData(activity, data -> got[0] = data);
		// The ScreenData callback runs after layout on the main looper, so the looper is idled
		// before got[0] is read.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(720, got[0].getScreenWidth());
		assertTrue(got[0].getScreenHeight() >= 1280);
		assertTrue(got[0].getLayoutWidth() > 0);
	}
}
