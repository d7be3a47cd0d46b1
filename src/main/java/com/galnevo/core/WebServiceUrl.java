/*
 * Assembles web service request URLs from one static map of named values that the public setters
 * fill in beforehand. buildUrl combines the stored host and path, a service name chosen from a
 * ServiceType code, and a query string whose parameter set and order depend on the service.
 * buildAction does the same for the LogAction service, adding one identifier that depends on an
 * ActionOption code. getWebUrlParams appends any missing default parameters to an arbitrary URL.
 * Every build reads whatever values the setters last stored, so the host, path and identifiers
 * must be set before building.
 */
package com.galnevo.core;

import android.net.Uri;

import java.util.HashMap;

/**
 * This class takes in some basic data
 * and creates a URL
 * 
 */
public class WebServiceUrl
{
	
    	/**
    	 * Integer service codes passed to buildUrl and buildUri. getServiceName and
    	 * getServiceParam both switch on them, and a code must be handled by both for buildUrl to
    	 * return a URL.
    	 */
    	public static class ServiceType
    	{
    		public static final int LoadOrganization = 0;
    		public static final int LoadLocation = 1;
    		public static final int LoadCalendar = 2;
    		public static final int LoadMenu = 3;
    		public static final int LoadSearchCategories = 4;
    		public static final int LoadDashboard = 5;
    		public static final int LocationSearch = 6;
    		public static final int LoadLocationTweets = 7;
    		public static final int LoadOrganizationTweets = 8;
    		public static final int LoadPlexes = 9;
    		public static final int LoadOffers = 10;
    		public static final int LoadCalendars = 11;
    		public static final int LogAction = 12;
    	}

	/**
	 * Each entry serves both as the key in mapServiceUrl and as the query parameter name written
	 * into the URL. Its position is the index that a KEYNAME constant refers to, so reordering or
	 * inserting entries shifts every mapping.
	 */
	private static final String[] arrUrlItems =
		{
			"host",
			"path",
			"deviceId",
			"versionNumber",
			"organizationId",
			"applicationId",
			"latitude",
			"longitude",
			"appOrganizationId",
	        "sessionIdentifier",
			"accessCodeList",
			"persistAccessCode",
			"resultSet",
			"dashboardId",
			"menuId",
			"locationId",
			"categoryIdList",
			"calendarId",
			"tweetId",
			"offerId",
			"url",
			"seconds"
		};
	
	/**
	 * Indexes into arrUrlItems. The constants for positions 10 to 21 are declared after the
	 * setters, and each value must match the entry's position in the array.
	 */
	private static final int KEYNAME_HOST = 0;
	private static final int KEYNAME_PATH = 1;
	private static final int KEYNAME_DEVICEID = 2;
	private static final int KEYNAME_VERSION = 3;
	private static final int KEYNAME_ORG = 4;
	private static final int KEYNAME_APPID = 5;
	private static final int KEYNAME_LAT = 6;
	private static final int KEYNAME_LONG = 7;
	private static final int KEYNAME_APPORGID = 8;
    private static final int KEYNAME_SESSIONID = 9;
    
	/**
	 * Shared store that all setters write and all builders read. Nothing in this class removes an
	 * entry, so a value stays in place across builds until a setter overwrites it.
	 */
	private static HashMap<String, String> mapServiceUrl = new HashMap<String, String>();
	

	/**
	 * Index overload that resolves the constant to its key name, so a KEYNAME constant beyond the
	 * array's last index fails here.
	 */
	private static String getUrlItemValue(int KeyName)
	{
		return getUrlItemValue(arrUrlItems[KeyName]);
	}
	
	private static String getUrlItemValue(String KeyName)
	{
		// Produces a "name=value" pair from the stored value exactly as stored. A key that was
		// never set formats as the text "null", for example "menuId=null".
		String result = String.format("%s=%s", KeyName, mapServiceUrl.get(KeyName));
		
		return result;
	}
     
