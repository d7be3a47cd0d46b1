/*
 * Harness used by every test. prepare sets up the environment: ServiceStandIn at the configured
 * host, a simulated GPS fix and a calendar content provider. launch and startNext then start
 * activities from the intents the app records, and settle pumps the main looper until AsyncTask
 * work is idle. The navigation helpers read and drive the tab host's nested activities, and
 * actions and logged read ServiceStandIn's log from the offset noted in prepare. The calls need
 * the order prepare, launch, startNext, as launchMain uses them; controller is the state startNext
 * leaves behind.
 */
package com.galnevo.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnevo.servicecontracts.DashboardItemResult;
import com.galnevo.servicecontracts.DashboardResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import devicecalendar.CalendarProviderStandIn;
import webservice.ServiceStandIn;

/**
 * The host's part, for the start and the tests: the service stand-in, a GPS fix, the launcher, the
 * system starting the activities the app asks for, and waiting for background work.
 */
public class AppHost
{
	/**
	 * The coordinates prepare gives the simulated GPS fix.
	 */
	public static final double LATITUDE = 30.4035;
	public static final double LONGITUDE = -88.2486;
	/**
	 * Length of ServiceStandIn's log file when prepare ran; actions skips that many bytes, so each
	 * test sees only the lines it caused.
	 */
	private static long logMark = 0;
	/** The controller of the activity that startNext started last. */
	public static ActivityController<? extends Activity> controller;

