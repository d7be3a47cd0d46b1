/*
 * Startup screen that loads the organization from a web service before anything else is shown.
 * onCreate copies host, path, ids, session and last known location from ConvergeApplication into
 * WebServiceUrl's static settings, builds a LoadOrganization URL, and starts a
 * LoadOrganizationTask. The parsed result arrives in onProgressUpdate and is stored on the
 * application. The screen then opens MainActivity, shows a network error whose retry repeats the
 * whole request, or closes the application when there is no menu.
 */
package com.galnevo.application;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;

import com.galnevo.core.AsyncHttpTask;
import com.galnevo.core.UIUtils;
import com.galnevo.core.WebServiceUrl;
import com.galnevo.core.WebServiceUrl.ServiceType;
import com.galnevo.servicecontracts.OrganizationResult;

public class OrganizationActivity extends Activity {
	
	/**
	 * Last applied background id, shared by all instances so a recreated activity shows it again;
	 * 0 means none has been set.
	 */
	static int nBackgroundResource = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.dashboard);
        requestLoadOrganization();  
		
		ConvergeApplication.bForeground = true;
		
		setBackGround(nBackgroundResource);
	}

    public void setBackGround(int nBackgroundId)
    {
    	// A 0 id is ignored, so the current background and the stored id stay as they are.
    	if (nBackgroundId != 0) {
	    	LinearLayout linearLayout = (LinearLayout)findViewById(R.id.container);
	        linearLayout.setBackgroundResource(nBackgroundId);
	        nBackgroundResource = nBackgroundId;
    	}
    }

    protected void requestLoadOrganization()
    {
        ConvergeApplication app = (ConvergeApplication)getApplication();
        // WebServiceUrl keeps these values in static setters, and buildUrl below reads them, so
        // they must all be set before the URL is built.
        WebServiceUrl.setServicesHost(app.getWebServiceHost());
        WebServiceUrl.setServicesPath(app.getWebServiceContractsPath());
        WebServiceUrl.setDeviceId(app.getUniqueId());       
        WebServiceUrl.setVersionNum(String.valueOf(app.getVersionNumber()));
        WebServiceUrl.setApplicationId(String.valueOf(app.getApplicationId()));
        WebServiceUrl.setOrganizationId(String.valueOf(app.getOrganizationId()));
        WebServiceUrl.setAppOrganizationId(String.valueOf(app.getOrganizationId()));
        WebServiceUrl.setSessionId(app.genSessionId());
    	double latitude = app.getLastKnownLocation().Latitude;
    	double longitude = app.getLastKnownLocation().Longitude;
    	// A location of exactly (0.0, 0.0) counts as unknown, and no coordinates are set for it.
    	if (latitude != 0.0 || longitude != 0.0) {
	        WebServiceUrl.setLatitude(latitude);
	        WebServiceUrl.setLongitude(longitude);
    	}
        String url = WebServiceUrl.buildUrl(ServiceType.LoadOrganization);  
        
        Log.v("Converge", url);
        
        UIUtils.getDisplayMetricsDensity(this);
            
        // Call the asynchronous task
        LoadOrganizationTask task = new LoadOrganizationTask(this, url);
        task.execute();            	
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		
		ConvergeApplication.bForeground = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private class LoadOrganizationTask extends AsyncHttpTask<OrganizationResult> {

		public LoadOrganizationTask(Context context, String url) {
			super(context, url, OrganizationResult.class);
		}
		
	    @Override
	    protected void onProgressUpdate(Object... wrapper) {
	        super.onProgressUpdate(wrapper);
	        
	        // The parsed OrganizationResult comes as the first progress value and may be null when
	        // the request fails.
	        OrganizationResult result = (OrganizationResult)wrapper[0];
		
	        ConvergeApplication app = (ConvergeApplication)OrganizationActivity.this.getApplication();
	        
			// The result is stored before it is checked, so a failed load also replaces the
			// application's organization with null.
			app.setOrganization(result);
			
	    	if (result == null) {
	    		// Retrying calls requestLoadOrganization, which resets every URL setting and
	    		// starts a new task.
	    		UIUtils.NetworkErrorMessage(OrganizationActivity.this, true, retryClicker);
	    	}
	    	else if (result.AppMenu != null && result.AppMenu.MenuItems.size() > 0) {

				// load dashboard
				showDashBoard();
	    	}
	    	else {
    			// nothing to display
    			OrganizationActivity.this.finish();
    			// With no menu items there is nothing to show, so both the screen and the
    			// application shut down.
    			ConvergeApplication.Destroy();
	    	}
	    }
	    
	    @Override
	    protected void onPostExecute(OrganizationResult result)
	    {
	    	super.onPostExecute(result);
	    }
	} 
	
	private boolean showDashBoard() {
        
		Intent i = new Intent(OrganizationActivity.this, MainActivity.class);
		OrganizationActivity.this.startActivity(i);
        // Finishing removes this screen from the back stack, so Back from MainActivity does not
        // come back here.
        OrganizationActivity.this.finish();
    	overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Used only as the retry button handler of the network error dialog.
	 */
	DialogInterface.OnClickListener retryClicker = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			requestLoadOrganization();
		}
	};
}