	private static String getLogActionUri(int actionId)
	{
        // Base query for every logged action, built as actionId followed by device, version,
        // organization, app organization, application and session pairs. For actionId 5 it begins
        // "?actionId=5&deviceId=...".
        String result = String.format("?actionId=%d&%s&%s&%s&%s&%s&%s", actionId, getUrlItemValue(KEYNAME_DEVICEID), getUrlItemValue(KEYNAME_VERSION),
                getUrlItemValue(KEYNAME_ORG), getUrlItemValue(KEYNAME_APPORGID), getUrlItemValue(KEYNAME_APPID), getUrlItemValue(KEYNAME_SESSIONID));
        
        // Location is only appended when both coordinates are known
        if (mapServiceUrl.containsKey(arrUrlItems[KEYNAME_LAT])  && mapServiceUrl.containsKey(arrUrlItems[KEYNAME_LONG]))
        {
        	
            String latValue = getUrlItemValue(KEYNAME_LAT);
        	String lonValue = getUrlItemValue(KEYNAME_LONG);
            result += String.format("&%s&%s", latValue, lonValue);
        }
		
		return result;
	}
    
	private static String getServiceName(int serviceType)
		throws UnsupportedOperationException
	{
        // Stays null for the service codes that have no name below.
        String result = null;
        
        switch(serviceType)
        {
            case ServiceType.LoadOrganization:
                result = "LoadOrganization";
                break;
                
            case ServiceType.LoadLocation:
                result = "LoadLocation";
                break;
                
            case ServiceType.LoadCalendar:
            	result = "LoadCalendar";
            	break;
                
            case ServiceType.LoadMenu:
                result = "LoadMenu";
                break;
                
            case ServiceType.LoadSearchCategories:
                result = "LoadSearchCategories";
                break;
            	
            // These three codes return a null name, and buildUrl still throws for them afterward
            // because getServiceParam has no case for them.
            case ServiceType.LoadDashboard:
            case ServiceType.LoadLocationTweets:
            case ServiceType.LoadOrganizationTweets:
            	break;
                
            case ServiceType.LocationSearch:
                result = "LocationSearch";
                break;
                
            case ServiceType.LoadPlexes:
                result = "LoadPlexes";
                break;
                
            case ServiceType.LoadOffers:
                result = "LoadOffers";
                break;
                
            case ServiceType.LoadCalendars:
                result = "LoadCalendars";
                break;
                
            case ServiceType.LogAction:
                result = "LogAction";
                break;
                
            // Any code outside 0 to 12 ends here.
            default:
                throw new UnsupportedOperationException();
        }
        
        return result;
    }
	
	/**
	 * Starts from the shared log-action query and appends at most one identifier pair chosen by
	 * the action group. For OfferLike with offer id 9 stored, the result ends "&offerId=9".
	 */
	private static String getLogActionParam(int actionId)
		throws UnsupportedOperationException
	{
        String result = "";
        // Computed before the switch, so this base is built even for action codes that go on to
        // throw.
        String serviceUrl = getLogActionUri(actionId);
        

        switch(actionId)
        {         
        	// Map views log only the base query, with no extra identifier.
        	case WebServiceUrl.ActionOption.MapView:
                result = serviceUrl;
                break;
   
            // Call, directions, emailed and Facebook location actions all append the stored
            // locationId pair.
            case WebServiceUrl.ActionOption.OutboundCall:
            case WebServiceUrl.ActionOption.GetDirections:
            case WebServiceUrl.ActionOption.EmailedLocation:
            case WebServiceUrl.ActionOption.FacebookLocation:
                result = getUrlItemValue(KEYNAME_LOCATIONID);
                result = String.format("%s&%s", serviceUrl, result);
                break;
            
            // All offer-related actions listed here append the stored offerId pair.
            case WebServiceUrl.ActionOption.OfferView:
            case WebServiceUrl.ActionOption.OfferLike:
            case WebServiceUrl.ActionOption.OfferEmailShare:
            case WebServiceUrl.ActionOption.OfferFacebookShare:
            case WebServiceUrl.ActionOption.OfferActivate:
            case WebServiceUrl.ActionOption.OfferReceived:
                result = getUrlItemValue(KEYNAME_OFFERID);
                result = String.format("%s&%s", serviceUrl, result);
                break;
            
            case WebServiceUrl.ActionOption.CalendarView:
                result = String.format("%s&%s", serviceUrl, result);
                break;
            
            // Dashboard views append dashboardId, end-of-session actions append seconds, and
            // calendar event likes append calendarId.
            case WebServiceUrl.ActionOption.DashboardView:
            	result = getUrlItemValue(KEYNAME_DASHBOARDID);
            	result = String.format("%s&%s", serviceUrl, result);
            	break;
            
            case WebServiceUrl.ActionOption.EndSession:
            	result = getUrlItemValue(KEYNAME_SECONDS);
            	result = String.format("%s&%s", serviceUrl, result);
            	break;
            
            case WebServiceUrl.ActionOption.CalendarEventLike:
            	result = getUrlItemValue(KEYNAME_CALENDARID);
            	result = String.format("%s&%s", serviceUrl, result);
            	break;
                
            // Action codes not listed above, for example FirstUse or SearchResults, are rejected.
            default:
                throw new UnsupportedOperationException();
        }

        

        return result;
    }    
    
