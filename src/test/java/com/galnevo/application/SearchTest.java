/*
 * Drives the places list in Robolectric. Its current-location label opens a city search whose
 * results follow the typed prefix, and picking a city returns to the list with that city as the
 * search location. Its filter button opens a category picker whose label sums up the choice and
 * whose Done button re-runs the search. Each action that opens or closes a screen is followed by
 * AppHost.settle before the top activity is read.
 */
package com.galnevo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnevo.ui.widget.LocationListWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Jobs 16 and 17: searching near a city or zip code, and the category filter.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest
{
	/**
	 * Reads the filter screen's summary of the chosen categories.
	 */
	private static String label(Activity filter)
	{
		return ((TextView) filter.findViewById(R.id.textLabel)).getText().toString();
	}

	@Test
	public void aPickedCityBecomesTheSearchLocation() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		LocationListWidget places = LocationListTest.openPlaces(main);
		Activity list = AppHost.top(main);
		places.findViewById(R.id.curlocation).performClick();
		AppHost.settle();
		SubActivity near = (SubActivity) AppHost.top(main);
		EditText search = (EditText) near.findViewById(R.id.editSearch);
		ListView found = (ListView) near.findViewById(R.id.listView);

		// Results for a matching prefix appear only after a settle, while a text with no match or
		// an empty text empties the list at once, without one.
		search.setText("365");
		AppHost.settle();
		assertEquals(6, found.getAdapter().getCount());
		search.setText("Zzz");
		assertEquals(0, found.getAdapter().getCount());
		search.setText("");
		assertEquals(0, found.getAdapter().getCount());
		search.setText("Cod");
		AppHost.settle();
		assertEquals(Arrays.asList("Coden, AL"), AppHost.texts(found));

		// Picking a row finishes the search screen: the same list activity is on top again, its
		// location label names the city, and its first place reads Coden Bait Shop at 0.0 miles.
		AppHost.tap(AppHost.find(found, "Coden, AL"));
		assertSame(list, AppHost.top(main));
		assertEquals("Coden, AL", ((TextView) places.findViewById(R.id.curlocation)).getText().toString());
		assertEquals("[Coden Bait Shop, Coden 0.0 miles]", AppHost.texts(LocationListTest.listOf(places).getChildAt(0)).toString());

		places.findViewById(R.id.curlocation).performClick();
		AppHost.settle();
		// Cancel also returns to the same list activity.
		AppHost.top(main).findViewById(R.id.btnCancel).performClick();
		AppHost.settle();
		assertSame(list, AppHost.top(main));
	}

	@Test
	public void theFilterNamesItsChoiceAndNarrowsTheSearch() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		LocationListWidget places = LocationListTest.openPlaces(main);
		places.findViewById(R.id.filter).performClick();
		AppHost.settle();
		SubActivity filter = (SubActivity) AppHost.top(main);
		ListView categories = (ListView) filter.findViewById(R.id.listCategories);
		// A 'Categories' heading row comes before the five categories.
		assertEquals(Arrays.asList("Categories", "Restaurants", "Lodging", "Shopping", "Parks", "Boat Launches"), AppHost.texts(categories));
		assertEquals("any attributes", label(filter));

		AppHost.tap(AppHost.find(categories, "Restaurants"));
		assertEquals("Restaurants", label(filter));
		// The check mark is the view with id 1001 in the tapped row, and a chosen row's mark has
		// green_check as its background.
		View check = ((View) AppHost.find(categories, "Restaurants").getParent()).findViewById(1001);
		assertEquals(R.drawable.green_check, shadowOf(check.getBackground()).getCreatedFromResId());
		// Two choices are counted, untapping one names the remaining choice again, and Clear All
		// returns to none.
		AppHost.tap(AppHost.find(categories, "Parks"));
		assertEquals("2 selected attributes", label(filter));
		AppHost.tap(AppHost.find(categories, "Parks"));
		assertEquals("Restaurants", label(filter));
		filter.findViewById(R.id.btnClearAll).performClick();
		AppHost.settle();
		assertEquals("any attributes", label(filter));

		AppHost.tap(AppHost.find(categories, "Restaurants"));
		AppHost.tap(AppHost.find(categories, "Shopping"));
		// Done with Restaurants and Shopping narrows the places to 9 and closes the filter.
		filter.findViewById(R.id.btnFilterDone).performClick();
		AppHost.settle();
		assertEquals(9, LocationListTest.listOf(places).getAdapter().getCount());
		assertTrue(AppHost.top(main) != filter);
	}

	@Test
	public void doneWithNothingChosenClearsTheFilter() throws Exception
	{
		MainActivity main = AppHost.launchMain();
		LocationListWidget places = LocationListTest.openPlaces(main);
		// A filter on category 4 is set on the widget directly; Done with nothing ticked must set
		// catIdList to null, and all 15 places come back.
		places.catIdList = new Integer[] { 4 };
		places.findViewById(R.id.filter).performClick();
		AppHost.settle();
		AppHost.top(main).findViewById(R.id.btnFilterDone).performClick();
		AppHost.settle();

		assertEquals(null, places.catIdList);
		assertEquals(15, LocationListTest.listOf(places).getAdapter().getCount());
	}
}
