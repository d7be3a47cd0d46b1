/*
 * Drives the app in Robolectric through AppHost. Tab 4 lists two plexes, and tapping one opens a
 * screen whose navbar reads the tab title and then the plex name, and whose container lists that
 * plex's dashboards, which the application also keeps in mapMenuDashBoards. The second case pushes
 * a plex dashboard whose load fails, then retries it.
 */
package com.galnevo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galnevo.servicecontracts.DashboardResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Job 10: the plex list and the plex dashboards it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PlexWidgetTest
{
	@Test
	public void aTappedPlexOpensItsOrganizationsDashboardUnderItsName() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		Activity nearby = AppHost.openTab(main, 4);
		assertEquals(Arrays.asList("Seafood Festival", "Fishing Rodeo"), AppHost.texts(nearby.findViewById(R.id.container)));

		AppHost.tap(AppHost.find(nearby.getWindow().getDecorView(), "Fishing Rodeo"));
		Activity plex = AppHost.top(main);
		assertEquals(Arrays.asList("Nearby", "Fishing Rodeo"), AppHost.texts(plex.findViewById(R.id.navbar)));
		List<String> texts = AppHost.texts(plex.findViewById(R.id.container));
		assertEquals(Arrays.asList("Schedule", "Vendors"), texts);
		assertEquals(2001, ((ConvergeApplication) main.getApplication()).mapMenuDashBoards.get(5).get(1).DashboardID);
	}

	@Test
	public void aFailedPlexListOffersARetry() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		DashboardResult dashboard = AppHost.dashboard("Plexes", 6);
		dashboard.DashboardItems.get(0).DashboardID = 9999;
		AppHost.push(main, dashboard);

		// The same DashboardResult gets a known id before the retry, so the repeated load can
		// succeed and the plex list appears.
		dashboard.DashboardItems.get(0).DashboardID = 1005;
		AppHost.retry();
		assertTrue(AppHost.texts(AppHost.top(main).findViewById(R.id.container)).contains("Fishing Rodeo"));
	}
}