	/**
	 * Chooses the query builder for a service code. LoadDashboard, both tweet codes and LogAction
	 * have no case here, so buildUrl throws for them. LogAction URLs come from buildAction
	 * instead.
	 */
	private static String getServiceParam(int serviceType)
            throws UnsupportedOperationException
        {
            String result;
                      
            switch(serviceType)
            {
                case ServiceType.LoadOrganization:
                    result = getLoadOrganizationUri();
                    break;
                    
                case ServiceType.LoadLocation:
                	result = getLoadLocationListUri();
                	break;
                	
                case ServiceType.LoadCalendar:
                	result = getLoadCalendarUri();
                	break;
                	
                case ServiceType.LoadMenu:
                	result = getLoadMenuUri();
                	break;
                
                case ServiceType.LoadSearchCategories:
                	result = getLoadSearchCategoriesUri();
                	break;
                	
                case ServiceType.LocationSearch:
                	result = getLocationSearchUri();
                	break;
                	
                case ServiceType.LoadPlexes:
                	result = getLoadPlexesUri();
                	break;
                	
                case ServiceType.LoadOffers:
                	result = getLoadOffersUri();
                	break;
                	
                case ServiceType.LoadCalendars:
                	result = getLoadCalendarsUri();
                	break;
                
                default:
                    throw new UnsupportedOperationException();
            }
            
            return result;
        }
	
	/**
	 * Each query builder below uses its own parameter set and order. This one places longitude
	 * before latitude and carries no identifiers beyond the common ones.
	 */
	private static String getLoadOrganizationUri()
	{
		String result = String.format("?%s&%s&%s&%s&%s&%s&%s&%s",
				getUrlItemValue(KEYNAME_DEVICEID),
				getUrlItemValue(KEYNAME_VERSION),
				getUrlItemValue(KEYNAME_ORG),
				getUrlItemValue(KEYNAME_APPID),
				getUrlItemValue(KEYNAME_LONG),
				getUrlItemValue(KEYNAME_LAT),
				getUrlItemValue(KEYNAME_APPORGID),
				getUrlItemValue(KEYNAME_SESSIONID));
		return result;
	}
	
	/**
	 * Common parameters plus menuId, with latitude and longitude before the menu and session
	 * pairs.
	 */
	private static String getLoadMenuUri()
	{
		String result = String.format("?%s&%s&%s&%s&%s&%s&%s&%s&%s",
				getUrlItemValue(KEYNAME_DEVICEID),
				getUrlItemValue(KEYNAME_VERSION),
				getUrlItemValue(KEYNAME_ORG),
				getUrlItemValue(KEYNAME_APPID),
				getUrlItemValue(KEYNAME_APPORGID),
				getUrlItemValue(KEYNAME_LAT),
				getUrlItemValue(KEYNAME_LONG),
				getUrlItemValue(KEYNAME_MENUID),
				getUrlItemValue(KEYNAME_SESSIONID));
		return result;
	}
	
	/**
	 * Includes both locationId and dashboardId, so both should be set before loading a location
	 * list.
	 */
	private static String getLoadLocationListUri()
	{
		String result = String.format("?%s&%s&%s&%s&%s&%s&%s&%s&%s&%s",
				getUrlItemValue(KEYNAME_DEVICEID),
				getUrlItemValue(KEYNAME_VERSION),
				getUrlItemValue(KEYNAME_ORG),
				getUrlItemValue(KEYNAME_APPID),
				getUrlItemValue(KEYNAME_APPORGID),
				getUrlItemValue(KEYNAME_LOCATIONID),
				getUrlItemValue(KEYNAME_DASHBOARDID),
				getUrlItemValue(KEYNAME_LAT),
				getUrlItemValue(KEYNAME_LONG),
		                getUrlItemValue(KEYNAME_SESSIONID));
		
		
		return result;
	}
	
