/*
 * Tests OfferListWidget in the Deals tab and the offer desk SubActivity it opens. It covers the
 * rows and icons, the desk texts, the like button, the redeem dialog with its 24-hour countdown,
 * the check after Got It, and a countdown that runs out and stays run out on reopening. It also
 * covers an email share whose action is logged only when the result is RESULT_OK. Each step is
 * matched to an action code and offerId through AppHost.logged.
 */
package com.galnevo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevo.ui.widget.OfferListWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * Jobs 11 and 12: the offer list and the offer desk.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferTest
{
	@Test
	public void theListShowsEachOfferAndOpensItsDesk() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		Activity deals = AppHost.openTab(main, 3);
		// The row list is the first child of the widget, which is itself the first child of the
		// container; each offer contributes a headline and a line below it.
		ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) deals.findViewById(R.id.container)).getChildAt(0)).getChildAt(0);
		assertEquals(Arrays.asList("Half-price gumbo", "Monday to Thursday at the Harbor Cafe", "Free bait with a boat launch", "At the Coden bait shop"), AppHost.texts(list));
		// View 2000 is a row's icon: the first offer's image is loaded, while the second falls
		// back to the logo background.
		ImageView icon = (ImageView) list.getChildAt(0).findViewById(2000);
		assertNotNull(icon.getDrawable());
		assertEquals(R.drawable.logo, shadowOf(list.getChildAt(1).findViewById(2000).getBackground()).getCreatedFromResId());

		AppHost.tap(AppHost.find(list, "Free bait with a boat launch"));
		SubActivity desk = (SubActivity) AppHost.top(main);
		assertEquals("Free bait with a boat launch", ((TextView) desk.findViewById(R.id.hookline)).getText().toString());
		// The second offer shows no logo, so imagelogo is GONE; opening its desk logs action 21
		// with offerId 2.
		assertEquals(View.GONE, desk.findViewById(R.id.imagelogo).getVisibility());
		assertTrue(AppHost.logged("21 actionId=21&.*&offerId=2"));
	}

	@Test
	public void theDeskTakesALikeAndRunsTheRedeemCountdown() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		AppHost.tap(AppHost.find(AppHost.openTab(main, 3).getWindow().getDecorView(), "Half-price gumbo"));
		SubActivity desk = (SubActivity) AppHost.top(main);
		assertEquals("[Half-price gumbo, Monday to Thursday at the Harbor Cafe, One bowl per visit, Show this screen to your server.]",
				AppHost.texts(desk.findViewById(R.id.offerdesk)).toString());
		assertNotNull(((ImageView) desk.findViewById(R.id.imagelogo)).getDrawable());

		// A like disables the button, shows the thanks text and logs action 22.
		desk.findViewById(R.id.btnThumbsUpOffer).performClick();
		assertFalse(desk.findViewById(R.id.btnThumbsUpOffer).isEnabled());
		assertEquals(View.VISIBLE, desk.findViewById(R.id.textThanksOffer).getVisibility());
		assertTrue(AppHost.logged("22 actionId=22&.*&offerId=1"));

		desk.findViewById(R.id.btnRedeem).performClick();
		AlertDialog redeem = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Tap Activate to start the timer. You will have 24 hours to redeem the offer.", shadowOf(redeem).getMessage().toString());
		// Here the negative button starts the timer. Action 34 is logged, and after a settle the
		// countdown shows just under 24 hours, 23:59:xx.
		redeem.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.settle();
		assertTrue(AppHost.logged("34 actionId=34&.*&offerId=1"));
		assertEquals(View.VISIBLE, desk.findViewById(R.id.linearOfferCountdown).getVisibility());
		assertTrue(((TextView) desk.findViewById(R.id.textRemainTime)).getText().toString().startsWith("23:59:"));

		// Got It hides the countdown, shows the check mark and logs action 35.
		desk.findViewById(R.id.btnGotIt).performClick();
		assertEquals(View.GONE, desk.findViewById(R.id.linearOfferCountdown).getVisibility());
		assertEquals(View.VISIBLE, desk.findViewById(R.id.imgCheckMark).getVisibility());
		assertTrue(AppHost.logged("35 actionId=35&.*&offerId=1"));
	}

	@Test
	public void aCountdownThatRunsOutShowsTheRedX() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		Activity deals = AppHost.openTab(main, 3);
		OfferListWidget widget = (OfferListWidget) ((ViewGroup) deals.findViewById(R.id.container)).getChildAt(0);
		// The desk reads the widget's own offer object, so ExpirationHours 0 makes the countdown
		// end at once.
		widget.offers.get(1).ExpirationHours = 0;
		AppHost.tap(AppHost.find(deals.getWindow().getDecorView(), "Free bait with a boat launch"));
		SubActivity desk = (SubActivity) AppHost.top(main);

		desk.findViewById(R.id.btnRedeem).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The loop settles up to 100 times, stopping as soon as the check mark shows.
		for (int i = 0; i < 100 && desk.findViewById(R.id.imgCheckMark).getVisibility() != View.VISIBLE; i++)
			AppHost.settle();

		assertEquals(View.GONE, desk.findViewById(R.id.linearOfferCountdown).getVisibility());
		assertEquals(R.drawable.red_x, shadowOf(desk.findViewById(R.id.imgCheckMark).getBackground()).getCreatedFromResId());

		// Opened again, the offer stays run out and its full time does not start over.
		widget.offers.get(1).ExpirationHours = 24;
		// The hours are back at 24 before reopening, so a desk that recomputed from
		// ExpirationHours would start a fresh countdown; the red X shows the run-out state was
		// kept.
		desk.onBackPressed();
		AppHost.settle();
		AppHost.tap(AppHost.find(deals.getWindow().getDecorView(), "Free bait with a boat launch"));
		desk = (SubActivity) AppHost.top(main);
		assertEquals(View.GONE, desk.findViewById(R.id.linearOfferCountdown).getVisibility());
		assertEquals(R.drawable.red_x, shadowOf(desk.findViewById(R.id.imgCheckMark).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, desk.findViewById(R.id.imgCheckMark).getVisibility());
	}

	@Test
	public void anOfferIsSharedByEmail() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		AppHost.tap(AppHost.find(AppHost.openTab(main, 3).getWindow().getDecorView(), "Half-price gumbo"));
		SubActivity desk = (SubActivity) AppHost.top(main);
		// Counts the logged actions so that the cancelled result can be shown to add none.
		int logged = AppHost.actions().size();

		desk.findViewById(R.id.btnActionOffer).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I found a great offer in the Bayou La Batre app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Half-price gumbo"));
		// Request code 28 matches action 28: a cancelled result logs nothing, and only RESULT_OK
		// logs the share.
		desk.onActivityResult(28, Activity.RESULT_CANCELED, null);
		assertEquals(logged, AppHost.actions().size());
		desk.onActivityResult(28, Activity.RESULT_OK, null);
		assertTrue(AppHost.logged("28 actionId=28&.*&offerId=1"));
	}
}
