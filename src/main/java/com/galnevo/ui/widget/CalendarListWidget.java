/*
 * Shows a list of calendars for a dashboard item and opens a tapped calendar as a new one-item
 * dashboard. The constructor sets the dashboard, organization and, when known, location values on
 * WebServiceUrl, then fetches the calendar list with an HTTP task. A non-null result is stored in
 * _calendars and a styled ListView replaces the widget's children; a null result shows a network
 * error dialog whose retry button repeats the whole load. Rows are built by an inner adapter and
 * share one touch listener. That listener highlights the row and, on release, hands a new
 * dashboard to the activity.
 */
package com.galnevo.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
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
import com.galnevo.application.R;
import com.galnevo.core.AsyncHttpTask;
import com.galnevo.core.Definitions.BehaviorOption;
import com.galnevo.core.UIUtils;
import com.galnevo.core.WebServiceUrl;
import com.galnevo.core.WebServiceUrl.ServiceType;
import com.galnevo.servicecontracts.CalendarListResult;
import com.galnevo.servicecontracts.CalendarResult;
import com.galnevo.servicecontracts.DashboardItemResult;
import com.galnevo.servicecontracts.DashboardResult;

import java.util.ArrayList;

/**
 * The widget is only ever built through its four-argument constructor, so the lint check for the
 * standard view constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
public class CalendarListWidget extends LinearLayout{

	/**
	 * Receives the new dashboard built when a calendar row is released.
	 */
	DashboardActivity _activity = null;
	Context _context;
	DashboardItemResult _result;
	private ListView itemListView;
	/**
	 * Stays null until the first successful response, and the adapter and touch listener read it
	 * by index.
	 */
	CalendarListResult _calendars;
	/**
	 * Supplies the divider, background and text colours for the list and its rows, and the colour
	 * values copied into each new dashboard.
	 */
	DashboardResult _dashboard;
	
	/**
	 * The request starts as soon as the widget is built, so the widget is empty until the response
	 * arrives.
	 */
	public CalendarListWidget(Context context, DashboardItemResult result, DashboardActivity activity, DashboardResult dashboard) {
		
		super(context);
		this.setOrientation(VERTICAL);
		
		this._context = context;
		_activity = activity;
		_result = result;
		_dashboard = dashboard;
		
		loadLocationCalendars();
		
	} 

    /**
     * The WebServiceUrl setters must run before buildUrl, which builds the request from the values
     * they set.
     */
    private void loadLocationCalendars() {
    	
    	// Capture updated location information
    	WebServiceUrl.setDashboardId(this._result.DashboardID);
    	WebServiceUrl.setOrganizationId(String.valueOf(this._result.OrganizationID));
    	double latitude = ConvergeApplication.gInstance.getLastKnownLocation().Latitude;
		double longitude = ConvergeApplication.gInstance.getLastKnownLocation().Longitude;
		// A reading of exactly 0,0 is taken as no fix, and any earlier coordinates are left in
		// place. A point such as 0, 12.5 still passes because only one coordinate has to be
		// non-zero.
		if(latitude != 0 || longitude != 0){
			WebServiceUrl.setLatitude(latitude);
			WebServiceUrl.setLongitude(longitude);
		}

		// Load calendars from back end service
    	final String requestUrl = WebServiceUrl.buildUrl(ServiceType.LoadCalendars);
		Log.v("Converge", requestUrl);

		// Runs in the background, so the constructor returns before any calendars are shown.
		new LoadLocationCalendarsTask(_context, requestUrl).execute();
    }

	/**
	 * A retry repeats the location update as well as the request, so a newer location fix is
	 * picked up.
	 */
	DialogInterface.OnClickListener retryLocationCalendarsClicker = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which){
			loadLocationCalendars();
		}
	};

    private class LoadLocationCalendarsTask extends AsyncHttpTask<CalendarListResult> {
        public LoadLocationCalendarsTask(Context context, String requestUrl) {
            super(context, requestUrl, CalendarListResult.class);
        }

        /**
         * Calendars are shown from progress updates, not from onPostExecute. A null result means
         * the request failed, and the retry dialog is shown instead.
         */
        protected void onProgressUpdate(Object... progress) {
            super.onProgressUpdate(progress);
            // The first progress value is expected to be the parsed CalendarListResult, or null on
            // failure.
            CalendarListResult result = (CalendarListResult)progress[0];
            if (result != null)
                showDashboard(result);
            else
                UIUtils.NetworkErrorMessage(_context, true, retryLocationCalendarsClicker);
        }

        /**
         * Only delegates, since the rows are already shown from the progress update.
         */
        protected void onPostExecute(CalendarListResult result){
            super.onPostExecute(result);
        }
    }
    
	/**
	 * Replaces the widget's children, so a second successful load after a retry shows one list,
	 * not two.
	 */
	private void showDashboard(CalendarListResult result) {
		
		// Remember calendars for later reference
		_calendars = result;
		
		this.removeAllViews();
		itemListView = new ListView(_context);
		itemListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Dashboard color
		int nColor = Color.argb((int) (_dashboard.WidgetDividerColor.Alpha * 255), _dashboard.WidgetDividerColor.Red, 
				_dashboard.WidgetDividerColor.Green, _dashboard.WidgetDividerColor.Blue);
		ColorDrawable color = new ColorDrawable(nColor);
		itemListView.setDivider(color);
		itemListView.setDividerHeight(1);
		itemListView.setHeaderDividersEnabled(true);
		itemListView.setFooterDividersEnabled(true);
		
		// Alpha is multiplied by 255 and cast to int, so 0.5 gives 127, because the cast drops the
		// .5.
		itemListView.setBackgroundColor(Color.argb((int) (_dashboard.WidgetBackgroundColor.Alpha * 255), 
				_dashboard.WidgetBackgroundColor.Red, _dashboard.WidgetBackgroundColor.Green, _dashboard.WidgetBackgroundColor.Blue));
		// A transparent cache hint keeps the list from drawing a solid colour behind rows while
		// scrolling over the dashboard background.
		itemListView.setCacheColorHint(Color.TRANSPARENT);
		// The version check limits this call to platform versions at or above the one named.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD_MR1) {
			itemListView.setOverscrollFooter(null);
		}

		// A height of 0 with weight 1 lets the list take all vertical space left in this vertical
		// layout.
		LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.FILL_PARENT,
		        0, 1);
		itemListView.setLayoutParams(lytParams);

		this.addView(itemListView);
		
		// Must be set after _calendars is assigned, since getCount reads its size.
		CustomListAdapter listAdapter = new CustomListAdapter(_context);
		this.itemListView.setAdapter(listAdapter);
		this.itemListView.setVisibility(View.VISIBLE);

	}
	
	private class CustomListAdapter extends BaseAdapter {
		
		/**
		 * TEXTVIEW_ID is also the base of the row tag that encodes the position.
		 */
		private final int TEXTVIEW_ID = 1000;
		private final int IMAGEVIEW_ID = 2000;
		private final int IMAGE_LAYOUT_ID = 50;

		public CustomListAdapter(Context context) {
			super();
		}

		@Override
		public int getCount() {	
			return _calendars.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A new row is built on every call and convertView is never reused, so each row gets a
		 * fresh tag for its own position.
		 */
		public View getView(int position,
			View convertView, ViewGroup parent) {

			CalendarResult calendar = _calendars.get(position);

			AbsListView.LayoutParams lstParams =
					new AbsListView.LayoutParams(
							AbsListView.LayoutParams.FILL_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT);

			LinearLayout row = new LinearLayout(_context);
			row.setLayoutParams(lstParams);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setPadding(10, 10, 20, 10);
			row.setGravity(android.view.Gravity.CENTER_VERTICAL);
			
			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			
			LinearLayout lay1 = new LinearLayout(_context);
			lay1.setLayoutParams(layoutParams1);
			lay1.setOrientation(LinearLayout.VERTICAL);
			lay1.setId(IMAGE_LAYOUT_ID);
		
			// The icon box is a fixed 80 by 80 pixels, not density-scaled.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(80, 80);
			layoutParams.gravity = android.view.Gravity.CENTER_VERTICAL;
			
			ImageView imgView = new ImageView(_context);
			imgView.setLayoutParams(layoutParams);
			imgView.setId(IMAGEVIEW_ID);
		
			lay1.addView(imgView);
			row.addView(lay1);
			
			// Zero width with weight 1 gives the name column the width left after the icon, so
			// long names are cut with an ellipsis on one line.
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			
			LinearLayout lay2 = new LinearLayout(_context);
			lay2.setLayoutParams(layoutParams2);
			lay2.setOrientation(LinearLayout.VERTICAL);
			lay2.setPadding(10, 2, 10, 2);
	
			LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
	
			TextView name = new TextView(_context);
			name.setId(TEXTVIEW_ID);
			name.setTextSize(20);
			name.setEllipsize(TextUtils.TruncateAt.END);
			name.setLayoutParams(layoutParams3);
			name.setSingleLine();
			lay2.addView(name);
	
			row.addView(lay2);

			imgView.setBackgroundResource(R.drawable.calendar_icon);
			// Stores 1000 plus the position, so row 3 gets tag 1003 and the touch listener
			// recovers 3 by subtracting TEXTVIEW_ID.
			name.setTag(TEXTVIEW_ID + position);
			name.setText(calendar.Name);
			name.setTextColor(Color.argb((int) (_dashboard.WidgetTextColor.Alpha * 255), _dashboard.WidgetTextColor.Red, 
					_dashboard.WidgetTextColor.Green, _dashboard.WidgetTextColor.Blue));
	
			// One listener instance serves every row and learns which row was touched from the tag
			// on its name view.
			row.setOnTouchListener(mTouchListener);		
	
			return row;
		}
		
		View.OnTouchListener mTouchListener = new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				TextView tv = (TextView)v.findViewById(TEXTVIEW_ID);
				// If the row tag is 1005, pos is 5 and the calendar at index 5 is used.
				int pos = (Integer)tv.getTag()-TEXTVIEW_ID;
				CalendarResult item = _calendars.get(pos);

				// Actions other than down, up and cancel, such as moves, change nothing but are
				// still consumed.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Update the background without reseting it
					v.setBackgroundColor(Color.argb(128, 40, 50, 170));
				} 
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Unhighlight
					v.setBackgroundColor(Color.argb(0, _dashboard.WidgetBackgroundColor.Red, 
							_dashboard.WidgetBackgroundColor.Green, _dashboard.WidgetBackgroundColor.Blue));
					
					// Open the selected calendar in a new dashboard
					ConvergeApplication application = ConvergeApplication.gInstance;
					// Takes the dashboard list for the current menu from the application and uses
					// its last entry as the source of the background image and dashboard id.
					ArrayList<DashboardResult> arrDashboard = application.mapMenuDashBoards.get(application.nCurMenuId);		
					DashboardResult dashboard = arrDashboard.get(arrDashboard.size()-1);
					DashboardResult newDashboard = new DashboardResult();
					newDashboard.BackgroundUrl = dashboard.BackgroundUrl;
					newDashboard.MenuText = item.Name;
					newDashboard.WidgetBackgroundColor = _dashboard.WidgetBackgroundColor;
					newDashboard.WidgetDividerColor = _dashboard.WidgetDividerColor;
					newDashboard.WidgetFooterColor = _dashboard.WidgetFooterColor;
					newDashboard.WidgetFooterGradientColor = _dashboard.WidgetFooterGradientColor;
					newDashboard.WidgetHeaderColor = _dashboard.WidgetHeaderColor;
					newDashboard.WidgetHeaderGradientColor = _dashboard.WidgetHeaderGradientColor;
					newDashboard.WidgetTextColor = _dashboard.WidgetTextColor;
					
					DashboardItemResult itemResult = new DashboardItemResult();
					// The new item pairs that dashboard's id with the tapped calendar's id, and
					// its behaviour value asks for a single calendar to be loaded.
					itemResult.DashboardID = dashboard.DashboardID;
					itemResult.CalendarID = item.CalendarID;
					itemResult.BehaviorID = BehaviorOption.LoadSingleCalendar;
					newDashboard.DashboardItems = new ArrayList<DashboardItemResult>();
					newDashboard.DashboardItems.add(itemResult);
		
					// The activity receives a dashboard with exactly one item, whose colours match
					// this widget's dashboard.
					_activity.goNextDashboard(newDashboard);
				}
				else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// Unhighlight
					v.setBackgroundColor(Color.argb(0, _dashboard.WidgetBackgroundColor.Red, 
							_dashboard.WidgetBackgroundColor.Green, _dashboard.WidgetBackgroundColor.Blue));
				}

				// Stops the scrollable list from scrolling when a list item is
				// pressed
				return true;
			}
		};
	}
}
