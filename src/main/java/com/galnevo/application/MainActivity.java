/*
 * Shows one tab per menu item of the organization held by ConvergeApplication, each tab running
 * its own NavGroupActivity, plus a horizontal thumbnail strip whose taps switch tabs. onCreate
 * builds the tabs, then the strip, then starts a counter of elapsed seconds. A tab's index and its
 * thumbnail's position both equal the menu item index, so a tap can pass its position to
 * setCurrentTab. The application's nCurMenuId and mapMenuDashBoards are seeded here and read by
 * NavGroupActivity, which reaches this activity through gMainActivity to call reLoad.
 */
package com.galnevo.application;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.galnevo.core.HorizontalListView;
import com.galnevo.core.ImageDownloader;
import com.galnevo.core.LogActionTask;
import com.galnevo.core.WebServiceUrl;
import com.galnevo.core.WebServiceUrl.ActionOption;
import com.galnevo.servicecontracts.DashboardResult;
import com.galnevo.servicecontracts.MenuItemResult;
import com.galnevo.servicecontracts.OrganizationResult;
import com.galnevo.ui.widget.TabViewWidget;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

public class MainActivity extends TabActivity {
	public static final int PHONE_CALL = 0;
	/**
	 * Set in onCreate so NavGroupActivity.onResume can call reLoad on the live tab host; it stays
	 * null until then.
	 */
	public static MainActivity gMainActivity = null;

	int sWidth, sHeight;
	TabHost tabHost;
	MenuItem[] menuItems;

