/*
 * Checks dashboards through AppHost. It covers the widgets built for each item and WidgetFactory's
 * layout params. It also covers the back button and back key on the navigation stack, a held menu
 * key, and the session reset when the app returns from the background. Navigation state is read
 * straight from NavGroupActivity's arrViews and ConvergeApplication's mapMenuDashBoards, which
 * must grow and shrink together.
 */
package com.galnevo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnevo.core.UIUtils;
import com.galnevo.servicecontracts.DashboardItemResult;
import com.galnevo.ui.widget.DebugScreen;
import com.galnevo.ui.widget.MenuWidget;
import com.galnevo.ui.widget.WidgetFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Jobs 3 and 4: a dashboard's widgets and the navigation between dashboards.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest
{
	@Test
	public void aDashboardShowsItsBackgroundNavBarAndWidgets() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		Activity home = AppHost.top(main);
		ViewGroup container = (ViewGroup) home.findViewById(R.id.container);
		// The dashboard's background image has been set on the container by the time launchMain
		// settles.
		assertTrue(container.getBackground() instanceof BitmapDrawable);
		// The root dashboard has no navbar entries.
		assertEquals(0, ((ViewGroup) home.findViewById(R.id.navbar)).getChildCount());
		assertEquals(2, container.getChildCount());
		assertTrue(container.getChildAt(0) instanceof MenuWidget && container.getChildAt(1) instanceof MenuWidget);

		AppHost.tap(AppHost.find(home.getWindow().getDecorView(), "About"));
		Activity about = AppHost.top(main);
		assertEquals("[Home, About]", AppHost.texts(about.findViewById(R.id.navbar)).toString());
		container = (ViewGroup) about.findViewById(R.id.container);
		// The LoadText item (7) is not resolved and the RSS reader (17) gives no widget.
		assertEquals(2, container.getChildCount());
		assertTrue(container.getChildAt(0) instanceof DebugScreen);
		TextView unresolved = (TextView) container.getChildAt(1);
		assertEquals("not resolved behavior id = 7", unresolved.getText().toString());
		assertEquals(Color.RED, unresolved.getCurrentTextColor());

		List<String> actions = AppHost.actions();
		// The first LogAction line is action 30 for dashboard 1001 at launch, and the last is for
		// 1103, the About dashboard.
		assertTrue(actions.get(0).startsWith("30 ") && actions.get(0).endsWith("&dashboardId=1001"));
		assertTrue(actions.get(actions.size() - 1).endsWith("&dashboardId=1103"));
	}

	@Test
	public void theDebugScreenShowsTheLibraryVersion() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		AppHost.tap(AppHost.find(AppHost.top(main).getWindow().getDecorView(), "About"));

		assertEquals("Converge version : 1.0", ((TextView) AppHost.top(main).findViewById(R.id.textVersion)).getText().toString());
	}

	@Test
	public void aWidgetsHeightFollowsItsItem() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		DashboardActivity home = (DashboardActivity) AppHost.top(main);
		DashboardItemResult item = new DashboardItemResult();
		item.BehaviorID = 22;

		// An item with no Height gets height 0 and weight 1, so such widgets share the leftover
		// space.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) WidgetFactory.GetWidget(item, main, home, null).getLayoutParams();
		assertEquals(0, params.height);
		assertEquals(1.0f, params.weight, 0.0f);

		// A positive Height counts as dp, is converted with getPixel, and turns the weight off.
		item.Height = 60;
		params = (LinearLayout.LayoutParams) WidgetFactory.GetWidget(item, main, home, null).getLayoutParams();
		assertEquals(UIUtils.getPixel(main, 60), params.height);
		assertEquals(0.0f, params.weight, 0.0f);

		item.Height = -1;
		// A negative Height leaves the widget without layout params.
		assertNull(WidgetFactory.GetWidget(item, main, home, null).getLayoutParams());

		item.BehaviorID = 17;
		// This behaviour id gives no widget at all, as the About dashboard shows for the RSS
		// reader.
		assertNull(WidgetFactory.GetWidget(item, main, home, null));
	}

	@Test
	public void backPopsTheDashboardAndLogsTheOneBelow() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		ConvergeApplication app = (ConvergeApplication) main.getApplication();
		NavGroupActivity group = (NavGroupActivity) main.getCurrentActivity();

		AppHost.tap(AppHost.find(AppHost.top(main).getWindow().getDecorView(), "City News"));
		// Home plus City News: the view stack and the dashboard list both grow to two.
		assertEquals(2, group.arrViews.size());
		assertEquals(2, app.mapMenuDashBoards.get(1).size());

		// Pressing back on the pushed screen pops one entry from both lists.
		AppHost.top(main).findViewById(R.id.back).performClick();
		AppHost.settle();

		assertEquals(1, group.arrViews.size());
		assertEquals(1, app.mapMenuDashBoards.get(1).size());
		List<String> actions = AppHost.actions();
		// Going back logs the dashboard now shown, Home's 1001.
		assertTrue(actions.get(actions.size() - 1).endsWith("&dashboardId=1001"));
		assertTrue(AppHost.texts(group.getWindow().getDecorView()).contains("City News"));

		// Back on the root dashboard tries to end the process, which exits intercepts.
		assertTrue(AppHost.exits(() -> group.onBackPressed()));
	}

	@Test
	public void holdingTheMenuKeyShowsTheVersions() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		NavGroupActivity group = (NavGroupActivity) main.getCurrentActivity();
		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

		group.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		group.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		// Two presses in quick succession show no dialog.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		// Moving the recorded down time 2.5 s into the past makes the next press count as held.
		group.downTimeMillis -= 2500;
		group.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Bayou La Batre", dialog.getTitle().toString());
		assertEquals("Apk version name : 1.0\nConverge library version : 1.0\n", dialog.getMessage().toString());
	}

	@Test
	public void comingBackFromTheBackgroundEndsTheSession() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		// Backgrounding and returning run through the same controller, in the order the system
		// uses.
		AppHost.controller.pause().stop();
		AppHost.controller.restart().start().resume();
		AppHost.settle();

		List<String> actions = AppHost.actions();
		// The newest line is action 32 with a whole number of seconds.
		assertTrue(actions.get(actions.size() - 1).matches("32 actionId=32&.*&seconds=\\d+"));
		assertTrue(main.isFinishing());
		assertTrue(((ConvergeApplication) main.getApplication()).mapMenuDashBoards.isEmpty());
		// The next started screen is OrganizationActivity, so the app starts over from the
		// organization.
		assertTrue(AppHost.startNext() instanceof OrganizationActivity);
	}
}
