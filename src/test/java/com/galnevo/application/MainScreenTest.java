/*
 * Tests the strip of menu items on MainActivity: its labels and icons, highlighting the selected
 * item, switching TabHost tabs, and the dashboard history ConvergeApplication keeps per menu id in
 * mapMenuDashBoards. It also checks that tapping the current item changes nothing and that the
 * strip scrolls sideways when its items overflow.
 */
package com.galnevo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnevo.core.HorizontalListView;
import com.galnevo.core.ImageDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Job 2: the main screen's tabs and thumbnail strip.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
	@Test
	public void theStripSwitchesTabsAndEachMenuKeepsItsHistory() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		ConvergeApplication app = (ConvergeApplication) main.getApplication();
		HorizontalListView strip = (HorizontalListView) main.findViewById(R.id.horizontalListView);

		assertEquals(Arrays.asList("Home", "Places", "Events", "Deals", "Nearby", "News"), AppHost.texts(strip));
		// The Home icon is fetched through ImageDownloader and remains cached.
		assertTrue(ImageDownloader.isCached("icon_home.png"));
		assertNotNull(((ImageView) strip.getChildAt(0).findViewById(R.id.imageMenu)).getDrawable());
		// Only the selected item carries the rectangle background; the others have a plain
		// ColorDrawable.
		assertEquals(R.drawable.rectangle, shadowOf(strip.getChildAt(0).getBackground()).getCreatedFromResId());
		assertTrue(strip.getChildAt(1).getBackground() instanceof ColorDrawable);

		// A dashboard pushed in Home stays there while another menu is shown.
		AppHost.tap(AppHost.find(AppHost.top(main).getWindow().getDecorView(), "City News"));
		// Strip item 2, Events, selects tab 2 and sets nCurMenuId to 3, so strip index and menu id
		// differ here.
		strip.getChildAt(2).performClick();
		AppHost.settle();
		assertEquals(2, main.getTabHost().getCurrentTab());
		assertEquals(3, app.nCurMenuId);
		assertTrue(AppHost.texts(AppHost.top(main).getWindow().getDecorView()).contains("City Events"));
		assertEquals(R.drawable.rectangle, shadowOf(strip.getChildAt(2).getBackground()).getCreatedFromResId());
		assertTrue(strip.getChildAt(0).getBackground() instanceof ColorDrawable);

		strip.getChildAt(0).performClick();
		AppHost.settle();
		// Back on Home, the history for menu id 1 holds the root dashboard and the pushed City
		// News, so the push survived the visit to Events.
		assertEquals(2, app.mapMenuDashBoards.get(1).size());
		assertEquals("City News", app.mapMenuDashBoards.get(1).get(1).MenuText);
	}

	@Test
	public void tappingTheCurrentMenuChangesNothing() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		View current = main.getCurrentActivity().getWindow().getDecorView();
		ViewGroup strip = (ViewGroup) main.findViewById(R.id.horizontalListView);

		strip.getChildAt(0).performClick();
		AppHost.settle();

		// Tapping the current item leaves bForeground false and the same decor view on screen, so
		// no new activity was shown.
		assertFalse(ConvergeApplication.bForeground);
		assertSame(current, main.getCurrentActivity().getWindow().getDecorView());
	}

	@Test
	public void theStripScrollsSidewaysWhenItsItemsDoNotFit() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		View strip = main.findViewById(R.id.horizontalListView);
		// At first the sixth item ends past the right edge of the strip.
		View last = ((ViewGroup) strip).getChildAt(5);
		assertTrue(last.getRight() > strip.getWidth());

		long now = android.os.SystemClock.uptimeMillis();
		// A leftward drag from x 300 to 0 scrolls to the end. The last item then ends exactly at
		// the strip's width, so scrolling stops there.
		strip.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 300, 10, 0));
		strip.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10, android.view.MotionEvent.ACTION_MOVE, 200, 10, 0));
		strip.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_MOVE, 0, 10, 0));
		strip.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 30, android.view.MotionEvent.ACTION_UP, 0, 10, 0));
		AppHost.settle();

		last = ((ViewGroup) strip).getChildAt(5);
		assertEquals(strip.getWidth(), last.getRight());
	}
}