	/**
	 * Only the common device, version, organization, application, position and session pairs are
	 * included.
	 */
	private static String getLoadSearchCategoriesUri()
	{
		String result = String.format("?%s&%s&%s&%s&%s&%s&%s&%s",
				getUrlItemValue(KEYNAME_DEVICEID),
				getUrlItemValue(KEYNAME_VERSION),
				getUrlItemValue(KEYNAME_ORG),
				getUrlItemValue(KEYNAME_APPID),
				getUrlItemValue(KEYNAME_APPORGID),
				getUrlItemValue(KEYNAME_LAT),
				getUrlItemValue(KEYNAME_LONG),
				getUrlItemValue(KEYNAME_SESSIONID));
				
		return result;
	}
	
	/**
	 * Common parameters plus dashboardId.
	 */
	private static String getLoadPlexesUri()
	{
		String result = String.format("?%s&%s&%s&%s&%s&%s&%s&%s&%s",
				getUrlItemValue(KEYNAME_DEVICEID),
				getUrlItemValue(KEYNAME_VERSION),
				getUrlItemValue(KEYNAME_ORG),
				getUrlItemValue(KEYNAME_APPID),
				getUrlItemValue(KEYNAME_APPORGID),
				getUrlItemValue(KEYNAME_DASHBOARDID),
				getUrlItemValue(KEYNAME_LAT),
				getUrlItemValue(KEYNAME_LONG),
				getUrlItemValue(KEYNAME_SESSIONID));
				
		return result;
	}
	
	/**
	 * Common parameters plus dashboardId, with locationId placed last after the session pair.
	 */
	private static String getLoadOffersUri()
	{
		String result = String.format("?%s&%s&%s&%s&%s&%s&%s&%s&%s&%s",
				getUrlItemValue(KEYNAME_DEVICEID),
				getUrlItemValue(KEYNAME_VERSION),
				getUrlItemValue(KEYNAME_ORG),
				getUrlItemValue(KEYNAME_APPID),
				getUrlItemValue(KEYNAME_APPORGID),
				getUrlItemValue(KEYNAME_DASHBOARDID),
				getUrlItemValue(KEYNAME_LAT),
				getUrlItemValue(KEYNAME_LONG),
				getUrlItemValue(KEYNAME_SESSIONID),
				getUrlItemValue(KEYNAME_LOCATIONID));
				
		return result;
	}
	
	/**
	 * This is the widest query, with twelve pairs. Besides the common ones it carries dashboardId,
	 * calendarId, locationId and categoryIdList, and it puts appOrganizationId before
	 * applicationId.
	 */
	private static String getLoadCalendarUri()
	{
		String result = String.format("?%s&%s&%s&%s&%s&%s&%s&%s&%s&%s&%s&%s",
				getUrlItemValue(KEYNAME_DEVICEID),
				getUrlItemValue(KEYNAME_VERSION),
				getUrlItemValue(KEYNAME_ORG),
				getUrlItemValue(KEYNAME_APPORGID),
				getUrlItemValue(KEYNAME_APPID),
				getUrlItemValue(KEYNAME_DASHBOARDID),
				getUrlItemValue(KEYNAME_CALENDARID),
				getUrlItemValue(KEYNAME_LAT),
				getUrlItemValue(KEYNAME_LONG),
		                getUrlItemValue(KEYNAME_SESSIONID),
		                getUrlItemValue(KEYNAME_LOCATIONID),
		                getUrlItemValue(KEYNAME_CATEGORYIDLIST));
				
		return result;
	}
	
