/*
 * Requests a list of plexes for a dashboard item, shows each as a logo and a name, and lets the
 * user open the one they tap. Releasing a row stores the plex name in menutext, points
 * WebServiceUrl's static organization ids at that plex, and sends a LoadOrganization request. When
 * the response has a menu with items, showPlex opens the organization's plex dashboard titled with
 * the stored name. An empty or missing menu finishes the activity and calls
 * ConvergeApplication.Destroy. A null response from either request opens a network error dialog
 * whose retry button repeats that request.
 */
package com.galnevo.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnevo.application.ConvergeApplication;
import com.galnevo.application.DashboardActivity;
import com.galnevo.core.AsyncHttpTask;
import com.galnevo.core.ImageDownloader;
import com.galnevo.core.UIUtils;
import com.galnevo.core.WebServiceUrl;
import com.galnevo.core.WebServiceUrl.ServiceType;
import com.galnevo.servicecontracts.DashboardItemResult;
import com.galnevo.servicecontracts.DashboardResult;
import com.galnevo.servicecontracts.OrganizationResult;
import com.galnevo.servicecontracts.PlexItemResult;
import com.galnevo.servicecontracts.PlexResult;

import java.util.concurrent.RejectedExecutionException;

public class PlexWidget extends LinearLayout {
	
	Context				_context;
	DashboardActivity 	_activity = null;
	DashboardResult		_dashboard;
	DashboardItemResult _result;
	/**
	 * Read by the adapter and by the touch listener, which looks up the tapped plex by position.
	 */
	PlexResult			plexes;
	private ListView  	itemListView;
	/**
	 * Written by LoadOrganizationTask and read by showPlex. It holds the latest organization
	 * response.
	 */
	OrganizationResult _orgresult;
	/**
	 * Carries the tapped plex's name across the asynchronous request, until showPlex copies it
	 * into the dashboard.
	 */
	String menutext;

    /**
     * These are declared on the widget rather than the adapter because the touch listener, which
     * also reads TEXTVIEW_ID, lives at widget level.
     */
    final int TEXTVIEW_ID 		= 1000;
    final int IMAGEVIEW_ID 		= 2000;
    final int IMAGE_LAYOUT_ID 	= 50;
	
