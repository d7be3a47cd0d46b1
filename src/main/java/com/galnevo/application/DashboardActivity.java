/*
 * Shows the dashboard on top of the current menu's stack in ConvergeApplication.mapMenuDashBoards.
 * onCreate inflates the layout, then loadDashboard adds a navigation bar, starts a background
 * image download and adds one widget per dashboard item. goNextDashboard pushes a dashboard onto
 * that stack and launches another DashboardActivity through goNextHistory. Each resume logs a view
 * of the current dashboard to the web service. The stack for app.nCurMenuId must exist, and
 * logView needs it non-empty.
 */
package com.galnevo.application;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.galnevo.core.ImageDownloader;
import com.galnevo.core.LogActionTask;
import com.galnevo.core.WebServiceUrl;
import com.galnevo.core.WebServiceUrl.ActionOption;
import com.galnevo.servicecontracts.DashboardItemResult;
import com.galnevo.servicecontracts.DashboardResult;
import com.galnevo.ui.widget.LocationListWidget;
import com.galnevo.ui.widget.NavBarWidget;
import com.galnevo.ui.widget.WidgetFactory;

import java.util.ArrayList;

public class DashboardActivity extends NavMapActivity {

	boolean 		bReLoad = false;
	LinearLayout 	container;
	LinearLayout 	navigationbar;
	LinearLayout 	overlay;
	LinearLayout 	bottombar;
	/**
	 * When true, onCreate skips inflating the layout and loading the dashboard.
	 */
	public boolean bSub = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
                
		if(bSub == false){
			// Must come before setContentView, because Android rejects window features requested
			// after content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dashboard);

			container = (LinearLayout)findViewById(R.id.container);
			navigationbar = (LinearLayout)findViewById(R.id.navbar);
			bottombar= (LinearLayout)findViewById(R.id.bottombar);
	        
	        loadDashboard();		
		}
    }
	
	@Override
	protected void onResume() {
		super.onResume();	
		Log.v("Converge", "Dashboard Resumed");
		
		// Runs on every resume, including the first one after onCreate, so each return to this
		// screen logs another view.
		logView();
		bReLoad = false;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// bReLoad is true only between onPause and the next onResume.
		bReLoad = true;
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override 
	public void onBackPressed() {
	    super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Takes the last dashboard on the current menu's stack and sets its id on WebServiceUrl before
	 * building the DashboardView action URL. It then sends the URL asynchronously through
	 * LogActionTask.
	 */
	private void logView()
	{
		ConvergeApplication app = (ConvergeApplication)this.getApplication();
		
		ArrayList<DashboardResult> arrDashboard;
		arrDashboard = app.mapMenuDashBoards.get(app.nCurMenuId); 
		DashboardResult dashboard = arrDashboard.get(arrDashboard.size()-1);
		
		WebServiceUrl.setDashboardId(dashboard.DashboardID);
		String reqUrl = WebServiceUrl.buildAction(ActionOption.DashboardView);
		Log.v("Converge", reqUrl);
		
		new LogActionTask(getParent(), reqUrl).execute();
	}
	
	private void loadDashboard() 
	{
		ConvergeApplication app = (ConvergeApplication)this.getApplication();
		
		ArrayList<DashboardResult> arrDashboard;
		arrDashboard = app.mapMenuDashBoards.get(app.nCurMenuId); 

		// An empty stack leaves nothing to show, so the activity finishes and the whole process
		// exits.
		if(arrDashboard.size() == 0){
			finish();		
			ConvergeApplication.Destroy();
			return;
		}
		
		if(bReLoad == true)
		{
			bottombar.removeAllViews();
			container.removeAllViews();
			overlay.removeAllViews();
			navigationbar.removeAllViews();
		}
		
		addNavigationBar();
		
		DashboardResult dashboard = arrDashboard.get(arrDashboard.size()-1);

		// The image URL is the web service host plus the relative BackgroundUrl, and the
		// downloader receives it together with the file name derived from BackgroundUrl.
		String strImgFile = ImageDownloader.getFileNamefromUrl(dashboard.BackgroundUrl);
		String strImgUrl = app.getWebServiceHost() + dashboard.BackgroundUrl;

		dashboardDownloader downloader = new dashboardDownloader(strImgUrl,strImgFile);
		downloader.execute();
		
		// A LoadLocationSlider widget clears everything added before it. For items [text, slider,
		// banner], the container ends with slider then banner. Items whose widget is null are
		// skipped.
		for (DashboardItemResult dashboardItem : dashboard.DashboardItems) 
		{
			View view = WidgetFactory.GetWidget(dashboardItem, this.getParent(), this, dashboard);
			if(view != null)
			{
				if(dashboardItem.BehaviorID == Definitions.BehaviorOption.LoadLocationSlider){
					container.removeAllViews();
					container.addView(view);
				}
				else
					container.addView(view);
			}
		}
	}
	
	/**
	 * With one or no dashboards on the stack, this is the root: no bar is added and
	 * LocationListWidget is marked as on the main map. With three dashboards, the back label is
	 * entry 1's MenuText and the title is entry 2's.
	 */
	private void addNavigationBar()
	{
		ConvergeApplication app = (ConvergeApplication)this.getApplication();
		
		ArrayList<DashboardResult> arrDashboard;
		arrDashboard = app.mapMenuDashBoards.get(app.nCurMenuId); 
		
		if(arrDashboard.size() <= 1)
		{
			LocationListWidget.bMainMapLocation = true;
		}
		else{
			LocationListWidget.bMainMapLocation = false;
			String strBack = arrDashboard.get(arrDashboard.size()-2).MenuText;
			String strTitle = arrDashboard.get(arrDashboard.size()-1).MenuText;
			
			NavBarWidget navWidget = new NavBarWidget(this.getParent(), strBack, strTitle, "", this);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		   			android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	    	navWidget.setLayoutParams(params);
			
			navigationbar.addView(navWidget);
		}	
	}
	
	public void goNextDashboard(DashboardResult dashboard)
	{
		ConvergeApplication app = (ConvergeApplication)getApplication();
		ArrayList<DashboardResult> arrDashboard = app.mapMenuDashBoards.get(app.nCurMenuId); 
		
		// The push must happen before the intent starts, because the new activity's loadDashboard
		// reads the last entry as its dashboard.
		arrDashboard.add(dashboard); 
		
		Log.v("Converge", "New Dashboard");
		Intent i = new Intent(getParent(), DashboardActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		goNextHistory("Dashboard",i);
	}
	
	public void goSubView()
	{
		Log.v("Converge", "New SubView");
		Intent i = new Intent(getParent(), SubActivity.class);	
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		goNextHistory("SubView",i);
	}
	
	public void goPrevDashboard()
	{
		super.onBackPressed();
	}
	
	private class dashboardDownloader extends ImageDownloader<String>
	{
		public dashboardDownloader(String strUrl, String strFile){
			super(strUrl, strFile);
		}
		
		@Override
		protected void onProgressUpdate(Drawable ... drawables) { 			
			super.onProgressUpdate(drawables);
			// Only the first drawable is applied, as the container's background.
			if(drawables != null && container != null)
				container.setBackgroundDrawable(drawables[0]);
		}
		
		@Override
	    protected void onPostExecute(String strFileName) 
	    {
			super.onPostExecute(strFileName);
	    }
	}
}
