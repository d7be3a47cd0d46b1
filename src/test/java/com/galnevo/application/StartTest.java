/*
 * Checks application start in Robolectric: the bundled lat_longs.sqlite copy, a GPS location
 * request, the organization load that takes Home to MainActivity, and the failures around them.
 * Tests change the shared static ConvergeApplication.OrganizationId and the service.data property,
 * so restore puts both back after each test.
 */
package com.galnevo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Job 1: the application start and the organization load of Home.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@After
	public void restore()
	{
		System.clearProperty("service.data");
		ConvergeApplication.OrganizationId = 101;
	}

	@Test
	public void homeLoadsTheOrganizationAndOpensTheMainScreen() throws Exception
	{
		ConvergeApplication app = (ConvergeApplication) RuntimeEnvironment.getApplication();
		File db = new File(app.getApplicationInfo().dataDir, "databases/lat_longs.sqlite");
		assertEquals(12288, db.length());
		// A GPS location request is already recorded before any activity is launched.
		assertFalse(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

		MainActivity main = AppHost.launchMain();

		assertEquals("Bayou La Batre", app.getOrganization().OrganizationName);
		assertEquals(6, main.getTabHost().getTabWidget().getTabCount());
	}

	@Test
	public void aFailedDatabaseCopyIsRepeatedAtTheNextStart() throws Exception
	{
		ConvergeApplication app = (ConvergeApplication) RuntimeEnvironment.getApplication();
		File db = new File(app.getApplicationInfo().dataDir, "databases/lat_longs.sqlite");
		File inTheWay = new File(db, "file");
		// A directory holding a file stands where the database goes, so the copy fails even though
		// Started is already true.
		assertTrue(db.delete() && db.mkdir() && inTheWay.createNewFile());
		app.editor.putBoolean("Started", true).commit();
		app.initialize();

		assertTrue(inTheWay.delete() && db.delete());
		// Once that obstacle is removed, the next initialize copies again, so a failed copy is
		// repeated even when Started is set.
		app.initialize();
		assertEquals(12288, db.length());
	}

	@Test
	public void aFailedLoadOffersARetryThatRepeatsIt() throws Exception
	{
		AppHost.prepare();
		// Organization 999 makes the load fail: a network error dialog shows and no activity is
		// started.
		ConvergeApplication.OrganizationId = 999;
		Activity home = AppHost.launch();

		AlertDialog dialog = AppHost.networkError();
		assertNull(AppHost.startNext());

		ConvergeApplication.OrganizationId = 101;
		// The positive button repeats the load, now with 101, so MainActivity starts and Home
		// finishes.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();

		assertTrue(AppHost.startNext() instanceof MainActivity);
		assertTrue(home.isFinishing());
	}

	@Test
	public void anOrganizationWithoutMenuItemsClosesTheApp() throws Exception
	{
		File data = File.createTempFile("organization", ".json");
		Files.write(data.toPath(), "{\"Organizations\": {\"101\": {\"OrganizationID\": 101, \"AppMenu\": {\"MenuID\": 1, \"MenuItems\": []}}}}".getBytes(StandardCharsets.UTF_8));
		System.setProperty("service.data", data.getPath());
		AppHost.prepare();

		final Activity[] home = new Activity[1];
		// The launch is expected to exit the app; the lambda rethrows the checked exception of
		// launch as an unchecked one.
		assertTrue(AppHost.exits(() -> {
			try {
				home[0] = AppHost.launch();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}));
		assertNull(AppHost.startNext());
	}
}
