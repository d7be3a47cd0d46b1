/*
 * Exercises LocationListWidget in the Places tab. It covers the first page of 15 nearest results,
 * further pages through the more row, refresh, the flip between the list and a MapView, markers
 * and their popup, the map type buttons, and retry after a failed search. openPlaces and listOf
 * dig the widget and its ListView out of the view tree, and LocationDetailTest reuses them.
 * Service data comes from stubs/webservice/data.json unless the service.data system property names
 * another file, as in the last test.
 */
package com.galnevo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnevo.servicecontracts.DashboardResult;
import com.galnevo.ui.widget.LocationListWidget;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/**
 * Jobs 14 and 15: the location list with its pages and its map.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationListTest
{
	/**
	 * The Places tab has index 1, and the widget is the first child of that tab's container.
	 */
	static LocationListWidget openPlaces(MainActivity main)
	{
		return (LocationListWidget) ((ViewGroup) AppHost.openTab(main, 1).findViewById(R.id.container)).getChildAt(0);
	}

	/**
	 * The ListView sits inside a holder in locationlist; the last check of
	 * theGearSwitchesTheMapType shows that holder also moves into maplayout.
	 */
	static ListView listOf(LocationListWidget places)
	{
		return (ListView) ((ViewGroup) places.findViewById(R.id.locationlist)).getChildAt(0);
	}

	@Test
	public void theListPagesNearestFirstAndOpensALocation() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		LocationListWidget places = openPlaces(main);
		ListView list = listOf(places);
		// A full first page holds 15 rows, and the more row is visible because more results exist.
		assertEquals(15, list.getAdapter().getCount());
		assertEquals("[Harbor Cafe, Bayou La Batre 0.0 miles]", AppHost.texts(list.getChildAt(0)).toString());
		// View 30000 is a row's icon: the first row's image is loaded, while the second falls back
		// to the logo as its background.
		assertNotNull(((ImageView) list.getChildAt(0).findViewById(30000)).getDrawable());
		assertEquals(R.drawable.logo, shadowOf(list.getChildAt(1).findViewById(30000).getBackground()).getCreatedFromResId());
		assertEquals("Current Location", ((TextView) places.findViewById(R.id.curlocation)).getText().toString());
		View more = places.findViewById(R.id.linearMore);
		assertEquals(View.VISIBLE, more.getVisibility());

		// Load more appends the next page, 15 + 3 = 18 rows; fewer than 15 came back, so the more
		// row hides.
		places.findViewById(R.id.loadMore).performClick();
		AppHost.settle();
		assertEquals(18, list.getAdapter().getCount());
		assertEquals(View.GONE, more.getVisibility());

		// A frame is laid out and a finger scrolls the list before the new page arrives.
		places.findViewById(R.id.refresh).performClick();
		View root = list.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		long now = SystemClock.uptimeMillis();
		// DOWN at 10 px above the bottom, two MOVEs and an UP, each 100 px higher and 50 ms later,
		// make an upward drag of 300 px. The count of 15 afterwards shows the refresh replaced the
		// 18 rows and the drag added no page.
		for (int i = 0; i <= 3; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
					list.getWidth() / 2.0f, list.getHeight() - 10 - i * 100, 0));
		AppHost.settle();
		assertEquals(15, list.getAdapter().getCount());

		// A row opens its location with a navbar leading back to Places.
		AppHost.tap(AppHost.find(list, "Shrimp Boat Grill"));
		Activity detail = AppHost.top(main);
		assertEquals("[Places, Shrimp Boat Grill]", AppHost.texts(detail.findViewById(R.id.navbar)).toString());
		assertEquals("Shrimp Boat Grill", ((TextView) detail.findViewById(R.id.txtName)).getText().toString());
	}

	@Test
	public void theLastRowOfAFullPageOpensItsLocation() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		ListView list = listOf(openPlaces(main));
		// Row 14 is the last of a full 15-row page. Selecting it scrolls it into view, so it
		// becomes the last visible child, and tapping it opens the same name on the detail.
		list.setSelection(14);
		AppHost.settle();
		assertEquals(14, list.getLastVisiblePosition());
		View last = list.getChildAt(list.getChildCount() - 1);
		String name = AppHost.texts(last).get(0);

		AppHost.tap(last);
		assertEquals(name, ((TextView) AppHost.top(main).findViewById(R.id.txtName)).getText().toString());
	}

	@Test
	public void aFailedSearchOffersARetryOfTheSamePage() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		// OrganizationID 999 makes the search fail. The two flips run before any result arrives,
		// and OrganizationID 101 then lets the retry load a first page.
		DashboardResult dashboard = AppHost.dashboard("Places", 2);
		dashboard.DashboardItems.get(0).OrganizationID = 999;
		LocationListWidget places = (LocationListWidget) ((ViewGroup) AppHost.push(main, dashboard).findViewById(R.id.container)).getChildAt(0);
		// The map and the list again, before any result.
		flip(places);
		flip(places);
		dashboard.DashboardItems.get(0).OrganizationID = 101;
		AppHost.retry();
		assertEquals(15, listOf(places).getAdapter().getCount());

		// A refresh that fails and is retried must reload the same first page: 15 rows with the
		// more row shown, not an appended page.
		dashboard.DashboardItems.get(0).OrganizationID = 999;
		places.findViewById(R.id.refresh).performClick();
		AppHost.settle();
		dashboard.DashboardItems.get(0).OrganizationID = 101;
		AppHost.retry();
		assertEquals(15, listOf(places).getAdapter().getCount());
		assertEquals(View.VISIBLE, places.findViewById(R.id.linearMore).getVisibility());
	}

	/**
	 * Flips between the list and the map, with time for the turn.
	 */
	private static void flip(LocationListWidget places)
	{
		places.findViewById(R.id.map).performClick();
		// Two seconds of idle time let the flip's turn finish before the settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AppHost.settle();
	}

	/**
	 * A tap on the map where the marker of the place at latitude, longitude stands; its popup.
	 */
	private static View tapMarker(MapView map, double latitude, double longitude)
	{
		// toPixels is called by reflection with a GeoPoint in microdegrees, for example 30.4031
		// becomes 30403100. The assertion requires the point to lie inside the map, and the tap
		// lands 5 px above it; the popup is the parent of its title view.
		Point p = ReflectionHelpers.callInstanceMethod(map, "toPixels",
				ReflectionHelpers.ClassParameter.from(GeoPoint.class, new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6))));
		assertTrue(p.x > 0 && p.x < map.getWidth() && p.y > 0 && p.y < map.getHeight());
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		AppHost.settle();
		return (View) map.findViewById(R.id.map_bubbleTitle).getParent();
	}

	@Test
	public void theMapShowsTheResultsAndTheFocusedOnesDetail() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		LocationListWidget places = openPlaces(main);
		flip(places);
		assertEquals("List", ((TextView) places.findViewById(R.id.map)).getText().toString());
		MapView map = (MapView) ((ViewGroup) places.findViewById(R.id.maplayout)).getChildAt(0);
		// After the flip the map carries two overlays and action 5 is logged.
		assertEquals(2, map.getOverlays().size());
		assertTrue(AppHost.logged("5 actionId=5&.*"));

		// The results fill the map: the current location, the nearest and the farthest are on it.
		tapMarker(map, AppHost.LATITUDE, AppHost.LONGITUDE);
		tapMarker(map, 30.4031, -88.2481);
		View popup = tapMarker(map, 30.4490, -88.3950);
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals("Grand Bay Savanna", ((TextView) popup.findViewById(R.id.map_bubbleTitle)).getText().toString());
		// The popup's detail button opens the focused place, Grand Bay Savanna.
		popup.findViewById(R.id.map_btnDetail).performClick();
		AppHost.settle();
		assertEquals("Grand Bay Savanna", ((TextView) AppHost.top(main).findViewById(R.id.txtName)).getText().toString());
	}

	@Test
	public void aSearchWhileTheMapShowsFillsTheList() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		LocationListWidget places = openPlaces(main);
		// Page 2 is loaded first, then a refresh runs while the map shows. Flipping back must show
		// the refreshed 15 rows with the more row, not the earlier 18.
		places.findViewById(R.id.loadMore).performClick();
		AppHost.settle();
		flip(places);
		places.findViewById(R.id.refresh).performClick();
		AppHost.settle();

		flip(places);
		assertEquals(15, listOf(places).getAdapter().getCount());
		assertEquals(View.VISIBLE, places.findViewById(R.id.linearMore).getVisibility());
	}

	@Test
	public void theGearSwitchesTheMapType() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		LocationListWidget places = openPlaces(main);
		flip(places);
		View maptype = places.findViewById(R.id.maptype);
		// The map type panel starts INVISIBLE, and the gear shows it.
		assertEquals(View.INVISIBLE, maptype.getVisibility());

		places.findViewById(R.id.btnGear).performClick();
		assertEquals(View.VISIBLE, maptype.getVisibility());
		places.findViewById(R.id.btnSatellite).performClick();
		// The pressed button takes its _down drawable and the previous one returns to _up.
		assertEquals(R.drawable.middle_btn_down, shadowOf(places.findViewById(R.id.btnSatellite).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.left_btn_up, shadowOf(places.findViewById(R.id.btnMap).getBackground()).getCreatedFromResId());
		places.findViewById(R.id.btnHybrid).performClick();
		assertEquals(R.drawable.right_btn_down, shadowOf(places.findViewById(R.id.btnHybrid).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.middle_btn_up, shadowOf(places.findViewById(R.id.btnSatellite).getBackground()).getCreatedFromResId());
		MapView map = (MapView) ((ViewGroup) places.findViewById(R.id.maplayout)).getChildAt(0);
		// After Hybrid both the satellite and traffic fields on the map are true; Map turns both
		// off.
		assertTrue(ReflectionHelpers.<Boolean>getField(map, "satellite"));
		assertTrue(ReflectionHelpers.<Boolean>getField(map, "traffic"));
		places.findViewById(R.id.btnMap).performClick();
		assertFalse(ReflectionHelpers.<Boolean>getField(map, "satellite"));
		assertFalse(ReflectionHelpers.<Boolean>getField(map, "traffic"));

		flip(places);
		// Flipping back puts the list's holder into the first slot of maplayout again.
		assertEquals(listOf(places).getParent(), ((ViewGroup) places.findViewById(R.id.maplayout)).getChildAt(0));
	}

	@Test
	public void noMorePagesAreOfferedAfterTheFifth() throws Exception
	{
		// Copies the stub data and adds 80 locations with IDs from 1000 and latitudes rising by
		// 0.001, far more than five pages need. service.data points the service at the temporary
		// file, and clearing it in finally returns other tests to the default data.
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode data = (ObjectNode) mapper.readTree(new File("stubs/webservice/data.json"));
		ArrayNode locations = (ArrayNode) data.get("Locations");
		for (int i = 0; i < 80; i++)
			locations.add(((ObjectNode) locations.get(0).deepCopy()).put("LocationID", 1000 + i).put("Lat", 30.41 + i * 0.001));
		File file = File.createTempFile("locations", ".json");
		mapper.writeValue(file, data);
		System.setProperty("service.data", file.getPath());
		try
		{
			LocationListWidget places = openPlaces(AppHost.launchMain());
			// The more row stays visible through pages 2 to 5. After the fifth there are 5 × 15 =
			// 75 rows and the row hides, although results remain.
			for (int page = 2; page <= 5; page++)
			{
				assertEquals(View.VISIBLE, places.findViewById(R.id.linearMore).getVisibility());
				places.findViewById(R.id.loadMore).performClick();
				AppHost.settle();
			}
			assertEquals(75, listOf(places).getAdapter().getCount());
			assertEquals(View.GONE, places.findViewById(R.id.linearMore).getVisibility());
		}
		finally
		{
			System.clearProperty("service.data");
		}
	}
}
