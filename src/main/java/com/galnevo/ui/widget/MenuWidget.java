/*
 * Builds a dashboard menu view. The constructor picks a horizontal row or a vertical list from the
 * item's display setting. loadMenu then stores the menu, dashboard and organization ids and the
 * location on WebServiceUrl, builds a LoadMenu URL and starts a LoadMenuTask. When the task
 * reports a MenuItemList, showDashboard keeps it in menuList and lays it out either as a row of
 * weighted icon-and-label cells or as a ListView fed by CustomListAdapter. Every item container
 * shares mTouchListener, which finds the item's position from its label's tag and hands that
 * item's dashboard to the activity; a failed load shows a network error dialog whose retry calls
 * loadMenu again.
 */
package com.galnevo.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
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
import com.galnevo.application.R;
import com.galnevo.core.AsyncHttpTask;
import com.galnevo.core.ImageDownloader;
import com.galnevo.core.UIUtils;
import com.galnevo.core.WebServiceUrl;
import com.galnevo.core.WebServiceUrl.ServiceType;
import com.galnevo.servicecontracts.DashboardItemResult;
import com.galnevo.servicecontracts.DashboardResult;
import com.galnevo.servicecontracts.MenuItemList;
import com.galnevo.servicecontracts.MenuItemResult;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class MenuWidget extends LinearLayout {
	DashboardActivity _activity = null;
	ArrayList<MenuItemResult> menuList;
	/**
	 * Set once in the constructor when MenuDisplayID is above 1; it chooses between the row and
	 * list layouts and the cell orientation in getView.
	 */
	boolean bHorizontal = false;
	/**
	 * Used both as the view id of each item's label, so a container can find its own label, and as
	 * the offset added to the item position in that label's tag.
	 */
	final int TEXTVIEW_ID = 1000;
    final int IMAGEVIEW_ID = 2000;
	public MenuWidget(Context context, DashboardItemResult result, DashboardActivity act, DashboardResult dashboardresult) {
		super(context);
		this._context = context;
		_activity = act;
		_result = result;
		_dashboard = dashboardresult;

		// Display ids 2 and up give a horizontal row; 1, 0 or negative values give a vertical
		// list.
		if(_result.MenuDisplayID > 1) {
			bHorizontal = true;
			this.setOrientation(LinearLayout.HORIZONTAL);
		}
		else this.setOrientation(LinearLayout.VERTICAL);

		// The widget starts empty; its children are added only after the menu request answers.
		loadMenu();
	}

	private class LoadMenuTask extends AsyncHttpTask<MenuItemList> {
		public LoadMenuTask(Context context, String r) {
			super(context, r, MenuItemList.class);
		}
		/**
		 * The loaded list arrives as the first progress value; null means the request failed, and
		 * the error dialog is wired to retry.
		 */
		protected void onProgressUpdate(Object... progress) {
			super.onProgressUpdate(progress);
			MenuItemList result = (MenuItemList) progress[0];
			if(result != null) showDashboard(result);
        	else UIUtils.NetworkErrorMessage(_context, true, retryLoadMenuClicker);
		}
		protected void onPostExecute(MenuItemList result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Retry reruns the whole load, setting the request values again and starting a new task.
	 */
	DialogInterface.OnClickListener retryLoadMenuClicker = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			loadMenu();
		}
	};

	private void loadMenu() {
		// These values are set on WebServiceUrl itself, before the URL is built from
		// ServiceType.LoadMenu.
		WebServiceUrl.setMenuId(_result.LoadMenuID);
		WebServiceUrl.setDashboardId(_result.DashboardID);
		WebServiceUrl.setOrganizationId(String.valueOf(_result.OrganizationID));
		
		double latitude = ConvergeApplication.gInstance.getLastKnownLocation().Latitude;
    	double longitude = ConvergeApplication.gInstance.getLastKnownLocation().Longitude;
    	// A location of exactly 0,0 is not sent, so the request then goes out without coordinates
    	// set by this call.
    	if(latitude != 0.0 || longitude != 0.0) {
    		WebServiceUrl.setLatitude(latitude);
        	WebServiceUrl.setLongitude(longitude);
    	}
 
        String requestUrl = WebServiceUrl.buildUrl(ServiceType.LoadMenu);
        Log.v("Converge", requestUrl);

        new LoadMenuTask(_context, requestUrl).execute();
	}

	private void showDashboard(MenuItemList result) {
		// Kept for the touch listener and the adapter, which both look items up by position.
		menuList = result;
		if(bHorizontal) showHorizontalMenu();
		else showVerticalMenu();
	}

	private void showHorizontalMenu() {
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		
		// Alpha comes as a fraction and is scaled to 0..255 with truncation, so 0.5 gives 127; the
		// two colors form a top-to-bottom gradient behind the row.
		int[] nGradColor = {
				Color.argb((int)(_dashboard.WidgetHeaderColor.Alpha * 255), _dashboard.WidgetHeaderColor.Red, _dashboard.WidgetHeaderColor.Green, _dashboard.WidgetHeaderColor.Blue),
				Color.argb((int)(_dashboard.WidgetHeaderGradientColor.Alpha * 255), _dashboard.WidgetHeaderGradientColor.Red, _dashboard.WidgetHeaderGradientColor.Green, _dashboard.WidgetHeaderGradientColor.Blue)
		};
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, nGradColor);
		this.setBackgroundDrawable(drawable);
		
		// Shared by every icon: a fixed 40 by 40 size, centered above the label with a bottom
		// margin of 5.
		LayoutParams layout1 = new LayoutParams(40, 40, 0);
		layout1.gravity = Gravity.CENTER_HORIZONTAL;
		layout1.setMargins(0,0,0,5);
		LayoutParams layout2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int i = 0;
		for(MenuItemResult iter : this.menuList) {
			// A 2-wide divider goes before every item but the first, so 3 items give 2 dividers.
			if(i > 0) {
				TextView divider = new TextView(_context);
				LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				divider.setLayoutParams(layout);
				divider.setWidth(2);
				divider.setText("");
				divider.setBackgroundColor(Color.argb((int)(_dashboard.WidgetDividerColor.Alpha * 255), _dashboard.WidgetDividerColor.Red, _dashboard.WidgetDividerColor.Green, _dashboard.WidgetDividerColor.Blue));
				this.addView(divider);
			}
			// Zero width with weight 1 makes all cells share the row width equally.
			LayoutParams layoutParams1 = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);

			LinearLayout lay1 = new LinearLayout(_context);
			lay1.setLayoutParams(layoutParams1);
			lay1.setOrientation(LinearLayout.VERTICAL );
			lay1.setGravity(Gravity.CENTER_HORIZONTAL);
			lay1.setPadding(0, 10, 0, 10);
			ImageView imgView = new ImageView(_context);
			imgView.setLayoutParams(layout1); 
			imgView.setId(IMAGEVIEW_ID);
			lay1.addView(imgView);
			
			TextView menuText = new TextView(_context);
			menuText.setId(TEXTVIEW_ID);
			menuText.setTextSize(12);
			menuText.setLayoutParams(layout2);
			menuText.setSingleLine();
			lay1.addView(menuText);
			
			String strImgFile = ImageDownloader.getFileNamefromUrl(iter.Dashboard.IconUrl);
			String strImgUrl = ConvergeApplication.gInstance.getWebServiceHost() + iter.Dashboard.IconUrl;
			// The icon is fetched from the web service host plus the item's IconUrl and saved
			// under the file name taken from that URL.
			new imgDownloader(imgView, strImgUrl, strImgFile).execute();

	        // the tag keeps the item position, offset by TEXTVIEW_ID
	        menuText.setTag(TEXTVIEW_ID+i);
			menuText.setText(iter.Dashboard.MenuText);
			menuText.setTextColor(Color.argb((int)(_dashboard.WidgetTextColor.Alpha * 255), _dashboard.WidgetTextColor.Red, _dashboard.WidgetTextColor.Green, _dashboard.WidgetTextColor.Blue));
			// The listener is set on the cell, not the label, and reaches the label through its
			// id.
			lay1.setOnTouchListener(mTouchListener);
			this.addView(lay1);
			i++;
		}
	}

	OnTouchListener mTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Position comes back from the label's tag: the third item is tagged 1002, and 1002
			// minus 1000 gives index 2.
			LinearLayout lay = (LinearLayout)view;
			TextView tv = (TextView) lay.findViewById(TEXTVIEW_ID);
			int pos = ((Integer)tv.getTag())-TEXTVIEW_ID;
			int action = event.getAction();
			// Down shows a half-transparent blue highlight; up and cancel reset to a fully
			// transparent color, and only up opens the item's dashboard.
			if(action == MotionEvent.ACTION_DOWN) {
				view.setBackgroundColor(Color.argb(128, 40, 50, 170));
            } else if(action == MotionEvent.ACTION_UP){
				DashboardResult dashboard = menuList.get(pos).Dashboard;
				view.setBackgroundColor(Color.argb(0, _dashboard.WidgetBackgroundColor.Red, _dashboard.WidgetBackgroundColor.Green, _dashboard.WidgetBackgroundColor.Blue));
				_activity.goNextDashboard(dashboard);
			} else if(action == MotionEvent.ACTION_CANCEL) {
                view.setBackgroundColor(Color.argb(0, _dashboard.WidgetBackgroundColor.Red, _dashboard.WidgetBackgroundColor.Green, _dashboard.WidgetBackgroundColor.Blue));
            }
			// Consuming every event, down included, is what keeps the later up and cancel events
			// coming to this view.
			return true;
		}
	};
	
	private class CustomListAdapter extends BaseAdapter
	{    
		public CustomListAdapter(Context context) {
		}
	
		/**
		 * getItem and getItemId return a fixed null and 0, so item data is reached only through
		 * getView and menuList.
		 */
		public int getCount() { return menuList.size(); }
		public Object getItem(int position) { return null; }
		public long getItemId(int position) { return 0; }
		/**
		 * Builds a new row on each call, ignoring convertView: icon, weighted label and chevron.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			DashboardResult dashboard = menuList.get(position).Dashboard;
			
			AbsListView.LayoutParams lstParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout reCon = new LinearLayout(_context); 
			// In a row the icon sits above the label; in a list it sits to its left.
			if(bHorizontal) {
				reCon.setOrientation(LinearLayout.VERTICAL);
				reCon.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			else {
				reCon.setOrientation(LinearLayout.HORIZONTAL);
				reCon.setGravity(Gravity.CENTER_VERTICAL);
			}
			reCon.setLayoutParams(lstParams);
			reCon.setPadding(20, 10, 20, 10);

			LayoutParams layout3 = new LayoutParams(40, 40, 0);
			layout3.gravity = Gravity.CENTER_VERTICAL;
			ImageView imgView = new ImageView(_context);
			imgView.setLayoutParams(layout3);
			imgView.setId(IMAGEVIEW_ID);
			reCon.addView(imgView);

			// Weight 1 lets the label take the width left between icon and chevron, ending with an
			// ellipsis when too long.
			LayoutParams layoutParams1 = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			layoutParams1.setMargins(20,0,10,0);
			TextView menuText = new TextView(_context);
			menuText.setId(TEXTVIEW_ID);
			menuText.setTextSize(20);
			menuText.setEllipsize(TextUtils.TruncateAt.END);
			menuText.setLayoutParams(layoutParams1);
			menuText.setSingleLine();
			reCon.addView(menuText);

			LayoutParams layout4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layout4.gravity = Gravity.CENTER_VERTICAL;
			ImageView rightIcon = new ImageView(_context);
			rightIcon.setLayoutParams(layout4);
			rightIcon.setBackgroundResource(R.drawable.chevron_n);
			reCon.addView(rightIcon);
			
			String strImgFile = ImageDownloader.getFileNamefromUrl(dashboard.IconUrl);
			String strImgUrl = ConvergeApplication.gInstance.getWebServiceHost() + dashboard.IconUrl;
			// An empty file name means no icon; a cached bitmap is set at once, otherwise a
			// download starts, and if the executor refuses it the row simply keeps no icon.
			if(strImgFile.length() > 0)	{
				if(ImageDownloader.isCached(strImgFile)) imgView.setImageBitmap(ImageDownloader.getCacheBitmap(strImgFile));
				else {
					imgDownloader downloader = new imgDownloader(imgView, strImgUrl, strImgFile);
					try { downloader.execute(); } catch(RejectedExecutionException e) {}					
				}
			}
			
			// Same tag scheme as the row cells, so mTouchListener works for both layouts.
			menuText.setTag(TEXTVIEW_ID+position);
			menuText.setText(dashboard.MenuText);
			menuText.setTextColor(Color.argb((int)(_dashboard.WidgetTextColor.Alpha * 255), _dashboard.WidgetTextColor.Red, _dashboard.WidgetTextColor.Green, _dashboard.WidgetTextColor.Blue));
			reCon.setOnTouchListener(mTouchListener);
			return reCon;
		}
	}

	private void showVerticalMenu() {
		itemListView = new ListView(_context);
		itemListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		int nColor = Color.argb((int)(_dashboard.WidgetDividerColor.Alpha * 255), _dashboard.WidgetDividerColor.Red, _dashboard.WidgetDividerColor.Green, _dashboard.WidgetDividerColor.Blue);
		ColorDrawable color = new ColorDrawable(nColor);
		itemListView.setDivider(color);
		itemListView.setDividerHeight(1);
		itemListView.setHeaderDividersEnabled(true);
		itemListView.setFooterDividersEnabled(true);
		
		// The call is guarded by the SDK level, so older devices skip it.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD_MR1) {
			itemListView.setOverscrollFooter(null);
		}
		if(_result.MenuDisplayID > 1) {
			int[] nGradColor = {
				Color.argb((int)(_dashboard.WidgetHeaderColor.Alpha * 255), _dashboard.WidgetHeaderColor.Red, _dashboard.WidgetHeaderColor.Green, _dashboard.WidgetHeaderColor.Blue),
				Color.argb((int)(_dashboard.WidgetHeaderGradientColor.Alpha * 255), _dashboard.WidgetHeaderGradientColor.Red, _dashboard.WidgetHeaderGradientColor.Green, _dashboard.WidgetHeaderGradientColor.Blue)
			};
			GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, nGradColor);
			itemListView.setBackgroundDrawable(drawable);
		} else {
			itemListView.setBackgroundColor(Color.argb((int)(_dashboard.WidgetBackgroundColor.Alpha * 255), _dashboard.WidgetBackgroundColor.Red, _dashboard.WidgetBackgroundColor.Green, _dashboard.WidgetBackgroundColor.Blue));
		}
		// A transparent cache color hint keeps the list background from being drawn over with a
		// solid color while scrolling.
		itemListView.setCacheColorHint(Color.TRANSPARENT);
		// Zero height with weight 1 lets the list fill the space left in this vertical layout.
		LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
		itemListView.setLayoutParams(lytParams); 
		this.addView(itemListView);
		
		CustomListAdapter listAdapter = new CustomListAdapter(_context);
		itemListView.setAdapter(listAdapter);
		itemListView.setVisibility(View.VISIBLE);
	}

	DashboardItemResult _result;
	private ListView itemListView;
	Context _context;
	DashboardResult _dashboard;
	/**
	 * Fixes ImageDownloader's type parameter to String and adds nothing else.
	 */
	class imgDownloader extends ImageDownloader<String> {
	    public imgDownloader(ImageView imgView, String reqUrl, String saveFile) {
			super(imgView, reqUrl, saveFile);
		}	
	}
}
