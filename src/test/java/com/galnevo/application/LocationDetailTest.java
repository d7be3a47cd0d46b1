/*
 * Checks the detail screen of a location opened from the Places list: the texts it shows, the
 * intents its call, directions, map, email, share and more buttons start, and the action codes
 * each logs for location 302. openShrimpBoatGrill is reused by FacebookSessionTest. started()
 * reads the intents Robolectric recorded, one per call, so calls must follow the order of the
 * clicks.
 */
package com.galnevo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.galnevo.servicecontracts.DashboardResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Locale;

/**
 * Job 18: a location's detail and what its buttons hand on.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationDetailTest
{
	/**
	 * Taps the row in the Places list and returns the activity now on top, which is that
	 * location's detail.
	 */
	static Activity openShrimpBoatGrill(MainActivity main)
	{
		AppHost.tap(AppHost.find(LocationListTest.listOf(LocationListTest.openPlaces(main)), "Shrimp Boat Grill"));
		return AppHost.top(main);
	}

	/**
	 * Takes the next recorded start request off Robolectric's queue, so each call consumes one
	 * intent.
	 */
	private static Intent started()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theDetailShowsTheLocationAndHandsOnCallsDirectionsAndMail() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		Activity detail = openShrimpBoatGrill(main);
		assertEquals(Arrays.asList("Shrimp Boat Grill", "110 Main Street", "Bayou La Batre, AL 36509", "0.2 miles", "Call [251-555-0101]",
				"Directions", "Email", "Facebook", "More"), AppHost.texts(detail.findViewById(R.id.container)));

		// The call button dials the number shown in "Call [251-555-0101]" with ACTION_CALL and
		// logs action 6.
		detail.findViewById(R.id.buttonCall).performClick();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:251-555-0101", call.getDataString());
		assertTrue(AppHost.logged("6 actionId=6&.*&locationId=302"));

		detail.findViewById(R.id.buttonDirection).performClick();
		// Directions first asks for confirmation; only the positive button, followed by a settle,
		// starts the maps intent. Its saddr is the current position with six decimals and its
		// daddr the street and city, with spaces encoded as %20.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Mapping directions will leave the app. Do you want to continue?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		String directions = "http://maps.google.com/maps?saddr=30.403500,-88.248600&daddr=110%20Main%20Street%20Bayou%20La%20Batre";
		assertEquals(directions, started().getDataString());
		assertTrue(AppHost.logged("11 actionId=11&.*&locationId=302"));
		// On a device whose numbers take a decimal comma.
		Locale locale = Locale.getDefault();
		// Under the German locale a default-locale format would print 30,403500. The expected URL
		// is unchanged, so the map tap must build it with dots. The finally block restores the
		// locale so later tests are not affected.
		Locale.setDefault(Locale.GERMANY);
		try
		{
			detail.findViewById(R.id.map).performClick();
		}
		finally
		{
			Locale.setDefault(locale);
		}
		assertEquals(directions, started().getDataString());

		detail.findViewById(R.id.buttonEmail).performClick();
		// Email starts a chooser, and the mail intent itself travels in the chooser's
		// EXTRA_INTENT.
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I found this in the Bayou La Batre app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Shrimp Boat Grill\n110 Main Street\n251-555-0101"));
		assertTrue(AppHost.logged("12 actionId=12&.*&locationId=302"));
	}

	@Test
	public void sharingAndMoreLeadOn() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		Activity detail = openShrimpBoatGrill(main);

		((ConvergeApplication) main.getApplication()).setSession("token", System.currentTimeMillis() + 3600000);
		// With a session stored an hour ahead, share item 1 posts straight to Facebook; share item
		// 0 starts a chooser instead.
		detail.findViewById(R.id.share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("This has been posted to Facebook.  Thanks!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		detail.findViewById(R.id.share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(Intent.ACTION_CHOOSER, started().getAction());

		// More opens a screen whose navbar shows the location name and Details, and whose
		// container holds a single "Menu & Hours" entry.
		detail.findViewById(R.id.buttonMore).performClick();
		AppHost.settle();
		Activity more = AppHost.top(main);
		assertEquals(Arrays.asList("Shrimp Boat Grill", "Details"), AppHost.texts(more.findViewById(R.id.navbar)));
		assertEquals(Arrays.asList("Menu & Hours"), AppHost.texts(more.findViewById(R.id.container)));
	}

	@Test
	public void aFailedLoadOffersARetry() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		// LocationID 999 makes the first load fail. Setting 305 on the same dashboard object
		// before retry shows that the retry reads the dashboard again; the screen then names
		// Lightning Point Park.
		DashboardResult dashboard = AppHost.dashboard("Somewhere", 14);
		dashboard.DashboardItems.get(0).LocationID = 999;
		AppHost.push(main, dashboard);

		dashboard.DashboardItems.get(0).LocationID = 305;
		AppHost.retry();
		assertEquals("Lightning Point Park", ((TextView) AppHost.top(main).findViewById(R.id.txtName)).getText().toString());
	}
}
