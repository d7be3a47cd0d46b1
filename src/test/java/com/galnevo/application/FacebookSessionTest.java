/*
 * Checks that the session stored in ConvergeApplication decides whether a Facebook share posts at
 * once or signs in first, and that signing in leaves a usable session behind. Each test launches
 * the main activity through AppHost and reaches a Facebook button, either on a location's detail
 * or through an offer's action dialog. It then compares the latest alert's message, the isSession
 * flag and the logged action codes.
 */
package com.galnevo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 19: the stored Facebook session, and signing in when there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookSessionTest
{
	/**
	 * The message of the last alert after a post succeeds; all three tests compare against it.
	 */
	private static final String POSTED = "This has been posted to Facebook.  Thanks!";

	@Test
	public void aStoredSessionPostsAtOnce() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		ConvergeApplication app = (ConvergeApplication) main.getApplication();
		assertFalse(app.isSession());
		// An expiry one second in the past does not count as a session; only the one an hour ahead
		// (3600000 ms) makes isSession true.
		app.setSession("token", System.currentTimeMillis() - 1000);
		assertFalse(app.isSession());
		app.setSession("token", System.currentTimeMillis() + 3600000);
		assertTrue(app.isSession());

		shareOfferOnFacebook(main);
		assertEquals(POSTED, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Posting through a stored session logs no action 29, while the sign-in path in
		// anOfferSignsInAndPosts does.
		assertFalse(AppHost.logged("29 .*"));
	}

	@Test
	public void aLocationSignsInStoresTheSessionAndPosts() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		ConvergeApplication app = (ConvergeApplication) main.getApplication();
		assertFalse(app.isSession());

		// No session is stored yet, so this click goes through sign-in; afterwards a session
		// exists and action 14 is logged for location 302.
		LocationDetailTest.openShrimpBoatGrill(main).findViewById(R.id.buttonFacebook).performClick();
		assertEquals(POSTED, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(app.isSession());
		assertTrue(AppHost.logged("14 actionId=14&.*&locationId=302"));
	}

	@Test
	public void anOfferSignsInAndPosts() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		shareOfferOnFacebook(main);

		assertEquals(POSTED, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(((ConvergeApplication) main.getApplication()).isSession());
		assertTrue(AppHost.logged("29 actionId=29&.*&offerId=1"));
	}

	/**
	 * Opens the Deals tab (index 3), opens the offer's desk, presses its action button and picks
	 * item 1 of the dialog, the Facebook choice; item 0 is email, as OfferTest shows.
	 */
	private static void shareOfferOnFacebook(MainActivity main)
	{
		AppHost.tap(AppHost.find(AppHost.openTab(main, 3).getWindow().getDecorView(), "Half-price gumbo"));
		AppHost.top(main).findViewById(R.id.btnActionOffer).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
	}
}
