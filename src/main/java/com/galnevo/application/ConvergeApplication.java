/*
 * Holds process-wide state for the app. On creation it starts GPS and network location updates
 * and, on first launch, copies a bundled SQLite database out of raw resources. It also keeps
 * per-menu dashboard stacks, device and session ids, cached icons and a Facebook session that the
 * activities use. onCreate must run first: it sets the location manager and listener that the
 * location methods use, sets gInstance, and calls initialize. initialize creates the preferences
 * editor that createDBFile, setSession and isSession depend on. Shared preferences store a
 * first-launch flag and the Facebook access token and its expiry.
 */
package com.galnevo.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.galnevo.core.ConvergeLocationListener;
import com.galnevo.core.FileUtility;
import com.galnevo.core.Http;
import com.galnevo.core.LocationPoint;
import com.galnevo.servicecontracts.DashboardResult;
import com.galnevo.servicecontracts.OrganizationResult;
import com.facebook.android.Facebook;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Process-wide state for the app. gInstance is set in onCreate, so the static Destroy only works
 * after the application has been created.
 */
public class ConvergeApplication extends Application
{
	/**
	 * Fallback coordinates returned by getLastKnownLocation when neither the listener nor either
	 * provider has a fix.
	 */
	public static final double DefaultLatitude = 0.0;
	public static final double DefaultLongitude = 0.0;
	
	public static ConvergeApplication gInstance = null;
	
	protected int nVersionNumber = 1;
	protected int nApplicationId = 2;
	
	protected String strDeviceId = "";
	protected String strSessionId = "";
	
	/**
	 * These are static and shared across the process, so the instance getters below return
	 * whatever was last assigned, or null and 0 until then.
	 */
	public static String WebServiceHost;
	public static String WebServiceContractsPath;
	public static int OrganizationId;
	public static String ApplicationName;
	private OrganizationResult _organization;
	private ConvergeLocationListener _locationListener;
	private LocationManager _locationManager;
	
	/**
	 * Maps a menu id to a stack of dashboards opened under it. DashboardActivity shows the last
	 * entry and uses the one before it to label the back button. initialize clears it.
	 */
	public HashMap<Integer, ArrayList<DashboardResult>> mapMenuDashBoards = new HashMap<Integer, ArrayList<DashboardResult>>();
	/**
	 * Key into mapMenuDashBoards for the menu currently shown; it starts at -1.
	 */
	public int nCurMenuId = -1;
	public static boolean bForeground = false;
	
	public Editor editor = null;
	public SharedPreferences mySharedPreferences = null;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// The manager and listener must exist before requestLocationUpdates runs below, and before
		// any of the location methods are called.
		_locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		_locationListener = new ConvergeLocationListener();
		
		gInstance = this;
		
		requestLocationUpdates();
		