	/**
	 * Same pair set and order as the plexes query.
	 */
	private static String getLoadCalendarsUri()
	{
		String result = String.format("?%s&%s&%s&%s&%s&%s&%s&%s&%s",
		                getUrlItemValue(KEYNAME_DEVICEID),
		                getUrlItemValue(KEYNAME_VERSION),
		                getUrlItemValue(KEYNAME_ORG),
		                getUrlItemValue(KEYNAME_APPID),
		                getUrlItemValue(KEYNAME_APPORGID),
		                getUrlItemValue(KEYNAME_DASHBOARDID),
		                getUrlItemValue(KEYNAME_LAT),
		                getUrlItemValue(KEYNAME_LONG),
		                getUrlItemValue(KEYNAME_SESSIONID));
				
		return result;
	}	
	
	/**
	 * Adds resultSet, categoryIdList and dashboardId after the position pairs.
	 */
	private static String getLocationSearchUri()
	{
		String result = String.format("?%s&%s&%s&%s&%s&%s&%s&%s&%s&%s&%s",
				getUrlItemValue(KEYNAME_DEVICEID),
				getUrlItemValue(KEYNAME_VERSION),
				getUrlItemValue(KEYNAME_ORG),
				getUrlItemValue(KEYNAME_APPID),
				getUrlItemValue(KEYNAME_APPORGID),
				getUrlItemValue(KEYNAME_LAT),
				getUrlItemValue(KEYNAME_LONG),				
				getUrlItemValue(KEYNAME_RESULTSET),
				getUrlItemValue(KEYNAME_CATEGORYIDLIST),
				getUrlItemValue(KEYNAME_DASHBOARDID),
		                getUrlItemValue(KEYNAME_SESSIONID));
				
		return result;
	}
	
	/**
	 * buildUrl places the host and the path side by side with no separator, so any slash between
	 * them must be part of one of the two stored values.
	 */
	public static void setServicesHost(String servicesHost)
	{
		mapServiceUrl.put(arrUrlItems[KEYNAME_HOST], servicesHost);
	}
	
	public static void setServicesPath(String servicesPath)
	{
		mapServiceUrl.put(arrUrlItems[KEYNAME_PATH], servicesPath);
	}
	
	public static void setDeviceId(String deviceId)
	{
		mapServiceUrl.put(arrUrlItems[KEYNAME_DEVICEID], deviceId);
	}
	
	public static void setVersionNum(String versionNum)
	{
		mapServiceUrl.put(arrUrlItems[KEYNAME_VERSION], versionNum);
	}
	
	public static void setOrganizationId(String orgId)
	{
		mapServiceUrl.put(arrUrlItems[KEYNAME_ORG], orgId);
	}
	
	public static void setApplicationId(String appId)
	{
		mapServiceUrl.put(arrUrlItems[KEYNAME_APPID], appId);
	}
	
	/**
	 * Stored as Double.toString text, so 40.5 becomes "longitude=40.5" in the query.
	 */
	public static void setLongitude(double longitude)
	{
		mapServiceUrl.put(arrUrlItems[KEYNAME_LONG], Double.toString(longitude));
	}
	
	public static void setLatitude(double latitude)
	{
		mapServiceUrl.put(arrUrlItems[KEYNAME_LAT], Double.toString(latitude));
	}

	/**
	 * Stored under the key name appOrganizationId, which is distinct from the organizationId set
	 * by setOrganizationId.
	 */
	public static void setAppOrganizationId(String appOrgId)
	{
		mapServiceUrl.put(arrUrlItems[KEYNAME_APPORGID], appOrgId);
	}

    /**
     * The value is stored under the key sessionIdentifier, and that name is what appears in each
     * query.
     */
    public static void setSessionId(String sessionId)
    {
        mapServiceUrl.put(arrUrlItems[KEYNAME_SESSIONID], sessionId);
    }
	
	/**
	 * Indexes for the identifier keys, matching positions 10 to 21 of arrUrlItems.
	 */
	private static final int KEYNAME_ACCESSCODE = 10;
	private static final int KEYNAME_PERSISTACCESS = 11;
	private static final int KEYNAME_RESULTSET = 12;
	private static final int KEYNAME_DASHBOARDID = 13;
	private static final int KEYNAME_MENUID = 14;
	private static final int KEYNAME_LOCATIONID = 15;
	private static final int KEYNAME_CATEGORYIDLIST = 16;
	private static final int KEYNAME_CALENDARID = 17;
	private static final int KEYNAME_TWEETID = 18;
	private static final int KEYNAME_OFFERID = 19;
	private static final int KEYNAME_URL = 20;
	private static final int KEYNAME_SECONDS = 21;
	
	
	public static void setAccessCodeList(String accessCodeList)
	{
		mapServiceUrl.put(arrUrlItems[KEYNAME_ACCESSCODE], accessCodeList);
	}
	
