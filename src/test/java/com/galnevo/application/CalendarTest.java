/*
 * Drives the calendar screens through AppHost. Each test launches the app against ServiceStandIn's
 * data and opens the Events tab or pushes a built dashboard. It then taps shown texts and checks
 * the texts, the LogAction lines, the calendar provider's rows and the dialogs. restore runs after
 * every test and puts back the service.data property and the default locale, which some tests
 * change.
 */
package com.galnevo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnevo.servicecontracts.DashboardResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Jobs 7 to 9: the calendar list, a single calendar and the event detail.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest
{
	/**
	 * Captured when the instance is built; one test switches the default to China's, and restore
	 * puts this back.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restore()
	{
		// Removes the data file that aCalendarListsItsEventsUnderDayHeaders points at, so later
		// tests do not read it.
		System.clearProperty("service.data");
		Locale.setDefault(locale);
	}

	@Test
	public void theCalendarListOpensATappedCalendar() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		// Position 2 in the menu strip is the tab whose list the navbar later calls Events.
		Activity events = AppHost.openTab(main, 2);
		assertEquals("[City Events, Library Events]", AppHost.texts(events.findViewById(R.id.container)).toString());

		AppHost.tap(AppHost.find(events.getWindow().getDecorView(), "City Events"));
		Activity calendar = AppHost.top(main);
		// The navbar shows the list's title followed by the tapped calendar's.
		assertEquals("[Events, City Events]", AppHost.texts(calendar.findViewById(R.id.navbar)).toString());
		assertTrue(AppHost.texts(calendar.findViewById(R.id.container)).contains("Harbor Cleanup"));
	}

	@Test
	public void aFailedCalendarListOffersARetry() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		DashboardResult dashboard = AppHost.dashboard("Calendars", 5);
		// retry() needs the network error dialog on screen, so the request with this id has to
		// fail.
		dashboard.DashboardItems.get(0).DashboardID = 9999;
		AppHost.push(main, dashboard);

		// The test relies on Retry reading the item again, so the repeated request goes out with
		// 1003 and succeeds.
		dashboard.DashboardItems.get(0).DashboardID = 1003;
		AppHost.retry();
		assertEquals("[City Events, Library Events]", AppHost.texts(AppHost.top(main).findViewById(R.id.container)).toString());
	}

	@Test
	public void aCalendarListsItsEventsUnderDayHeaders() throws Exception
	{
		// The first event is moved to today, whose header is blue.
		String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode data = (ObjectNode) mapper.readTree(new File("stubs/webservice/data.json"));
		((ObjectNode) data.at("/Calendars/1003/0/Events/0")).put("EventDate", today).put("EndDate", today);
		// A temporary copy leaves the stubs file itself unchanged, and the service.data property
		// names the copy for this run.
		File file = File.createTempFile("calendar", ".json");
		mapper.writeValue(file, data);
		System.setProperty("service.data", file.getPath());

		MainActivity main = AppHost.launchMain();
		AppHost.tap(AppHost.find(AppHost.top(main).getWindow().getDecorView(), "City Calendar"));
		// The first widget's first child holds the event list at index 0 and the pinned header at
		// index 1, whose first child is the day text.
		ViewGroup widget = (ViewGroup) ((ViewGroup) AppHost.top(main).findViewById(R.id.container)).getChildAt(0);
		ViewGroup list = (ViewGroup) ((ViewGroup) widget.getChildAt(0)).getChildAt(0);
		TextView pinned = (TextView) ((ViewGroup) ((ViewGroup) widget.getChildAt(0)).getChildAt(1)).getChildAt(0);

		assertEquals(new SimpleDateFormat("EEE").format(new Date()), pinned.getText().toString());
		assertEquals(0xff1010ef, pinned.getCurrentTextColor());
		String day = new SimpleDateFormat("MMM d, yyyy").format(new Date());
		// Each row reads weekday, date, time, title, place. Today's weekday and date depend on the
		// day the test runs, so they are formatted rather than written out.
		assertEquals(new SimpleDateFormat("EEE").format(new Date()) + "," + day + ",07:30 PM,Blessing of the Fleet,St. Margaret's Church", String.join(",", AppHost.texts(list.getChildAt(0))));
		// The other two events keep their stored dates, so their rows are fixed; the all-day one
		// shows all-day where a time would be.
		assertEquals("Sun,May 2, 2027,all-day,Seafood Gumbo Cook-off,Harbor park", String.join(",", AppHost.texts(list.getChildAt(1))));
		assertEquals("Sun,May 9, 2027,08:00 AM,Harbor Cleanup,Meet at the boat launch", String.join(",", AppHost.texts(list.getChildAt(2))));
	}

	@Test
	public void aCalendarWithoutEventsSaysSo() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		AppHost.tap(AppHost.find(AppHost.openTab(main, 2).getWindow().getDecorView(), "Library Events"));

		// An empty calendar shows a No events! text in the list and an alert as well.
		assertTrue(AppHost.texts(AppHost.top(main).findViewById(R.id.container)).contains("No events!"));
		assertEquals("No events listed at this time, check back soon!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void theEventDetailShowsThePageTakesALikeAndAddsTheEventToTheCalendar() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		AppHost.tap(AppHost.find(AppHost.openTab(main, 2).getWindow().getDecorView(), "City Events"));
		AppHost.tap(AppHost.find(AppHost.top(main).getWindow().getDecorView(), "Blessing of the Fleet"));
		SubActivity detail = (SubActivity) AppHost.top(main);

		WebView web = (WebView) ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.layoutWeb)).getChildAt(0)).getChildAt(0);
		// Only the prefix is checked, leaving the deviceId value open.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.example.com/bayoulabatre/events/1?deviceId="));
		assertEquals("[City Events]", AppHost.texts(detail.findViewById(R.id.navbar)).toString());

		View thumbsUp = detail.findViewById(R.id.btnThumbsUp);
		thumbsUp.performClick();
		// A like is taken once: the button is disabled and the thanks text shows.
		assertFalse(thumbsUp.isEnabled());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.textThanksEvent).getVisibility());
		List<String> actions = AppHost.actions();
		// The newest LogAction line must carry action id 33 and calendarId 1.
		assertTrue(actions.get(actions.size() - 1).matches("33 actionId=33&.*&calendarId=1"));

		// On a device set to another language.
		Locale.setDefault(Locale.CHINA);
		// Adding the event while the locale is Locale.CHINA checks that the stored times do not
		// depend on the device language.
		detail.findViewById(R.id.btnAddCalendar).performClick();
		Cursor events = detail.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[] { "calendar_id", "title", "dtstart", "dtend", "allDay" }, null, null, null);
		assertTrue(events.moveToFirst());
		assertEquals(1, events.getInt(0));
		assertEquals("Blessing of the Fleet", events.getString(1));
		// The expected times are parsed in the default time zone, so the event must be stored as
		// local wall-clock time.
		assertEquals(new SimpleDateFormat("MM/dd/yyyy HH:mm").parse("05/02/2027 19:30").getTime(), events.getLong(2));
		assertEquals(new SimpleDateFormat("MM/dd/yyyy HH:mm").parse("05/02/2027 21:00").getTime(), events.getLong(3));
		assertEquals(0, events.getInt(4));
		events.close();
		Cursor reminders = detail.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, new String[] { "event_id", "minutes" }, null, null, null);
		assertTrue(reminders.moveToFirst());
		// The reminder points at the event inserted above, with 60 minutes' notice.
		assertEquals("1", reminders.getString(0));
		assertEquals(60, reminders.getInt(1));
		reminders.close();
		assertEquals("This event has been added to your calendar", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// reset drops the registered calendar provider, so the second add finds no calendar and
		// shows a toast instead of the dialog.
		ShadowContentResolver.reset();
		detail.findViewById(R.id.btnAddCalendar).performClick();
		assertEquals("Invalid Calendar id", ShadowToast.getTextOfLatestToast());
	}
}
