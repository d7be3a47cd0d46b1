/*
 * Checks MenuWidget on the Home dashboard: the first widget renders as a ListView and the second
 * as a horizontal strip, each with its own items, and a tapped item pushes its dashboard. It also
 * checks that a failed menu load shows no items until a retry succeeds.
 */
package com.galnevo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galnevo.servicecontracts.DashboardResult;
import com.galnevo.ui.widget.MenuWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Job 5: the menu widget, as a list and as a strip.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuWidgetTest
{
	@Test
	public void aMenuShowsItsItemsAndOpensTheTappedOnesDashboard() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		DashboardActivity home = (DashboardActivity) AppHost.top(main);
		LinearLayout container = (LinearLayout) home.findViewById(R.id.container);
		MenuWidget list = (MenuWidget) container.getChildAt(0);
		MenuWidget strip = (MenuWidget) container.getChildAt(1);

		// The first widget holds a ListView of its items, while the second lays its items out
		// horizontally.
		assertTrue(list.getChildAt(0) instanceof ListView);
		assertEquals(Arrays.asList("City News", "City Calendar", "About"), AppHost.texts(list));
		assertEquals(LinearLayout.HORIZONTAL, strip.getOrientation());
		assertEquals(Arrays.asList("Places", "Deals", "Nearby"), AppHost.texts(strip));

		AppHost.tap(AppHost.find(strip, "Deals"));
		// The navbar shows Home then Deals, so the Deals dashboard was pushed over Home.
		assertEquals(Arrays.asList("Home", "Deals"), AppHost.texts(AppHost.top(main).findViewById(R.id.navbar)));
	}

	@Test
	public void aFailedMenuLoadOffersARetry() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		DashboardResult dashboard = AppHost.dashboard("Broken", 1);
		// LoadMenuID 99 makes the menu load fail, leaving the widget without items.
		dashboard.DashboardItems.get(0).LoadMenuID = 99;
		View menu = ((LinearLayout) AppHost.push(main, dashboard).findViewById(R.id.container)).getChildAt(0);
		assertTrue(AppHost.texts(menu).isEmpty());

		// The retry reads the same dashboard object again, so menu 12 now loads the same three
		// items as Home's strip.
		dashboard.DashboardItems.get(0).LoadMenuID = 12;
		AppHost.retry();
		assertEquals(Arrays.asList("Places", "Deals", "Nearby"), AppHost.texts(menu));
	}
}
