/*
 * Checks with Robolectric that a CustomViewPager draws its current page after its neighbours. The
 * adapter makes three bare views, each tagged with its adapter position. The pager is attached to
 * an activity and the main looper is run so that layout fills in the pages. The test then asks
 * which child is drawn last.
 */
package com.elnenor.home.customview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CustomViewPagerTest
{
	/** With three pages laid out side by side, the centred page is drawn last. */
	@Test
	public void theCentredPageIsDrawnLast()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomViewPager pager = new CustomViewPager(activity);
		pager.setAdapter(new PagerAdapter()
		{
			@Override public int getCount() { return 3; }
			// instantiateItem returns the page view itself, so a page matches its key only by
			// identity.
			@Override public boolean isViewFromObject(@NonNull View view, @NonNull Object object) { return view == object; }
			@NonNull @Override public Object instantiateItem(@NonNull ViewGroup container, int position)
			{
				View page = new View(container.getContext());
				// The tag records the adapter position, so the check does not depend on the order
				// children were added.
				page.setTag(position);
				container.addView(page);
				return page;
			}
		});
		// Selecting page 1 without smooth scrolling makes it current at once, before the pager is
		// attached.
		pager.setCurrentItem(1, false);
		activity.setContentView(pager);
		ShadowLooper.idleMainLooper();
		assertEquals(3, pager.getChildCount());
		// getChildDrawingOrder(3, 2) gives the index of the child drawn at the last of three
		// drawing slots. Its tag maps that child back to adapter position 1.
		assertEquals(1, pager.getChildAt(pager.getChildDrawingOrder(3, 2)).getTag());
	}
}