	/**
	 * Stored as the text "true" or "false".
	 */
	public static void setPersistAccessCode(boolean persistAccessCode)
	{
		mapServiceUrl.put(arrUrlItems[KEYNAME_PERSISTACCESS], String.valueOf(persistAccessCode));
	}
	
	/**
	 * The int setters below each store their value as decimal text, so a dashboard id of 12
	 * appears as "dashboardId=12".
	 */
	public static void setResultSet(int resultSet)
	{
		mapServiceUrl.put(arrUrlItems[KEYNAME_RESULTSET], String.valueOf(resultSet));
	}
	public static void setDashboardId(int dashboardId)
	{
		mapServiceUrl.put(arrUrlItems[KEYNAME_DASHBOARDID], String.valueOf(dashboardId));
	}
	
	public static void setMenuId(int menuId)
	{
		mapServiceUrl.put(arrUrlItems[KEYNAME_MENUID], String.valueOf(menuId));
	}
	
	public static void setLocationId(int locationId)
	{
		mapServiceUrl.put(arrUrlItems[KEYNAME_LOCATIONID], String.valueOf(locationId));
	}
	
	/**
	 * Joins the ids with commas and no spaces, so {3, 7, 12} is stored as "3,7,12".
	 */
	public static void setCategoryIdList(Integer[] catIdList)
	{
		// The catIdList will come in as an array.
		// We need to use comma separated list.
		String idlist = "";
		// A null array and an empty array both store an empty value, which formats as
		// "categoryIdList=".
		if (catIdList != null)
		{
			for (int i = 0; i < catIdList.length; i++)
			{
				// Only the first element is written without a leading comma. A null element is
				// written as the text "null".
				if (i == 0)
					idlist = String.valueOf(catIdList[i]);
				else
					idlist += "," + String.valueOf(catIdList[i]);
			}
			mapServiceUrl.put(arrUrlItems[KEYNAME_CATEGORYIDLIST], idlist);
		}
		else
			mapServiceUrl.put(arrUrlItems[KEYNAME_CATEGORYIDLIST], "");
		
	}
	
	public static void setCalendarId(int calendarId)
	{
		mapServiceUrl.put(arrUrlItems[KEYNAME_CALENDARID], String.valueOf(calendarId));
	}
    
    	public static void setOfferId(int offerId)
	{
		mapServiceUrl.put(arrUrlItems[KEYNAME_OFFERID], String.valueOf(offerId));
	}
    
    	public static void setSeconds(int nSeconds)
	{
		mapServiceUrl.put(arrUrlItems[KEYNAME_SECONDS], String.valueOf(nSeconds));
	}
	
	/**
	 * Builds host, path, "/", the service name and the query. With host "H" and path "P", LoadMenu
	 * yields "HP/LoadMenu?deviceId=...".
	 */
	public static String buildUrl(int serviceType)
	{
		// The name is resolved first, so a code outside 0 to 12 throws here before any query is
		// built.
		String serviceName = getServiceName(serviceType);
		String serviceParams = getServiceParam(serviceType);
		String result = String.format("%s%s/%s%s",					
				mapServiceUrl.get(arrUrlItems[KEYNAME_HOST]),
				mapServiceUrl.get(arrUrlItems[KEYNAME_PATH]),
				serviceName,
				serviceParams);
		
		return result;
	}
    
	public static String buildAction(int actionId)
	{
		// The service name is always the one mapped to LogAction, whatever the action code.
		final int serviceType = ServiceType.LogAction;

    		String serviceName = getServiceName(serviceType);
		// Throws UnsupportedOperationException for action codes that getLogActionParam does not
		// handle.
		String actionParams = getLogActionParam(actionId);


    		// Uses the same layout as buildUrl, so a logged action reads
    		// "HP/LogAction?actionId=...".
    		String result = String.format("%s%s/%s%s",					
				mapServiceUrl.get(arrUrlItems[KEYNAME_HOST]),
				mapServiceUrl.get(arrUrlItems[KEYNAME_PATH]),
				serviceName,
				actionParams);
		
		return result;
	}