	public TimerTask timertask = null;
	Timer timer = null;
	int nSeconds = 0;
	/**
	 * lastMenu is the thumbnail cell now highlighted and curMenuId is its position; getView and
	 * the click handler keep both in step, and -1 means none until configureMenu sets 0.
	 */
	View lastMenu = null;
	int curMenuId = -1;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.main);
		// 设置竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		sWidth = display.getWidth();
		sHeight = display.getHeight();

		gMainActivity = this;

		configureTab();

		nSeconds = 0;
		// Counts whole seconds since creation; the first tick runs at once, so nSeconds is 1 right
		// after scheduling. reLoad sends this count with EndSession.
		timertask = new TimerTask() {
			public void run() {
				nSeconds++;
			}
		};
		timer = new Timer();
		timer.schedule(timertask, 0, 1000);
	}

	private void configureTab() {
		tabHost = getTabHost();

		ConvergeApplication capp = ((ConvergeApplication) this.getApplication());
		OrganizationResult oResult = capp.getOrganization();
		ArrayList<DashboardResult> arrayDashBoards = new ArrayList<DashboardResult>();

		// Without an organization the process exits here; System.exit does not return, so the
		// get(0) calls below never see a null.
		if (oResult == null) {
			this.finish();
			System.exit(0);
		}
		
		// Seeds the first menu item's dashboard history with its root dashboard and makes that
		// item current, matching the tab shown first; MenuItems must hold at least one item or
		// get(0) throws.
		arrayDashBoards.add(oResult.AppMenu.MenuItems.get(0).Dashboard);
		capp.mapMenuDashBoards.put(oResult.AppMenu.MenuItems.get(0).MenuItemID,
				arrayDashBoards);
		
		capp.nCurMenuId = oResult.AppMenu.MenuItems.get(0).MenuItemID;

			// Every menu item gets a tab tagged with its MenuItemID and an empty TabViewWidget
			// label, and each tab hosts a fresh NavGroupActivity; the thumbnail strip shows the
			// menu text and icons.
			for (MenuItemResult menuItem : oResult.AppMenu.MenuItems) {
					
				Intent intent = new Intent().setClass(getBaseContext(),
						NavGroupActivity.class);
				TabSpec tabSpec = tabHost.newTabSpec(
						String.valueOf(menuItem.MenuItemID))
						.setIndicator(new TabViewWidget(this, ""))
						.setContent(intent);
				tabHost.addTab(tabSpec);
			}
			tabHost.setCurrentTab(0);


		configureMenu();
	}

	private void configureMenu() {
		ConvergeApplication capp = ((ConvergeApplication) this.getApplication());
		OrganizationResult oResult = capp.getOrganization();
		if (oResult == null || oResult.AppMenu == null) {
			finish();
			ConvergeApplication.Destroy();
		} else {
			// Highlights the first thumbnail, matching setCurrentTab(0) and nCurMenuId in
			// configureTab.
			curMenuId = 0;
			HorizontalListView horizontalListView = (HorizontalListView) findViewById(R.id.horizontalListView);
			ThumbAdapter adapter= new ThumbAdapter(getBaseContext());
			horizontalListView.setAdapter(adapter);
		}
			
	}

	/**
	 * Ends the session: stops the seconds counter and logs EndSession with the elapsed seconds.
	 * Then it reinitializes the application and restarts at OrganizationActivity. The organization
	 * ids are set before buildAction because the URL is built from them.
	 */
	public void reLoad() {
		ConvergeApplication app = (ConvergeApplication) getApplication();

		// Stops the counter once, so the nSeconds sent below is final; clearing timertask makes a
		// later call skip this block.
		if (timertask != null) {
			timertask.cancel();
			timertask = null;
			timer.cancel();
		}

		// save the seconds available
		WebServiceUrl.setSeconds(nSeconds);
		// then reset the organization ids in the URL
		WebServiceUrl.setOrganizationId(String.valueOf(app
				.getOrganizationId()));
		WebServiceUrl.setAppOrganizationId(String.valueOf(app.getOrganizationId()));
		String reqUrl = WebServiceUrl.buildAction(ActionOption.EndSession);
		Log.v("Converge", reqUrl);
		(new LogActionTask(this, reqUrl)).execute();
		
		app.initialize();

		Intent i = new Intent(this, OrganizationActivity.class);
		this.finish();
		startActivity(i);
		System.gc();
	}

	/**
	 * Applies the drawables it publishes to menuItems by index, with values[i] going to
	 * menuItems[i], so both arrays follow the same order; a null values array, a null menuItems or
	 * a null entry is skipped.
	 */
	class imgDownloader extends ImageDownloader<String> {

		public imgDownloader(String[] reqUrl, String[] saveFile) {
			super(reqUrl, saveFile);
		}

		@Override
		protected void onProgressUpdate(Drawable... values) {
			super.onProgressUpdate(values);
			if(values != null){
				for(int i=0; i<values.length; i++){
					if(menuItems != null && menuItems[i] != null)
						menuItems[i].setIcon(values[i]);
				}
			}
		}
		
	}
	

	/**
	 * Back at the tab host level finishes it and tears down the application instead of stepping
	 * back inside a tab.
	 */
	@Override
	public void onBackPressed() {
		finish();
		ConvergeApplication.Destroy();
	}
	
	/**
	 * Feeds the thumbnail strip one cell per menu item. The count is read once in the constructor,
	 * which runs only after configureMenu has checked the organization and its AppMenu, so later
	 * changes to the menu do not change getCount.
	 */
	public class ThumbAdapter extends BaseAdapter{

		private Context mContext;
		private OrganizationResult _result;
		int nSize;
		
		public ThumbAdapter(Context c) { 
			mContext = c;
			ConvergeApplication capp = ((ConvergeApplication) getApplication());
			_result = capp.getOrganization();
			nSize = _result.AppMenu.MenuItems.size();
		}
		
		public int getCount() { 
			return nSize;
		}
		
		public Object getItem(int position) { 
			return null;
		}
		
		public long getItemId(int position) { 
			return position; 
		}

		class imgDownloader extends ImageDownloader<String> {
			public imgDownloader(ImageView imgView, String reqUrl, String saveFile) {
				super(imgView, reqUrl, saveFile);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imgView;
			TextView textView;

			
			// A new cell is inflated from menu_item only when there is nothing to recycle; both
			// paths end with the same two child views.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout itemLayout = (LinearLayout) inflater.inflate(
						R.layout.menu_item, null);
				imgView = (ImageView) itemLayout
						.findViewById(R.id.imageMenu);
				imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				textView = (TextView) itemLayout
						.findViewById(R.id.textMenu);
				convertView=itemLayout;

			} else {
				LinearLayout itemLayout = (LinearLayout) convertView;
				imgView = (ImageView) itemLayout
						.findViewById(R.id.imageMenu);
				textView = (TextView) itemLayout
						.findViewById(R.id.textMenu);
			}
			textView.setText(_result.AppMenu.MenuItems.get(position).Dashboard.MenuText);
			String saveFile = ImageDownloader.getFileNamefromUrl(_result.AppMenu.MenuItems.get(position).Dashboard.IconUrl);
			// The full icon URL is the web service host plus the dashboard's IconUrl, and the
			// cache file name is derived from that IconUrl.
			String reqUrl = ConvergeApplication.gInstance.getWebServiceHost() + _result.AppMenu.MenuItems.get(position).Dashboard.IconUrl;
			// A recycled cell drops the icon of the item it showed before.
			imgView.setImageDrawable(null);
			// An empty cache name leaves the icon blank. A cached icon is set at once; otherwise a
			// download fills imgView later, and if the executor rejects the task the icon stays
			// blank.
			if(saveFile.length()>0)
			{	
				if (ImageDownloader.isCached(saveFile)) {
					imgView.setImageBitmap(ImageDownloader.getCacheBitmap(saveFile));
				} else {
					imgDownloader imgAsyncTask = new imgDownloader(
							imgView, reqUrl, saveFile);
					try {
						imgAsyncTask.execute();
					} catch (RejectedExecutionException e) {
					}
				}
			}
			
			// The highlight is redrawn by position so a recycled cell does not keep a stale one;
			// lastMenu follows the highlighted cell for the click handler.
			if(curMenuId == position){
				lastMenu=convertView;
				convertView.setBackgroundResource(R.drawable.rectangle);
			}	
			else{
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
	        convertView.setTag(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The highlight moves even when the tapped item is already current; only the
					// work after the same-menu check is skipped.
					if(lastMenu != null){
						lastMenu.setBackgroundColor(Color.TRANSPARENT);
					}
					curMenuId = (Integer) v.getTag();
					lastMenu = v;
					lastMenu.setBackgroundResource(R.drawable.rectangle);
					
					ConvergeApplication capp = ((ConvergeApplication) getApplication());
					OrganizationResult oResult = capp.getOrganization();
					if (oResult == null || oResult.AppMenu == null) {
						MainActivity.this.finish();
						ConvergeApplication.Destroy();
						
						return ;
					}
					
					MenuItemResult menuItem = oResult.AppMenu.MenuItems.get(curMenuId);

					//return if press same tab
					if(menuItem.MenuItemID == capp.nCurMenuId)
						return ;				
					
					capp.nCurMenuId = menuItem.MenuItemID;

					//start a dashboard list for this menu in the hashMap if missing
					ArrayList<DashboardResult> arrDashboard = capp.mapMenuDashBoards
							.get(menuItem.MenuItemID);
					// An existing list is kept, so returning to a menu resumes its dashboard
					// history instead of restarting it.
					if (arrDashboard == null) {
						ArrayList<DashboardResult> arrayDashBoards = new ArrayList<DashboardResult>();
						arrayDashBoards.add(menuItem.Dashboard);
						capp.mapMenuDashBoards.put(menuItem.MenuItemID,
								arrayDashBoards);
					}

					// Set before the tab switch because the switch resumes that tab's
					// NavGroupActivity, whose onResume skips reLoad when it sees this flag and
					// then clears it.
					ConvergeApplication.bForeground = true;
					
					tabHost.setCurrentTab(curMenuId);
					System.gc();				
				}
			});
			// Each cell is a fifth of the strip's width, e.g. a 480 px strip gives 96 px cells, so
			// five fit at once.
			LayoutParams params = new LayoutParams(parent.getWidth()/5, LayoutParams.FILL_PARENT);
			convertView.setLayoutParams(params);
	        return convertView;
		}

	
	}
}