	/**
	 * Starts the service stand-in where the app's ServiceContractsHost points, gives the device a
	 * fix in Bayou La Batre and its calendar provider, and lets activity groups start their
	 * children.
	 */
	public static Application prepare() throws IOException
	{
		Application app = RuntimeEnvironment.getApplication();
		ServiceStandIn.start(app.getString(R.string.ServiceContractsHost));
		logMark = ServiceStandIn.logFile().length();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LATITUDE);
		fix.setLongitude(LONGITUDE);
		fix.setTime(System.currentTimeMillis());
		// The fix goes to the LocationManager, so both its last known location and its listeners
		// report these coordinates.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		// Registers CalendarProviderStandIn under the calendar authority, so the app's
		// CalendarContract queries and inserts reach it.
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);

		// SDK 35's activity launch asks the system context, which the host has to provide.
		ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext", ((ContextWrapper) app).getBaseContext());
		// Runs whatever the setup left queued before returning.
		settle();
		return app;
	}

	/**
	 * Starts the manifest's launcher activity, as the launcher does.
	 */
	public static Activity launch() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// Resolved the way the home screen does, so the test follows whichever activity the
		// manifest marks as launcher.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		// setup() takes the activity through create, start, postCreate, resume and visible, so it
		// is on screen when returned.
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
		settle();
		return activity;
	}

	/**
	 * Starts the activity that the app asked for last, as the system does; null when it asked for
	 * none.
	 */
	public static Activity startNext() throws Exception
	{
		// The intent is consumed, so a second call does not start the same activity again.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// An intent without an explicit component cannot be mapped to a class, so it is left
		// unstarted.
		if (intent == null || intent.getComponent() == null)
			return null;
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		settle();
		return controller.get();
	}

	/**
	 * Prepares, launches and starts the main screen once the organization has loaded.
	 */
	public static MainActivity launchMain() throws Exception
	{
		prepare();
		launch();
		// The cast throws if the launched screen asked for some other activity.
		return (MainActivity) startNext();
	}

	/**
	 * Runs the main looper until the background tasks have finished and nothing is left to do.
	 */
	public static void settle()
	{
		// AsyncTask's shared pool; when its completed count equals its task count, nothing is
		// queued or running.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long deadline = System.currentTimeMillis() + 20000;
		// It needs three quiet passes in a row, because a callback run on the looper can start a
		// new task. After 20 s it gives up and returns whether or not the work is done.
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < deadline; )
		{
			shadowOf(Looper.getMainLooper()).idle();
			quiet = pool.getCompletedTaskCount() == pool.getTaskCount() ? quiet + 1 : 0;
			try
			{
				// The pause lets pool threads finish and post their results to the looper before
				// the next pass.
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	/**
	 * Taps the menu at position in the thumbnail strip and returns the activity on top of its tab.
	 */
	public static Activity openTab(MainActivity main, int position)
	{
		((ViewGroup) main.findViewById(R.id.horizontalListView)).getChildAt(position).performClick();
		// The tab switch and the requests it starts finish here before top reads the stack.
		settle();
		return top(main);
	}

	/**
	 * The activity on top of the current tab's navigation stack.
	 */
	public static Activity top(MainActivity main)
	{
		// The tab host's current activity is the tab's NavGroupActivity, whose own
		// LocalActivityManager holds the pushed screens under the ids in strID, the last one on
		// top.
		NavGroupActivity group = (NavGroupActivity) main.getLocalActivityManager().getCurrentActivity();
		return group.getLocalActivityManager().getActivity(group.strID.get(group.strID.size() - 1));
	}

	/**
	 * A dashboard with the Home dashboard's colours holding one item of the given behaviour.
	 */
	public static DashboardResult dashboard(String text, int behavior)
	{
		// Reads the loaded organization's first menu, so this only works after launchMain.
		DashboardResult home = ConvergeApplication.gInstance.getOrganization().AppMenu.MenuItems.get(0).Dashboard;
		DashboardResult dashboard = new DashboardResult();
		dashboard.MenuText = text;
		dashboard.OrganizationID = home.OrganizationID;
		dashboard.WidgetBackgroundColor = home.WidgetBackgroundColor;
		dashboard.WidgetDividerColor = home.WidgetDividerColor;
		dashboard.WidgetHeaderColor = home.WidgetHeaderColor;
		dashboard.WidgetHeaderGradientColor = home.WidgetHeaderGradientColor;
		dashboard.WidgetTextColor = home.WidgetTextColor;
		DashboardItemResult item = new DashboardItemResult();
		item.BehaviorID = behavior;
		item.OrganizationID = home.OrganizationID;
		// Wrapped in an ArrayList so the list stays changeable; singletonList alone is fixed in
		// size.
		dashboard.DashboardItems = new ArrayList<DashboardItemResult>(Collections.singletonList(item));
		return dashboard;
	}

	/**
	 * The texts of the shown text views and buttons under view, in layout order.
	 */
	public static List<String> texts(View view)
	{
		List<String> texts = new ArrayList<String>();
		// Hidden views and empty texts are skipped. A parent's own text comes before its
		// children's, depth first, which is why navbar checks read left to right.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	/**
	 * The first shown view under root whose text is text.
	 */
	public static View find(View root, String text)
	{
		// Depth-first, so when several views share the text, the first in child order wins.
		if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * A finger down and up on the middle of view, given to its window, then the work it starts.
	 */
	public static void tap(View view)
	{
		int[] xy = new int[2];
		view.getLocationInWindow(xy);
		// The middle of the view in window coordinates, which is what the root view's dispatch
		// expects.
		float x = xy[0] + view.getWidth() / 2.0f;
		float y = xy[1] + view.getHeight() / 2.0f;
		long now = SystemClock.uptimeMillis();
		// Going through the root view runs the full dispatch, including a parent's
		// onInterceptTouchEvent such as HorizontalListView's, which performClick would skip.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes at the same point, so no parent sees movement and the pair counts as a
		// click.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/**
	 * Opens dashboard on the current tab, as a tap on an item that leads to it does, and returns
	 * the activity showing it.
	 */
	public static Activity push(MainActivity main, DashboardResult dashboard)
	{
		((DashboardActivity) top(main)).goNextDashboard(dashboard);
		// Calling goNextDashboard directly lets a test show a dashboard it built, which no tapped
		// item holds.
		settle();
		return top(main);
	}

	/**
	 * Presses Retry on the network error dialog.
	 */
	public static void retry()
	{
		// Throws NullPointerException when no network error dialog is showing, so callers must
		// first have caused one.
		networkError().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/**
	 * The network error dialog on screen, or null when none is showing.
	 */
	public static AlertDialog networkError()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the latest dialog is checked, so an error dialog hidden under a newer one is not
		// found.
		return dialog != null && dialog.isShowing() && "Network Error".equals(String.valueOf(shadowOf(dialog).getTitle())) ? dialog : null;
	}

	/**
	 * Runs action and tells whether it tried to end the process (System.exit), which is stopped.
	 */
	public static boolean exits(Runnable action)
	{
		// The empty checkPermission keeps everything else the action does allowed, including
		// removing this manager afterwards; only exit is refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				// The catch below looks for this message prefix.
				throw new SecurityException("exit " + status);
			}
		});
		try
		{
			action.run();
			return false;
		}
		catch (RuntimeException e)
		{
			// The exit may arrive wrapped in another exception, so the whole cause chain is
			// searched.
			for (Throwable cause = e; cause != null; cause = cause.getCause())
				if (String.valueOf(cause.getMessage()).startsWith("exit "))
					return true;
			// Any other failure goes on to the test unchanged.
			throw e;
		}
		finally
		{
			// Removed on every path, so later code runs without the exit check.
			System.setSecurityManager(null);
		}
	}

	/**
	 * Whether a LogAction line since prepare matches action, e.g. "6 actionId=6&.*&locationId=302".
	 */
	public static boolean logged(String action) throws IOException
	{
		// action is a regular expression matched against the whole line, as String.matches does.
		return actions().stream().anyMatch(line -> line.matches(action));
	}

	/**
	 * The LogAction lines that reached the service stand-in since prepare, as "actionId query".
	 */
	public static List<String> actions() throws IOException
	{
		// Settling first lets requests still in flight reach the log before it is read.
		settle();
		byte[] log = ServiceStandIn.logFile().exists() ? Files.readAllBytes(ServiceStandIn.logFile().toPath()) : new byte[0];
		List<String> lines = new ArrayList<String>();
		// logMark counts bytes, so the slice is cut before decoding. Lines split on newline, and
		// empty ones are dropped.
		for (String line : new String(log, (int) logMark, (int) (log.length - logMark), StandardCharsets.UTF_8).split("\n"))
			if (!line.isEmpty())
				lines.add(line);
		return lines;
	}
}
