/*
 * Opens web-view dashboards from the main screen and checks, through Robolectric shadows, the URL
 * the WebView loaded and the answers of its WebViewClient and WebChromeClient. Links are fed
 * straight to shouldOverrideUrlLoading; a true answer means the app handled the link itself, and
 * the activity it started is read back with started.
 */
package com.galnevo.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnevo.servicecontracts.DashboardResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 6: the web view widget and where its links lead.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewWidgetTest
{
	/**
	 * The WebView is the first child of the first child of the dashboard's container.
	 */
	private static WebView webViewOf(DashboardActivity dashboard)
	{
		return (WebView) ((ViewGroup) ((ViewGroup) dashboard.findViewById(R.id.container)).getChildAt(0)).getChildAt(0);
	}

	/**
	 * Each call takes the next recorded intent and removes it, so null means nothing was started
	 * since the last read.
	 */
	private static Intent started()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void thePageGetsTheDefaultParametersAndItsLinksLeadOut() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		AppHost.tap(AppHost.find(AppHost.top(main).getWindow().getDecorView(), "City News"));
		DashboardActivity news = (DashboardActivity) AppHost.top(main);
		WebView web = webViewOf(news);
		String url = shadowOf(web).getLastLoadedUrl();
		// The page URL carries the same default parameters, in the same order, as getWebUrlParams
		// writes; device and session values vary, so only their presence is matched.
		assertTrue(url.matches("https://www.example.com/bayoulabatre/news\\?deviceId=.+&versionNumber=1&organizationId=101&applicationId=2"
				+ "&sessionIdentifier=.+&latitude=30.4035&longitude=-88.2486"));
		WebViewClient client = shadowOf(web).getWebViewClient();

		// A tel link is handled by starting ACTION_DIAL with the same number.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:2515550100"));
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:2515550100", dial.getDataString());

		// A mailto link becomes ACTION_SEND, with the subject and body taken from its query and
		// the body decoded from %20, and the address given as a one-element array.
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:info@example.com?subject=Hello&body=See%20you"));
		Intent mail = started();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("See you", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertArrayEquals(new String[] { "info@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// A PDF link opens through the docs.google.com gview address, with the link as its url
		// parameter.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.example.com/guide.pdf"));
		assertEquals("http://docs.google.com/gview?embedded=true&url=http://www.example.com/guide.pdf", started().getDataString());

		// Before a touch a link stays in the page; after one it opens in a new dashboard.
		assertFalse(client.shouldOverrideUrlLoading(web, "https://www.example.com/redirect"));
		assertNull(started());
		// After a touch-down event reaches the WebView, a link returns true and opens a new
		// DashboardActivity whose page has the default parameters appended.
		long now = SystemClock.uptimeMillis();
		web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.com/more"));
		AppHost.settle();
		DashboardActivity more = (DashboardActivity) AppHost.top(main);
		assertTrue(shadowOf(webViewOf(more)).getLastLoadedUrl().startsWith("https://www.example.com/more?deviceId="));

		// A video opens in its viewer and its page goes back.
		assertTrue(shadowOf(webViewOf(more)).getWebViewClient().shouldOverrideUrlLoading(webViewOf(more), "https://www.youtube.com/watch?v=abc"));
		AppHost.settle();
		// The video link starts an intent carrying the link itself, and the news dashboard is the
		// top activity again.
		assertEquals("https://www.youtube.com/watch?v=abc", started().getDataString());
		assertEquals(news, AppHost.top(main));
	}

	@Test
	public void socialPagesKeepTheirUrlAndThePageMayAskForTheLocation() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		DashboardResult dashboard = AppHost.dashboard("Facebook", 4);
		// A social page URL is loaded unchanged, with no default parameters appended, unlike the
		// news page.
		dashboard.DashboardItems.get(0).WebViewUrl = "https://www.facebook.com/bayou";
		((DashboardActivity) AppHost.top(main)).goNextDashboard(dashboard);
		AppHost.settle();
		WebView web = webViewOf((DashboardActivity) AppHost.top(main));
		assertEquals("https://www.facebook.com/bayou", shadowOf(web).getLastLoadedUrl());

		final String[] answer = new String[1];
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.facebook.com",
				(origin, allow, retain) -> answer[0] = origin + " " + allow + " " + retain);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("https://www.facebook.com wants to use your location", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		// Allowing answers allow true and retain false, so the permission is not kept beyond the
		// page.
		assertEquals("https://www.facebook.com true false", answer[0]);
	}
}
