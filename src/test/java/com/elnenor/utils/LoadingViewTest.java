/*
 * Drives a LoadingView attached to a bare FrameLayout through show, hide and show again, stepping
 * the main looper by fixed times. It then checks that the view is still a child of that layout and
 * still reports showing.
 */
package com.elnenor.utils;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest
{
	/** Work that starts again while the spinner fades out keeps it on screen. */
	@Test
	public void showDuringTheFadeOutKeepsTheSpinner()
	{
		Application app = RuntimeEnvironment.getApplication();
		FrameLayout page = new FrameLayout(app);
		LoadingView loading = new LoadingView(app, page);
		loading.show();
		// Running the looper for 300 ms lets the first show take effect before hide is called.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		loading.hide();
		// No looper time passes between hide and show, so the new show arrives while the fade-out
		// is under way.
		loading.show();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertSame(page, loading.getParent());
		assertTrue(loading.isShowing());
	}
}
