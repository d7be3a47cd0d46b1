/*
 * Calls app code directly, not through screens. ConvergeApplication.getIcon saves a served icon
 * under the files directory and then reuses it. WebServiceUrl builds service, action and page URLs
 * from static values set beforehand, so each URL test sets every value it expects before building.
 * ConvergeDatabase answers city and zip prefix queries only while it is open.
 */
package com.galnevo.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.galnevo.core.WebServiceUrl;
import com.galnevo.database.ConvergeDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Job 20: getIcon, WebServiceUrl's builders and the city and zip lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest
{
	@Test
	public void getIconDownloadsOnceAndReturnsTheCachedFile() throws Exception
	{
		AppHost.prepare();
		ConvergeApplication app = ConvergeApplication.gInstance;

		// The result is the files directory plus the icon's path, and its bytes must equal the
		// served copy under stubs/webservice, so this first call downloads it.
		String path = app.getIcon("/images/icon_home.png");
		assertEquals(app.getFilesDir().getAbsolutePath() + "/images/icon_home.png", path);
		assertArrayEquals(Files.readAllBytes(new File("stubs/webservice/images/icon_home.png").toPath()), Files.readAllBytes(new File(path).toPath()));

		// The cached file is cut to one byte before asking again; the same path comes back and the
		// length stays 1, so the second call reads the cache instead of downloading.
		Files.write(new File(path).toPath(), new byte[] { 1 });
		assertEquals(path, app.getIcon("/images/icon_home.png"));
		assertEquals(1, new File(path).length());
	}

	@Test
	public void theBuildersWriteEveryValueTheyAreGiven()
	{
		WebServiceUrl.setServicesHost("http://host");
		WebServiceUrl.setServicesPath("/Services");
		WebServiceUrl.setDeviceId("d");
		WebServiceUrl.setVersionNum("1");
		WebServiceUrl.setOrganizationId("101");
		WebServiceUrl.setApplicationId("2");
		WebServiceUrl.setAppOrganizationId("100");
		WebServiceUrl.setSessionId("s");
		WebServiceUrl.setLatitude(30.5);
		WebServiceUrl.setLongitude(-88.25);
		WebServiceUrl.setMenuId(11);
		WebServiceUrl.setDashboardId(1001);
		WebServiceUrl.setLocationId(301);
		WebServiceUrl.setCalendarId(1);
		WebServiceUrl.setResultSet(2);
		WebServiceUrl.setCategoryIdList(new Integer[] { 3, 7 });

		// Every service URL opens with these four values. The expected strings also fix the order
		// of the rest, so reordering the appends in WebServiceUrl breaks these asserts.
		String common = "deviceId=d&versionNumber=1&organizationId=101&applicationId=2";
		assertEquals("http://host/Services/LoadOrganization?" + common + "&longitude=-88.25&latitude=30.5&appOrganizationId=100&sessionIdentifier=s",
				WebServiceUrl.buildUrl(WebServiceUrl.ServiceType.LoadOrganization));
		assertEquals("http://host/Services/LoadMenu?" + common + "&appOrganizationId=100&latitude=30.5&longitude=-88.25&menuId=11&sessionIdentifier=s",
				WebServiceUrl.buildUrl(WebServiceUrl.ServiceType.LoadMenu));
		// The category ids are joined with commas: {3, 7} gives categoryIdList=3,7.
		assertEquals("http://host/Services/LocationSearch?" + common + "&appOrganizationId=100&latitude=30.5&longitude=-88.25&resultSet=2&categoryIdList=3,7&dashboardId=1001&sessionIdentifier=s",
				WebServiceUrl.buildUrl(WebServiceUrl.ServiceType.LocationSearch));
		assertTrue(WebServiceUrl.buildUrl(WebServiceUrl.ServiceType.LoadOffers).endsWith("&sessionIdentifier=s&locationId=301"));
		assertTrue(WebServiceUrl.buildUrl(WebServiceUrl.ServiceType.LoadCalendar).endsWith("&locationId=301&categoryIdList=3,7"));
		// These types are given as raw numbers, and only the trailing session parameter is
		// checked.
		for (int type : new int[] { 1, 4, 9, 11 })
			assertTrue(WebServiceUrl.buildUrl(type).endsWith("&sessionIdentifier=s"));

		// Action URLs put actionId first and appOrganizationId before applicationId, unlike
		// service URLs; DashboardView is written as actionId 30.
		assertEquals("http://host/Services/LogAction?actionId=30&deviceId=d&versionNumber=1&organizationId=101&appOrganizationId=100&applicationId=2&sessionIdentifier=s&latitude=30.5&longitude=-88.25&dashboardId=1001",
				WebServiceUrl.buildAction(WebServiceUrl.ActionOption.DashboardView));
		// buildUri must parse into the expected scheme, host, path segments and query values.
		Uri uri = WebServiceUrl.buildUri(WebServiceUrl.ServiceType.LoadMenu);
		assertEquals("http", uri.getScheme());
		assertEquals("host", uri.getHost());
		assertEquals(Arrays.asList("Services", "LoadMenu"), uri.getPathSegments());
		assertEquals("11", uri.getQueryParameter("menuId"));
	}

	@Test
	public void unknownServicesAndActionsAreRefused()
	{
		// Two known types without a service URL and an unknown 42 must each throw
		// UnsupportedOperationException; the AssertionError fails the test if building returns
		// instead.
		for (int type : new int[] { WebServiceUrl.ServiceType.LoadDashboard, WebServiceUrl.ServiceType.LogAction, 42 })
		{
			try
			{
				WebServiceUrl.buildUrl(type);
				throw new AssertionError("built service " + type);
			}
			catch (UnsupportedOperationException e)
			{
			}
		}
		try
		{
			WebServiceUrl.buildAction(WebServiceUrl.ActionOption.FirstUse);
			throw new AssertionError("built action 1");
		}
		catch (UnsupportedOperationException e)
		{
		}
	}

	@Test
	public void webUrlParamsAddOnlyTheMissingDefaults()
	{
		WebServiceUrl.setDeviceId("d");
		WebServiceUrl.setVersionNum("1");
		WebServiceUrl.setOrganizationId("101");
		WebServiceUrl.setApplicationId("2");
		WebServiceUrl.setSessionId("s");
		WebServiceUrl.setLatitude(30.5);
		WebServiceUrl.setLongitude(-88.25);

		// An empty query receives all seven defaults in this order.
		assertEquals("http://x/page?deviceId=d&versionNumber=1&organizationId=101&applicationId=2&sessionIdentifier=s&latitude=30.5&longitude=-88.25",
				WebServiceUrl.getWebUrlParams("http://x/page?"));
		// Keys the page already has keep their value and place; only the missing ones are appended
		// after them.
		assertEquals("http://x/page?deviceId=mine&organizationId=7&versionNumber=1&applicationId=2&sessionIdentifier=s&latitude=30.5&longitude=-88.25",
				WebServiceUrl.getWebUrlParams("http://x/page?deviceId=mine&organizationId=7"));
		// A URL without '?' gives the same result, so the separator is added when absent.
		assertEquals(WebServiceUrl.getWebUrlParams("http://x/page?"), WebServiceUrl.getWebUrlParams("http://x/page"));
	}

	@Test
	public void theBundledDatabaseFindsCitiesAndZipCodesByPrefix()
	{
		ConvergeDatabase database = new ConvergeDatabase();
		// Before open, a query answers null rather than throwing, and the same holds after close.
		assertNull(database.queryCity("Bay", true));
		database.open(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "databases/" + ConvergeDatabase.DATABASE_NAME).getPath());

		// With true the prefix matches city text, with false zip codes: '36509' finds a row at
		// latitude 30.4035 and '365' finds six.
		assertEquals("Bayou La Batre, AL", database.queryCity("Bay", true).get(0).text);
		assertEquals(30.4035f, database.queryCity("36509", false).get(0).latitude, 0.0001f);
		assertEquals(6, database.queryCity("365", false).size());
		// An empty prefix gives ten rows, and a prefix with no match gives null rather than an
		// empty list.
		assertEquals(10, database.queryCity("", true).size());
		assertNull(database.queryCity("Zzz", true));
		database.close();
		assertNull(database.queryCity("Bay", true));

		// It opens again after a close.
		database.open(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "databases/" + ConvergeDatabase.DATABASE_NAME).getPath());
		assertEquals("Bayou La Batre, AL", database.queryCity("Bay", true).get(0).text);
		database.close();
	}
}