	/**
	 * Wraps buildUrl in an android.net.Uri, so it throws for the same service codes.
	 */
	public static Uri buildUri(int serviceType)
	{
		String url = buildUrl(serviceType);
		// The URL is parsed, so the Uri keeps its scheme, host, path and query.
		Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
		Uri uri = uriBuilder.build();

		return uri;
	}
	
	
	/**
	 * Appends device, version, organization, application, session, latitude and longitude pairs
	 * that the given URL lacks, in that order. Starting from "X?a=1" with none present, the result
	 * becomes "X?a=1&deviceId=...&versionNumber=...", continuing through longitude.
	 */
	public static String getWebUrlParams(String sUrl) {
		String sEncodedUrl = sUrl;

		/*
		 * If the url is missing any of the default parameters, then add the
		 * parameter to the end of the url
		 */

		int[] arrayId = { KEYNAME_DEVICEID, KEYNAME_VERSION, KEYNAME_ORG,
				KEYNAME_APPID, KEYNAME_SESSIONID,
				KEYNAME_LAT, KEYNAME_LONG };

		// After the first pair is added to a URL that had no "?", the URL contains one, so each
		// later pair takes the "&" branch.
		for (int i = 0; i < arrayId.length; i++)
		{
			// The test is a plain substring search of the unmodified input for the key name, so
			// the name appearing anywhere in it, even inside another parameter or path, counts as
			// present.
			if (!sUrl.contains(arrUrlItems[arrayId[i]]))
			{
				// If the URL ends with '?', the parameter is appended without a leading '&', and a
				// URL with no '?' gets one first. Otherwise it is appended with '&'.
				if (sEncodedUrl.lastIndexOf("?") == sEncodedUrl.length() - 1)
				{
					sEncodedUrl += getUrlItemValue(arrayId[i]);
				}
				else if (sEncodedUrl.indexOf("?") < 0)
				{
					sEncodedUrl += "?" + getUrlItemValue(arrayId[i]);
				}
				else
				{
					sEncodedUrl += "&" + getUrlItemValue(arrayId[i]);
				}
			}
		}

		return sEncodedUrl;
	}
	
	/**
	 * Integer action codes passed to buildAction and sent as actionId. Only the codes listed in
	 * getLogActionParam's cases produce a URL, and every other code throws.
	 */
	public static class ActionOption
	{
            public static final int FirstUse = 1;                
            public static final int LoadOrganization = 2;                
            public static final int SearchResults = 3;
            public static final int LocationView = 4;
            public static final int MapView = 5;
            public static final int OutboundCall = 6;
            public static final int AddMembership = 7;
            public static final int LoadCategories = 8;
            public static final int URLView = 9;
            public static final int TestLog = 10;
            public static final int GetDirections = 11;
            public static final int EmailedLocation = 12;
            public static final int EmailedTweet = 13;
            public static final int FacebookLocation = 14;
            public static final int FacebookTweet = 15;
            public static final int LoadPlexList = 16;
            public static final int LoadLocationTweets = 17;
            public static final int LoadOrganizationTweets = 18;
            public static final int TelAportView = 19;
            public static final int LoadOfferList = 20;
            public static final int OfferView = 21;
            public static final int OfferLike = 22;
            public static final int LoadCalendarList = 23;
            public static final int CalendarView = 24;
            public static final int Depricated1 = 25;
            public static final int Depricated2 = 26;
            public static final int BannerView = 27;
            public static final int OfferEmailShare = 28;
            public static final int OfferFacebookShare = 29;
            public static final int DashboardView = 30;
            public static final int LocationLike = 31;
            public static final int EndSession = 32;
            public static final int CalendarEventLike = 33;
            public static final int OfferActivate = 34;
            public static final int OfferReceived = 35;
            public static final int FormSubmission = 36;
            public static final int EmailedFeedItem = 37;
            public static final int FacebookFeedItem = 38;
            public static final int PushNotificationAppLaunch = 39;    
		
	}
    	
}