	public PlexWidget(Context context, DashboardItemResult _result, DashboardActivity activity, DashboardResult _dashboard) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		_context = context;
		_activity = activity;
		this._result = _result;
		this._dashboard = _dashboard;
		// The request starts during construction, so _result and _dashboard must already be
		// assigned.
		this.loadPlex();
	}
	
	private void loadPlex()
	{
		WebServiceUrl.setDashboardId(_result.DashboardID);
		WebServiceUrl.setOrganizationId(String.valueOf(_result.OrganizationID));
		
		
		double dLat = ConvergeApplication.gInstance.getLastKnownLocation().Latitude;
		double dLong = ConvergeApplication.gInstance.getLastKnownLocation().Longitude;
		// A location of exactly (0, 0) counts as unknown. WebServiceUrl then keeps any latitude
		// and longitude set by an earlier request.
		if(dLat != 0 || dLong != 0)
		{
			WebServiceUrl.setLatitude(dLat);
			WebServiceUrl.setLongitude(dLong);
		}
		
		String requestUrl = WebServiceUrl.buildUrl(ServiceType.LoadPlexes);
		Log.v("Converge", requestUrl);		
		new LoadPlexesTask(_context, requestUrl).execute();	
	}
	
	
	private void showDashboard(PlexResult result)
	{
		// The list is added to this layout without clearing existing children. The divider is
		// always white rather than taken from the dashboard.
		plexes = result;
		itemListView = new ListView(_context);
		itemListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		//Setting Divider Color
        int nColor = Color.WHITE;
        ColorDrawable color = new ColorDrawable(nColor);
        itemListView.setDivider(color);
        itemListView.setDividerHeight(1);
        itemListView.setHeaderDividersEnabled(true);
        itemListView.setFooterDividersEnabled(true);
        itemListView.setBackgroundColor(Color.argb((int)(_dashboard.WidgetBackgroundColor.Alpha * 255.0), _dashboard.WidgetBackgroundColor.Red, _dashboard.WidgetBackgroundColor.Green, _dashboard.WidgetBackgroundColor.Blue));
        itemListView.setCacheColorHint(Color.TRANSPARENT);
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
        {
        	itemListView.setOverscrollFooter(null);
        }
        
        // A height of 0 with weight 1 lets the list take the remaining vertical space.
        LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1);
        itemListView.setLayoutParams(lytParams);
		this.addView(itemListView);
			
		CustomListAdapter listAdapter = new CustomListAdapter(_context);
		itemListView.setAdapter(listAdapter);
		itemListView.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Creates a fresh row on every getView. getItem and getItemId return placeholders, and the
	 * position lives only in the name view's tag.
	 */
	private class CustomListAdapter extends BaseAdapter 
	{
		public CustomListAdapter(Context context) {
		}
		
		@Override
		public int getCount() {
			return plexes.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		class imgDownloader extends ImageDownloader<String> {
			public imgDownloader(ImageView imgView, String reqUrl, String saveFile) {
				super(imgView, reqUrl, saveFile);
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			PlexItemResult plex = plexes.get(position);
			
			//INIT WIDGETS
			
			AbsListView.LayoutParams lstParams = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	        LinearLayout row = new LinearLayout(_context);
	        row.setLayoutParams(lstParams);
	        row.setOrientation(LinearLayout.HORIZONTAL);
	        row.setPadding(20, 10, 20, 10);
	        row.setGravity(Gravity.CENTER_VERTICAL);
	        
	        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        LinearLayout lay1 = new LinearLayout(_context);
	        lay1.setLayoutParams(layoutParams1);
	        lay1.setOrientation(LinearLayout.VERTICAL);
	        lay1.setId(IMAGE_LAYOUT_ID);
	        
	        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(40, 40);
	        layoutParams.gravity = Gravity.CENTER_VERTICAL;
	        ImageView imgView = new ImageView(_context);
	        imgView.setLayoutParams(layoutParams);
	        imgView.setId(IMAGEVIEW_ID);
	        
	        lay1.addView(imgView);
	        row.addView(lay1);
	        
	        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
	        LinearLayout lay2 = new LinearLayout(_context);
	        lay2.setLayoutParams(layoutParams2);
	        lay2.setOrientation(LinearLayout.VERTICAL);
	        lay2.setPadding(10,5,10,5);
	        
	        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        TextView name = new TextView(_context);
	        // The name is the only view with TEXTVIEW_ID, so the touch listener always finds it
	        // and its position tag.
	        name.setId(TEXTVIEW_ID);
	        name.setTextSize(20);
	        name.setLayoutParams(layoutParams3);
	        name.setSingleLine();
	        name.setEllipsize(TextUtils.TruncateAt.END);
	        lay2.addView(name);
	        
	        row.addView(lay2);
	        
	        String strImgFile = ImageDownloader.getFileNamefromUrl(plex.LogoUrl);
			String strImgUrl  = ConvergeApplication.gInstance.getWebServiceHost() + plex.LogoUrl;
			// Unlike the offer list, no placeholder is set, so a missing file name or a failed
			// download leaves the icon area empty.
			if(strImgFile.length() > 0)
			{
				if(ImageDownloader.isCached(strImgFile))
				{
					imgView.setImageBitmap(ImageDownloader.getCacheBitmap(strImgFile));
				}
				else
				{
					imgDownloader downloader = new imgDownloader(imgView, strImgUrl, strImgFile);
					// If the executor rejects the download, the exception is dropped and the icon
					// stays empty.
					try {downloader.execute();} catch (RejectedExecutionException e){}
				}
			}
			
			// The row position is kept in the tag, offset by TEXTVIEW_ID
			name.setTag(position + TEXTVIEW_ID);
	        name.setText(plex.Name);
	        name.setTextColor(Color.argb((int)(_dashboard.WidgetTextColor.Alpha * 255.0), _dashboard.WidgetTextColor.Red, _dashboard.WidgetTextColor.Green, _dashboard.WidgetTextColor.Blue));
			row.setOnTouchListener(mTouchListener);
			
			return row;
		}
	};
		
	View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			TextView tv = (TextView)v.findViewById(TEXTVIEW_ID);
			// This reverses the tag offset. For example, a tag of 1002 gives row 2.
			int pos = (Integer)tv.getTag() - TEXTVIEW_ID;
			
			// The plex is looked up for every event, including ACTION_DOWN and ACTION_MOVE, but it
			// is only used on ACTION_UP.
			PlexItemResult plex = plexes.get(pos);
			if(event.getAction()==MotionEvent.ACTION_DOWN)
            {
            	v.setBackgroundColor(Color.argb(128, 40, 50, 170));
            }
            else if(event.getAction()==MotionEvent.ACTION_UP)
        	{
        		// Reaches the application through the activity, whereas requestLoadOrganization
        		// uses ConvergeApplication.gInstance.
        		ConvergeApplication app = (ConvergeApplication)_activity.getApplication();
        		v.setBackgroundColor(Color.argb(0, _dashboard.WidgetBackgroundColor.Red, _dashboard.WidgetBackgroundColor.Green, _dashboard.WidgetBackgroundColor.Blue));
        		// Saved now because the organization response arrives later, and showPlex needs
        		// the name of the plex that was tapped.
        		menutext=plex.Name;
        		// Replaces the organization id that loadPlex set with the plex's content
        		// organization. The app's own organization id is sent separately.
        		WebServiceUrl.setOrganizationId(String.valueOf(plex.ContentOrganizationID));
        		WebServiceUrl.setAppOrganizationId(String.valueOf(app.getOrganizationId()));
               	requestLoadOrganization();             	
        	}
        	else if(event.getAction()==MotionEvent.ACTION_CANCEL)
        	{
        		v.setBackgroundColor(Color.argb(0, _dashboard.WidgetBackgroundColor.Red, _dashboard.WidgetBackgroundColor.Green, _dashboard.WidgetBackgroundColor.Blue));
        	}
            
			// Consuming every event keeps the ListView's own click handling from running.
			// ACTION_UP is the only path to the next dashboard.
			return true;
		}
	};
	
	/**
	 * Repeats the plex list request, rebuilding its URL and location.
	 */
	DialogInterface.OnClickListener retryLoadPlexClicker = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			loadPlex();
		}
		
	};
	
	private class LoadPlexesTask extends AsyncHttpTask<PlexResult> {
		
		public LoadPlexesTask(Context context, String url) {
			super(context, url, PlexResult.class);
		}
		
		@Override
		protected void onProgressUpdate(Object... args) {
			super.onProgressUpdate(args);
			PlexResult result = (PlexResult) args[0];	
			if(result != null)		
				showDashboard(result);
			else
			{
				UIUtils.NetworkErrorMessage(_context, true, retryLoadPlexClicker);
			}
		}
		
		@Override
		protected void onPostExecute(PlexResult result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Retries LoadOrganization for the plex tapped last, because the ids and menutext set on that
	 * tap are still in place.
	 */
	DialogInterface.OnClickListener retryClicker = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			requestLoadOrganization();
		}
		
	};

	/**
	 * Three outcomes: a null response shows a retry dialog. A menu with at least one item opens
	 * the plex dashboard. Any other response finishes the activity and calls Destroy.
	 */
	private class LoadOrganizationTask extends AsyncHttpTask<OrganizationResult> {
		
		public LoadOrganizationTask(Context context, String url) {
			super(context, url, OrganizationResult.class);
		}
		
		@Override
		protected void onProgressUpdate(Object... args) {
			super.onProgressUpdate(args);
			// Kept in a field rather than passed along, since showPlex reads it from there.
			_orgresult  = (OrganizationResult) args[0];
			if(_orgresult == null)
			{
				UIUtils.NetworkErrorMessage(_context, true, retryClicker);
			}
			else if(_orgresult.AppMenu != null && _orgresult.AppMenu.MenuItems.size() > 0)
			{
				showPlex();
			}
			
			else{
				// The activity is finished first, then the application is torn down through
				// Destroy.
				_activity.finish();
				ConvergeApplication.Destroy();	
			}
	
		}
		
		@Override
		protected void onPostExecute(OrganizationResult result) {
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Fills the shared WebServiceUrl state needed for LoadOrganization. The organization ids set by
	 * the touch listener stay in place, so retryClicker repeats the same request.
	 */
	protected void requestLoadOrganization() {
		ConvergeApplication app = ConvergeApplication.gInstance;
		// Host, path, device id, version and application id are rewritten on every call, so this
		// request does not depend on what earlier requests left in WebServiceUrl.
		WebServiceUrl.setServicesHost(app.getWebServiceHost());
		WebServiceUrl.setServicesPath(app.getWebServiceContractsPath());
		WebServiceUrl.setDeviceId(app.getUniqueId());
		WebServiceUrl.setVersionNum(String.valueOf(app.getVersionNumber()));
		WebServiceUrl.setApplicationId(String.valueOf(app.getApplicationId()));
		
		double dLat = app.getLastKnownLocation().Latitude;
		double dLong = app.getLastKnownLocation().Longitude;
		// Same (0, 0) rule as loadPlex: an unknown location leaves the previous coordinates in
		// place.
		if(dLat != 0 || dLong != 0)
		{
			WebServiceUrl.setLatitude(dLat);
			WebServiceUrl.setLongitude(dLong);
		}
		
		String requestUrl = WebServiceUrl.buildUrl(ServiceType.LoadOrganization);
		Log.v("Converge", requestUrl);		
		new LoadOrganizationTask(_context, requestUrl).execute();	
	}
	
	/**
	 * Assumes the response's PlexDashboard is non-null. For example, after tapping a plex named
	 * "Downtown", that dashboard opens with MenuText "Downtown".
	 */
	private void showPlex()
	{
		this._orgresult.PlexDashboard.MenuText = menutext;
		_activity.goNextDashboard(this._orgresult.PlexDashboard);
	}
}