		initialize();
	}
	
	public void initialize()
	{
		// Create db file when first use
		mySharedPreferences = getSharedPreferences("Converge", Activity.MODE_PRIVATE);
		editor = mySharedPreferences.edit();
		// A missing "Started" key reads as true, so only the first launch copies the database. The
		// flag is cleared before the copy runs, and a copy that fails sets it again, so the next
		// launch repeats it.
		boolean bStarted = mySharedPreferences.getBoolean("Started", true);
		if(bStarted == true){
			editor.putBoolean("Started", false);
			editor.commit();
			
			createDBFile();
		}
		
		mapMenuDashBoards.clear();
		
		// Facebook
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	}
	
	/**
	 * Rebuilds dataDir/databases/lat_longs.sqlite by joining the raw resources in arraySqliteFile
	 * end to end, in array order, so the parts must stay listed in sequence. Any exception during
	 * the copy is printed and sets the "Started" flag again. The streams are closed in finally
	 * whether or not the copy succeeded.
	 */
	public void createDBFile()
	{
		InputStream arrInStream[] = new InputStream[arraySqliteFile.length];
	    BufferedInputStream arrBuffer[] = new BufferedInputStream[arraySqliteFile.length];
	    FileOutputStream fileOut = null;
	    BufferedOutputStream outPut = null;
	    
		// Create dir
		String strPath = getApplicationInfo().dataDir;
	    File file = new File(strPath);
	    // mkdir creates one level at a time, so dataDir is made before its databases subfolder.
	    if(file.exists() == false)
	    	file.mkdir();
		
	    strPath += "/databases";
	    file = new File(strPath);
	    if(file.exists() == false)
	    	file.mkdir();
	    
	    try 
	    {
	    	strPath = String.format("%s/databases/%s",getApplicationInfo().dataDir, "lat_longs.sqlite");
	    	file = new File(strPath);
	    	
	    	boolean bExist = file.exists();
            // An existing file is deleted and recreated, so the copy never appends to an old
            // database.
            if(bExist == true){
            	file.delete();
                file.createNewFile();
			}
	    	
	    	// All raw streams are opened before the output stream, so a missing resource fails
	    	// before any bytes are written.
	    	for(int ii=0; ii<arraySqliteFile.length; ii++)
			{
				arrInStream[ii] = getResources().openRawResource(arraySqliteFile[ii]);
		    	arrBuffer[ii] = new  BufferedInputStream(arrInStream[ii]);
			}
	    	
        	fileOut = new FileOutputStream(file);
        	outPut = new BufferedOutputStream(fileOut);
	        
			// Concatenate the raw parts into one database file
			byte[] data = new byte[1024];
			int count;
			for(int ii=0; ii<arraySqliteFile.length; ii++){
	        	// Each part is read in 1024-byte chunks until read returns -1. For example, a
	        	// 2,500-byte part is written as 1024, 1024 and 452 bytes.
	        	while ((count = arrBuffer[ii].read(data, 0, data.length)) != -1) 
					outPut.write(data, 0, count);
		        outPut.flush();
			}
		}catch(Exception e){ 		
			e.printStackTrace(); 
			editor.putBoolean("Started", true);
			editor.commit();
		}finally {
			try {
				for(int ii=0; ii<arraySqliteFile.length; ii++){
					if(arrInStream[ii] != null)
						arrInStream[ii].close();
					if(arrBuffer[ii] != null)
						arrBuffer[ii].close();
					arrInStream[ii] = null;
					arrBuffer[ii] = null;
				}
				if(fileOut != null)
					fileOut.close();
				if(outPut != null)
					outPut.close();
			} catch (Exception e2){ }				
			
			arrInStream = null;
			arrBuffer = null;
		}
	}
	
	/**
	 * Stops location updates, then ends the whole process with System.exit, so no later lifecycle
	 * callbacks can be relied on.
	 */
	static public void Destroy()
	{
		gInstance.removeLocationUpdates();
		System.exit(0);
	}
	
	public void requestLocationUpdates()
	{
		// Both providers report to the same listener, at most about once per 60,000 ms (one
		// minute) and after at least 1 metre of movement.
		_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 1, _locationListener);
    	_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 1, _locationListener);
	}
	
	public void removeLocationUpdates()
	{
		_locationManager.removeUpdates(_locationListener);
	}
	
	/**
	 * Prefers the fix held by the listener. Otherwise it tries the GPS provider's cached location,
	 * then the network provider's, and falls back to DefaultLatitude/DefaultLongitude if both are
	 * null. It always returns a new LocationPoint, never null.
	 */
	public LocationPoint getLastKnownLocation()
	{
		LocationPoint loc = new LocationPoint();
		
		if(_locationListener.HaveLocation == true){
			loc.Latitude = _locationListener.Latitude;
			loc.Longitude = _locationListener.Longitude;
		}
        else{
        	Location location = _locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);            
            if(location == null)
            	location = _locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if(location == null){
            	loc.Latitude = DefaultLatitude;
                loc.Longitude = DefaultLongitude;
            }
            else{
                loc.Latitude = location.getLatitude();
                loc.Longitude = location.getLongitude();
            }
        }
		
		return loc;
	}
	
	public OrganizationResult getOrganization()
	{
		return _organization;
	}
	
	public void setOrganization(OrganizationResult organization)
	{
		_organization = organization;
	}
	
	/**
	 * Builds the id from telephony values when a TelephonyManager is available, and from the Wi-Fi
	 * MAC address otherwise. The result is cached in strDeviceId. If neither service is available,
	 * the method returns whatever strDeviceId held before.
	 */
	public String getUniqueId()
	{
		TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		
		if(tManager != null)
		{
			// Prefixing with "" turns a null result into the string "null", so hashCode below
			// never runs on null.
			String tmDevice = "" + tManager.getDeviceId();
	        String tmSerial = "" + tManager.getSimSerialNumber();
	        String androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), 
	        		android.provider.Settings.Secure.ANDROID_ID);

	        // The high 64 bits are the ANDROID_ID hash. The low 64 bits hold the device id hash in
	        // the upper half and the SIM serial hash in the lower half.
	        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) 
	        		| (tmSerial.hashCode() & 0xffffffffL));
	        strDeviceId = deviceUuid.toString();
		}
		else
		{
			WifiManager wManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			
			if(wManager != null)
			{
				WifiInfo wInfo = wManager.getConnectionInfo();
				strDeviceId = wInfo.getMacAddress();
			}
		}	
		
		return strDeviceId;
	}
	
	/**
	 * Each call replaces strSessionId with a new random UUID.
	 */
	public String genSessionId()
	{
		strSessionId = UUID.randomUUID().toString();
		
		return strSessionId;
	}
	
	/**
	 * Returns the local path for an icon. It downloads from the ServiceContractsHost string
	 * resource plus strUrl only when the file under getFilesDir is missing. Errors are only
	 * printed and the path is still returned, so callers get a path whether or not the file
	 * exists.
	 */
	public String getIcon(String strUrl)
	{
		String strFile;
		String strDir = getFilesDir().getAbsolutePath();
		
		try
		{
			File file = FileUtility.CreateFile(strDir, strUrl);

			if(file.exists() == false)
			{
				String serviceUrl = getString(R.string.ServiceContractsHost);
				String fullUrl = serviceUrl + strUrl;

				InputStream inStream = Http.RequestStream(fullUrl);
				file.createNewFile();

				FileUtility.WriteToFile(inStream, file);		
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		strFile = strDir + strUrl;
		
		return strFile;
	}
	
	public String getApplicationName()
	{
		return ApplicationName;
	}
	
	public String getWebServiceHost(){
		return WebServiceHost;
	}
	
	public String getWebServiceContractsPath(){
		return WebServiceContractsPath;
	}
	
	public int getOrganizationId()
	{
		return OrganizationId;
	}
	
	public int getVersionNumber(){
		return nVersionNumber;
	}

	public int getApplicationId(){
		return nApplicationId;
	}
	
	/**
	 * Raw resource parts of the database, which createDBFile copies in exactly this order.
	 */
	private final int[] arraySqliteFile = {
			R.raw.lat_longs000, R.raw.lat_longs001, R.raw.lat_longs002,
			R.raw.lat_longs003, R.raw.lat_longs004, R.raw.lat_longs005
	       };
	
	// Facebook
	public Facebook facebook;
	
	/**
	 * Stores the token and expiry under the keys that isSession reads back.
	 */
	public void setSession(String token, long token_expires)
	{
		editor.putLong("access_expires", token_expires);
		editor.putString("access_token", token);
		editor.commit();
	}
	
	/**
	 * Loads the stored token into facebook only when a token exists and its expiry is non-zero.
	 * The answer itself comes from the Facebook object's isSessionValid.
	 */
	public boolean isSession()
	{
		String access_token = mySharedPreferences.getString("access_token", null);
        long expires = mySharedPreferences.getLong("access_expires", 0);

        if(access_token != null && expires != 0) {      	
        	facebook.setAccessToken(access_token);
        	facebook.setAccessExpires(expires);
        }
        
        return facebook.isSessionValid();
	}
	
	/**
	 * Posts message to the user's feed through the "me/feed" path. The confirmation dialog on
	 * _context is built only if request returns without throwing; any I/O failure is just printed
	 * and no dialog appears.
	 */
	public void postMsgToFacebook(final Context _context, String message)
	{
        Bundle parameters = new Bundle();
        parameters.putString("access_token", facebook.getAccessToken());
        parameters.putString("message", message);

		try {
			facebook.request("me/feed", parameters, "POST" );
			
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			builder.setMessage("This has been posted to Facebook.  Thanks!");
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
