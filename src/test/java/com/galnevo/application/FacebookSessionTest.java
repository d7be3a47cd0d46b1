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
 * Job 19: the stored Facebook session.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookSessionTest
{
	@Test
	public void aStoredSessionPostsAtOnce() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		ConvergeApplication app = (ConvergeApplication) main.getApplication();
		assertFalse(app.isSession());
		app.setSssion("token", System.currentTimeMillis() - 1000);
		assertFalse(app.isSession());
		app.setSssion("token", System.currentTimeMillis() + 3600000);
		assertTrue(app.isSession());

		AppHost.tap(AppHost.find(AppHost.openTab(main, 3).getWindow().getDecorView(), "Half-price gumbo"));
		AppHost.top(main).findViewById(R.id.btnActionOffer).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		assertEquals("This has been posted to Facebook.  Thanks!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
