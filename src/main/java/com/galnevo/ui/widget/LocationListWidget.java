/*
 * Shows a paged list of nearby locations loaded from a web service and can flip, with a 3D
 * rotation, to a map that pins the same locations next to the device's last known position. The
 * constructor inflates the layout and then requests the search categories. That response starts
 * the first location search, and each search result is appended to _locationList by showDashboard,
 * which builds the ListView once and afterwards only refreshes it. The adapter, the map overlays
 * and the pin focus listener all read the shared _locationList. Request parameters are set through
 * static WebServiceUrl setters just before each URL is built, so those calls must come first.
 * Tapping a row or a pin's detail button builds a one-item dashboard and passes it to the
 * activity.
 */
package com.galnevo.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnevo.application.ConvergeApplication;
import com.galnevo.application.DashboardActivity;
import com.galnevo.application.R;
import com.galnevo.application.SubActivity;
import com.galnevo.core.AsyncHttpTask;
import com.galnevo.core.Definitions.BehaviorOption;
import com.galnevo.core.ImageDownloader;
import com.galnevo.core.LocationPoint;
import com.galnevo.core.LogActionTask;
import com.galnevo.core.Rotate3dAnimation;
import com.galnevo.core.UIUtils;
import com.galnevo.core.WebServiceUrl;
import com.galnevo.core.WebServiceUrl.ActionOption;
import com.galnevo.core.WebServiceUrl.ServiceType;
import com.galnevo.database.GeoCode;
import com.galnevo.servicecontracts.CategoryResult;
import com.galnevo.servicecontracts.DashboardItemResult;
import com.galnevo.servicecontracts.DashboardResult;
import com.galnevo.servicecontracts.LocationSearchItemResult;
import com.galnevo.servicecontracts.LocationSearchResult;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class LocationListWidget extends LinearLayout {
    /**
     * Read only by loadFilter: when true the filter sub view receives the loaded category list,
     * otherwise it receives null.
     */
    public static boolean bMainMapLocation = true;
    /**
     * This colour and nGradientColor form the top-to-bottom gradient that setVariable gives both
     * the top and bottom bars; the gradient colour's alpha is 0xff - 0x37 = 200.
     */
    public static int nHeaderColor = Color.argb(0xff, 0x40, 0x40	, 0x40);
    public static int nGradientColor = Color.argb(0xff - 0x37, 0xc0, 0xc0, 0xc0);
    
	LayoutInflater inflater;
	
	/**
	 * Points at the most recently constructed widget. loadSearchCategories writes the button text
	 * through it, and loadSearchNear and loadFilter reassign it to this instance before opening a
	 * sub view.
	 */
	public static LocationListWidget locationlist;

	Context _context = null;
	DashboardActivity _activity = null;

	public Button btnLocation;
	LinearLayout locationListLayout;
	RelativeLayout mapLayout;
	LinearLayout listLayout;
    LinearLayout linearMore;
	LinearLayout gear = null;
	/**
	 * Grows by one page per successful search and is emptied on refresh or when a manual location
	 * is used. The adapter reads it directly, so each change needs notifyDataSetChanged before the
	 * list draws again.
	 */
	public LocationSearchResult _locationList = new LocationSearchResult();
	DashboardItemResult _result;
	/**
	 * When non-null, searches and the slider use its coordinates and text in place of the device's
	 * last known location; refresh sets it back to null.
	 */
	public GeoCode manualLocation;
	/**
	 * Passed to WebServiceUrl on every location search; null until something outside this file
	 * assigns it.
	 */
	public Integer[] catIdList = null;

	String _title;
	CategoryResult _categoryList;
	DashboardResult _dashboard;

	/**
	 * True while the map side is meant to show. clickMapButton flips it before the animation
	 * starts, and the animation listener reads it to pick which views to attach.
	 */
	boolean bShowMap = false;
	
	/**
	 * Counts the pages requested. loadLocationSearch pre-increments it to form the result-set
	 * number, a failed search decrements it, and shouldBeMore compares the list size against it.
	 */
	public int nSearchCount = 0;

	/**
	 * Buttons in the inflated layout that setVariable wires to mClickListener; the gear buttons
	 * are wired separately in initMap.
	 */
	final int[] idBtnList = { R.id.map, R.id.loadMore, R.id.refresh, R.id.curlocation, R.id.filter };

	final String debugApiKey = "YOUR_DEBUG_MAPS_API_KEY";
	final String releaseApiKey = "YOUR_RELEASE_MAPS_API_KEY";

	private ListView itemListView;

	private View popView;
	private MapView mapView;
	private MapController mapController;
	OverlayItem localItem;
	
    final int MAP_TYPE = 0;
    final int SATELLITE_TYPE = 1;
    final int HYBRID_TYPE = 2;
    /**
     * Selects which pair of satellite and traffic flags updateMaptype applies, and which gear
     * button it shows pressed.
     */
    int nMapType = MAP_TYPE;
	
	String _menuText;

	/**
	 * One listener, shared by the layout buttons and the gear buttons, that dispatches on the
	 * clicked view's id.
	 */
	OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.map:
			    clickMapButton();
				break;

			case R.id.loadMore:
				loadLocationSearch();
				break;

			case R.id.refresh:
				// Refresh starts again from nothing: the count goes to 0, so the next request asks
				// for result set 1, and the device location replaces any manual one.
				_locationList.clear();
                nSearchCount = 0;
                manualLocation = null;
				loadLocationSearch();
				break;

			case R.id.curlocation:
			    loadSearchNear();
				break;

			case R.id.filter:
				loadFilter();
				break;
				
            case R.id.btnGear:
                showMapType();
                break;
                
            case R.id.btnMap:
                nMapType = MAP_TYPE;
                updateMaptype();
                break;

            case R.id.btnSatellite:
                nMapType = SATELLITE_TYPE;
                updateMaptype();
                break;

            case R.id.btnHybrid:
                nMapType = HYBRID_TYPE;
                updateMaptype();
                break;
			}
		}
	};

    /**
     * Second half of the flip. When the first rotation leaves the layout edge-on, the content is
     * swapped and the layout turns back to face the viewer.
     */
    Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The centre is read while the layout still has its children, before removeAllViews.
            float centerX = mapLayout.getWidth() / 2.0f;
            float centerY = mapLayout.getHeight() / 2.0f;
            mapLayout.removeAllViews();
            Rotate3dAnimation rotation;
            if (bShowMap) {
                mapLayout.addView(mapView);

                // gear carries layout params that align it to the bottom, so it sits over the
                // lower edge of the map.
                mapLayout.addView(gear);

                rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 0.0f, false);
            } else {

                mapLayout.addView(listLayout);
                mapLayout.addView(linearMore);
                // Mirrors the map case. Showing the map turns 0 to -90 and then 90 to 0; showing
                // the list turns 0 to 90 and then -90 to 0, so each flip keeps turning the same
                // way.
                rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 0.0f, false);

            }
            // Both halves last 700 ms, so a full flip takes about 1.4 seconds.
            rotation.setDuration(700);
            mapLayout.startAnimation(rotation);

        }

    };

	/**
	 * An overlay backed by a plain list. addOverlay calls populate after each add so the base
	 * class reads size and createItem again.
	 */
	class CustomItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
		private Drawable marker = null;

		public CustomItemizedOverlay(Drawable defaultMarker) {
			super(defaultMarker);
			marker = defaultMarker;
		}

		public ArrayList<OverlayItem> getItems() {
			return items;
		}

		public void setItems(ArrayList<OverlayItem> items) {
			this.items = items;
		}

		public void addOverlay(OverlayItem item) {
			items.add(item);
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return items.get(i);
		}

		@Override
		public int size() {
			return items.size();
		}

		/**
		 * After the base draw, boundCenterBottom sets the marker's bounds so its bottom centre
		 * sits on the item's point.
		 */
		@Override
		public void draw(Canvas canvas, MapView mapView,
				boolean shadow) {
			super.draw(canvas, mapView, shadow);
			boundCenterBottom(marker);
		}
	}

	/**
	 * The fields are assigned before setVariable because it reads _context and _title.
	 * locationlist is set before loadSearchCategories because that method writes the button text
	 * through it.
	 */
	public LocationListWidget(Context context, DashboardItemResult result,
			DashboardActivity activity, DashboardResult dashboard) {
		super(context);

		setOrientation(VERTICAL);

		_context = context;
		_activity = activity;
		_result = result;
		_title = dashboard.MenuText;
		_dashboard = dashboard;

		setVariable();

		locationlist = this;

		loadSearchCategories();
	}

	/**
	 * Sets the location, dashboard and organization ids on WebServiceUrl and then starts the
	 * category request. LoadSearchCategoriesTask either chains into loadLocationSearch or shows a
	 * retry dialog.
	 */
	public void loadSearchCategories() {
	    WebServiceUrl.setLocationId(_result.LocationID);
        WebServiceUrl.setDashboardId(_result.DashboardID);
        WebServiceUrl.setOrganizationId(String.valueOf(_result.OrganizationID));
		
    	locationlist.btnLocation.setText("Current Location");

    	double latitude = ConvergeApplication.gInstance.getLastKnownLocation().Latitude;
    	double longitude = ConvergeApplication.gInstance.getLastKnownLocation().Longitude;
    	
		// Only the exact pair (0, 0) is treated as no fix, in which case the previously set
		// coordinates stay. For example, latitude 0 with longitude 12 is still sent.
		if (latitude != 0 || longitude != 0) {
			WebServiceUrl.setLatitude(latitude);
			WebServiceUrl.setLongitude(longitude);
		}
		
		String requestUrl = WebServiceUrl
				.buildUrl(ServiceType.LoadSearchCategories);
		Log.v("Converge", requestUrl);

		new LoadSearchCategoriesTask(_context, requestUrl).execute();
	}

	/**
	 * Inflates the widget layout, finds the map, list and "more" containers, styles the bars,
	 * wires the buttons and adds the whole layout to this view.
	 */
	private void setVariable() {
		manualLocation = null;

		inflater = LayoutInflater.from(_context);
		locationListLayout = (LinearLayout) inflater.inflate(
				R.layout.locationlist, null);
		
	    int[] color = {LocationListWidget.nHeaderColor, LocationListWidget.nGradientColor};
	    // One GradientDrawable instance serves as the background of both the top and bottom bars.
	    GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, color);
	    
		LinearLayout top = (LinearLayout) locationListLayout.findViewById(R.id.topbar);
		top.setBackgroundDrawable(drawable);

		mapLayout = (RelativeLayout) locationListLayout
				.findViewById(R.id.maplayout);
		listLayout = (LinearLayout) locationListLayout
				.findViewById(R.id.locationlist);
		linearMore = (LinearLayout) locationListLayout
				.findViewById(R.id.linearMore);

		btnLocation = (Button) locationListLayout.findViewById(R.id.curlocation);
		btnLocation.setEllipsize(TextUtils.TruncateAt.END);
		
		LinearLayout bottom = (LinearLayout)locationListLayout.findViewById(R.id.bottombar);
        bottom.setBackgroundDrawable(drawable);
		
		// Every id in idBtnList is cast to Button and given the shared click listener.
		for (int i = 0; i < idBtnList.length; i++) {
			Button button = (Button) locationListLayout
					.findViewById(idBtnList[i]);
			button.setOnClickListener(mClickListener);
		}

		TextView title = (TextView) locationListLayout
				.findViewById(R.id.title);
		title.setText(_title);

		addView(locationListLayout);
	}

	/**
	 * Opens SubActivity in search-near mode. The mode and data go through its static fields rather
	 * than the intent, and the view slides in from the bottom.
	 */
	private void loadSearchNear() {
		Log.v("Converge", "SearchNear SubView");
		locationlist = this;

		SubActivity.subtype = SubActivity.SEARCH_NEAR;
		SubActivity.data = null;
		Intent i = new Intent(_context, SubActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing SubActivity at the top of the task instead
		// of stacking a new one.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
		_activity.showSlideBottom("SubView", i);
	}

	private void loadFilter() {
		Log.v("Converge", "SearchFilter SubView");
		locationlist = this;

		SubActivity.subtype = SubActivity.CATEGORIES_FILTER;
		if(bMainMapLocation) {
		  SubActivity.data = _categoryList;
		} else {
		  SubActivity.data = null;
		}
		Intent i = new Intent(_context, SubActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
		_activity.showSlideBottom("SubView", i);
	}
	
    /**
     * Toggles the map-type strip. gear exists only after initMap, which runs the first time the
     * map is shown, and the gear button is reachable only from there.
     */
    private void showMapType() {
        LinearLayout maptype = (LinearLayout)gear.findViewById(R.id.maptype);
        if(maptype.getVisibility() == View.INVISIBLE) {
            maptype.setVisibility(View.VISIBLE);
        } else {
            maptype.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * First shows all three buttons released, then shows the chosen one pressed. Hybrid turns on
     * both satellite and traffic, while the other two modes turn traffic off.
     */
    private void updateMaptype() {
        Button btnMap = (Button)gear.findViewById(R.id.btnMap);
        btnMap.setBackgroundResource(R.drawable.left_btn_up);
        
        Button btnSatellite = (Button)gear.findViewById(R.id.btnSatellite);
        btnSatellite.setBackgroundResource(R.drawable.middle_btn_up);
        
        Button btnHybrid = (Button)gear.findViewById(R.id.btnHybrid);
        btnHybrid.setBackgroundResource(R.drawable.right_btn_up);

        switch(nMapType) {
            case MAP_TYPE:
                mapView.setTraffic(false);
                mapView.setSatellite(false);
                btnMap.setBackgroundResource(R.drawable.left_btn_down);
                break;
                
            case SATELLITE_TYPE:
                mapView.setTraffic(false);
                mapView.setSatellite(true);
                btnSatellite.setBackgroundResource(R.drawable.middle_btn_down);
                break;
                
            case HYBRID_TYPE:
                mapView.setTraffic(true);
                mapView.setSatellite(true);
                btnHybrid.setBackgroundResource(R.drawable.right_btn_down);
                break;
        }
    }
    
    /**
     * First half of the flip. The map is created once and reused, but its overlays are rebuilt on
     * every show, and a MapView action is logged. The listener attached here swaps the content
     * when this rotation ends.
     */
    private void clickMapButton() {
        Button button = (Button) findViewById(R.id.map);

        float centerX = mapLayout.getWidth() / 2.0f;
        float centerY = mapLayout.getHeight() / 2.0f;
        Rotate3dAnimation rotation;
        if (!bShowMap) {
            // The state and the button label change at once, so the label names the view the next
            // tap will show.
            bShowMap = true;
            button.setText("List");

            if (mapView == null) {
                initMap();
            }

            showLocationOnMap();

            logMapView();

            rotation = new Rotate3dAnimation(0, -90, centerX, centerY, 0.0f, false);
        } else {
            bShowMap = false;
            button.setText("Map");
            
            rotation = new Rotate3dAnimation(0, 90, centerX, centerY, 0.0f, false);
        }
        rotation.setDuration(700);
        rotation.setAnimationListener(mAnimationListener);
        mapLayout.startAnimation(rotation);
    }
    
	/**
	 * Creates the MapView with releaseApiKey and its controller. It adds a pop-up bubble anchored
	 * at the bottom centre of a point that the focus listener sets later. It also builds the gear
	 * bar, which the animation listener attaches to mapLayout and which is not added to the map
	 * here.
	 */
	private void initMap() {
        mapView = new MapView(_activity, releaseApiKey);

		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mapView.setEnabled(true);
		mapView.setClickable(true);
		mapView.setLayoutParams(layoutParam);

		mapController = mapView.getController();

		popView = inflater.inflate(R.layout.map_pop_view, null);

        RelativeLayout.LayoutParams gearLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the gear bar to the bottom of the map layout.
        gearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        gear = (LinearLayout) inflater.inflate(R.layout.gear, null);

        
        LinearLayout maptype = (LinearLayout) gear.findViewById(R.id.maptype);
        // The map-type strip starts hidden; showMapType toggles it.
        maptype.setVisibility(View.INVISIBLE);
        
        Button btnGear = (Button)gear.findViewById(R.id.btnGear);
        btnGear.setOnClickListener(mClickListener);
        
        Button btnMap = (Button)gear.findViewById(R.id.btnMap);
        btnMap.setBackgroundResource(R.drawable.left_btn_down);
        // Starts in MAP_TYPE with the map button shown pressed, so the field and the buttons
        // agree.
        nMapType = MAP_TYPE;
        btnMap.setOnClickListener(mClickListener);

        Button btnSatellite = (Button)gear.findViewById(R.id.btnSatellite);
        btnSatellite.setOnClickListener(mClickListener);
        
        Button btnHybrid = (Button)gear.findViewById(R.id.btnHybrid);
        btnHybrid.setOnClickListener(mClickListener);
        
        gear.setLayoutParams(gearLayoutParams);
        mapView.addView(popView, new MapView.LayoutParams(
                        MapView.LayoutParams.WRAP_CONTENT,
                        MapView.LayoutParams.WRAP_CONTENT,
                        null, MapView.LayoutParams.BOTTOM_CENTER));
	}

	/**
	 * Rebuilds every overlay. One overlay holds the current location with the globe marker. A
	 * second holds one pin per list item and is added only when the list is non-empty. The bubble
	 * is then hidden and the view fitted to the points.
	 */
	private void showLocationOnMap() {
		LocationPoint myLocation = ConvergeApplication.gInstance.getLastKnownLocation();
		double lat = myLocation.Latitude;
		double lng = myLocation.Longitude;

		mapView.getOverlays().clear();

		// GeoPoint takes integer microdegrees, so 37.5 becomes 37500000; the cast truncates any
		// fraction beyond six decimals.
		GeoPoint geoPoint = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
		localItem = new OverlayItem(geoPoint, "Current Location", "");

		Drawable marker = getResources().getDrawable(R.drawable.globe);
		localItem.setMarker(marker);
		CustomItemizedOverlay overlay = new CustomItemizedOverlay(marker);
		overlay.setOnFocusChangeListener(onFocusChangeListener);
		overlay.addOverlay(localItem);
		mapView.getOverlays().add(overlay);

		Drawable marker2 = getResources().getDrawable(R.drawable.locpin);
		overlay = new CustomItemizedOverlay(marker2);
		overlay.setOnFocusChangeListener(onFocusChangeListener);
		for (LocationSearchItemResult item : _locationList) {
			GeoPoint t = new GeoPoint((int) (item.Lat * 1e6),
					(int) (item.Long * 1e6));
			OverlayItem overlayItem = new OverlayItem(t, item.Name, "");
			overlayItem.setMarker(marker2);
			overlay.addOverlay(overlayItem);
		}

		if (_locationList.size() > 0) {
			mapView.getOverlays().add(overlay);
		}

		popView.setVisibility(View.GONE);

		mapView.invalidate();

		adjustToPoints();
	}

	/**
	 * Builds a bounding box in microdegrees over the list items and the device location, then
	 * zooms to its span and moves to its centre. The minimums start above the maximums so the
	 * first accepted point sets both.
	 */
	private void adjustToPoints() {
		int minLatitude = 81000000;
		int maxLatitude = -81000000;
		int minLongitude = 181000000;
		int maxLongitude = -181000000;

		for (LocationSearchItemResult item : _locationList) {
			int latitude = (int) (item.Lat * 1e6);
			int longitude = (int) (item.Long * 1e6);

			// Any item with a latitude or longitude that scales to exactly 0 is left out of the
			// box.
			if(latitude==0||longitude==0)
				continue;

			minLatitude = Math.min(minLatitude, latitude);
			maxLatitude = Math.max(maxLatitude, latitude);
			minLongitude = Math.min(minLongitude, longitude);
			maxLongitude = Math.max(maxLongitude, longitude);
		}

		LocationPoint myLocation = ConvergeApplication.gInstance.getLastKnownLocation();
		if (myLocation != null) {
			int latitude = (int) (myLocation.Latitude * 1e6);
			int longitude = (int) (myLocation.Longitude * 1e6);
			if(latitude!=0&&longitude!=0){
				minLatitude = Math.min(minLatitude, latitude);
				maxLatitude = Math.max(maxLatitude, latitude);
				minLongitude = Math.min(minLongitude, longitude);
				maxLongitude = Math.max(maxLongitude, longitude);
			}
		}

		// Example: points (40.0, -74.0) and (41.0, -73.0) give spans of 1000000 and 1000000 and a
		// centre of (40500000, -73500000). If no point is accepted, the start values stay, giving
		// spans of 162000000 and 362000000 and a centre of (0, 0).
		mapController.zoomToSpan(Math.abs(maxLatitude - minLatitude),
				Math.abs(maxLongitude - minLongitude));
		mapController.animateTo(new GeoPoint((maxLatitude + minLatitude) / 2,
				(maxLongitude + minLongitude) / 2));
	}

	/**
	 * Sends a MapView action for the current organization through LogActionTask.
	 */
	private void logMapView() {
        WebServiceUrl.setOrganizationId(String.valueOf(_result.OrganizationID));

        String requestUrl = WebServiceUrl.buildAction(ActionOption.MapView);
		Log.v("Converge", requestUrl);

		new LogActionTask(_context, requestUrl).execute();
	}

	/**
	 * Chooses the coordinates, from the manual location or from the last known fix, then requests
	 * the next result set with the category filter. A manual location empties the list first, so
	 * its results replace the earlier ones.
	 */
	public void loadLocationSearch() {
		if (manualLocation == null) {
			btnLocation.setText("Current Location");

            double latitude = ConvergeApplication.gInstance.getLastKnownLocation().Latitude;
            double longitude = ConvergeApplication.gInstance.getLastKnownLocation().Longitude;
			
			if (latitude != 0 || longitude != 0) {
                WebServiceUrl.setLatitude(latitude);
                WebServiceUrl.setLongitude(longitude);
			}
		} else {
			btnLocation.setText(manualLocation.text);
            WebServiceUrl.setLatitude(manualLocation.latitude);
            WebServiceUrl.setLongitude(manualLocation.longitude);
            _locationList.clear();
		}
        // Refresh, a filter or a manual location may have emptied the list; the list view learns
        // of it before it draws again.
        if (itemListView != null)
            ((BaseAdapter) itemListView.getAdapter()).notifyDataSetChanged();
        // The count is pre-incremented, so the first search after a refresh goes from 0 to 1 and
        // asks for result set 1.
        WebServiceUrl.setResultSet(++nSearchCount);
        WebServiceUrl.setCategoryIdList(catIdList);
        WebServiceUrl.setOrganizationId(String.valueOf(_result.OrganizationID));
        
		String requestUrl = WebServiceUrl
				.buildUrl(ServiceType.LocationSearch);
		Log.v("Converge", requestUrl);

		new LocationSearchTask(_context, requestUrl).execute();
	}

	/**
	 * Assumes pages of 15 items and a limit of 5 requests. It returns true only when the list
	 * holds exactly 15 items per requested page. For example, 30 items after request 2 gives 30 /
	 * 15 = 2 with remainder 0, so it returns true. If request 2 returned 10 items, 25 / 15 = 1, so
	 * it returns false. At request 5 it is always false.
	 */
	private boolean shouldBeMore() {
	    boolean bMore = false;
	    if(_locationList != null && nSearchCount != 5) {
	        int nCount = _locationList.size();
	        if(nCount > 0 && nCount / 15 == nSearchCount && nCount % 15 == 0)  bMore = true;
	    }
	    
	    return bMore;
	}
	
	/**
	 * Receives each search response on the UI side. It appends the items, shows or hides the
	 * "more" bar, builds the list view on the first success and updates the map if it is showing.
	 */
	private void showDashboard(LocationSearchResult result) {
		// A failed search shows the retry dialog, whose retry asks for the same page again.
		if (result == null || _locationList == null) {
			// Example: if request 3 fails, the count drops to 2, and the retry's pre-increment
			// asks for 3 again.
			nSearchCount--;
            UIUtils.NetworkErrorMessage(_context, true, retryLocationSearchClicker);
			return;
		}

		for (LocationSearchItemResult item : result)
		    _locationList.add(item);

        if(shouldBeMore()) {
            linearMore.setVisibility(View.VISIBLE);
        } else {
            linearMore.setVisibility(View.GONE);
        }
		
		// The ListView is created once. Later pages only notify the existing adapter, because it
		// reads _locationList directly.
		if (itemListView == null) {
			listLayout.removeAllViewsInLayout();
			itemListView = new ListView(_context);
			itemListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			if(_dashboard == null) return;
			
			// The dashboard alpha is a fraction that is scaled to 0–255 and truncated, so 0.5
			// gives 127.
			int nColor = Color.argb((int)(_dashboard.WidgetDividerColor.Alpha * 255.0), _dashboard.WidgetDividerColor.Red, _dashboard.WidgetDividerColor.Green, _dashboard.WidgetDividerColor.Blue);
			ColorDrawable color = new ColorDrawable(nColor);
			itemListView.setDivider(color);
			itemListView.setDividerHeight(1);
			itemListView.setHeaderDividersEnabled(true);
			itemListView.setFooterDividersEnabled(true);
			
			itemListView.setBackgroundColor(Color.argb(
	                (int)(_dashboard.WidgetBackgroundColor.Alpha * 255.0), 
	                _dashboard.WidgetBackgroundColor.Red, 
	                _dashboard.WidgetBackgroundColor.Green, 
	                _dashboard.WidgetBackgroundColor.Blue));
			// A transparent cache hint stops the list from painting a solid colour behind rows
			// while scrolling over the custom background.
			itemListView.setCacheColorHint(Color.TRANSPARENT);
			
			// setOverscrollFooter is only called on GINGERBREAD_MR1 and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				itemListView.setOverscrollFooter(null);
			}

			LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			itemListView.setLayoutParams(lytParams);

			listLayout.addView(itemListView);
			
			CustomListAdapter listAdapter = new CustomListAdapter(_context);
			itemListView.setAdapter(listAdapter);
			itemListView.setVisibility(View.VISIBLE);
		} else {
			((BaseAdapter) itemListView.getAdapter()).notifyDataSetChanged();

			listLayout.invalidate();
			invalidate();
		}

		// Rebuilds the pins so a newly loaded page appears on a map that is already showing.
		if (bShowMap)
			showLocationOnMap();
	}

	/**
	 * Moves the bubble to the newly focused pin and fills in its title. It finds the list item
	 * with the same name to wire the detail button, and hides the icon and button when the
	 * current-location pin is focused.
	 */
	private final ItemizedOverlay.OnFocusChangeListener onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {
		public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
			if (popView != null) {
				popView.setVisibility(View.GONE);
			}

			if (newFocus != null) {
				newFocus.setMarker(null);

				MapView.LayoutParams mapLayoutParams = (MapView.LayoutParams) popView
						.getLayoutParams();
				mapLayoutParams.point = newFocus.getPoint();

				TextView title = (TextView) popView
						.findViewById(R.id.map_bubbleTitle);
				title.setText(newFocus.getTitle());
				title.setSingleLine();

				ImageView bubbleIcon = (ImageView) popView
						.findViewById(R.id.map_bubbleIcon);

				Button btn = (Button) popView.findViewById(R.id.map_btnDetail);

				int index = -1;
				if (_locationList != null) {
					int nCount = 0;
					for (LocationSearchItemResult item : _locationList) {
						// The loop does not stop at the first match, so when names repeat the last
						// matching index wins.
						if (item.Name.equals(newFocus.getTitle()))
							index = nCount;

						++nCount;
					}
				}
				_menuText = newFocus.getTitle();
				if (index != -1) {
					// The index is copied into a final local so the anonymous listener can capture
					// it.
					final int locationIndex = index;
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LocationSearchItemResult location = _locationList
									.get(locationIndex);
							loadLocationSlider(location);
						}
					});
				}

				if (localItem != null) {
					// The current-location pin is recognised by comparing hash codes with
					// localItem.
					if (newFocus.hashCode() == localItem.hashCode()) {
						bubbleIcon.setVisibility(View.GONE);
						btn.setVisibility(View.GONE);
					} else {
						bubbleIcon.setVisibility(View.VISIBLE);
						btn.setVisibility(View.VISIBLE);
					}
				}

				// Reapplies the layout params so the bubble moves to the new point before it is
				// shown.
				mapView.updateViewLayout(popView, mapLayoutParams);

				popView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Builds a new row on every getView call, with a 40×40 icon, a weighted name and a 150-wide
	 * description. The constant ids let children be found again, and each tag stores the id plus
	 * the position so the touch listener can recover the position.
	 */
	private class CustomListAdapter extends BaseAdapter {
		final int NAME_ID = 10000;
		final int DESC_ID = 20000;
		final int IMAGEVIEW_ID = 30000;
		final int IMAGE_LAYOUT_ID = 50;

		public CustomListAdapter(Context context) {

		}

		@Override
		public int getCount() {
			return _locationList.size();
		}

		@Override
		public Object getItem(int position) {
			// Always null; rows take their data straight from _locationList by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final LocationSearchItemResult locationItem = _locationList
					.get(position);

			AbsListView.LayoutParams lstParams = new AbsListView.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

			LinearLayout row = new LinearLayout(_context);
			row.setLayoutParams(lstParams);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setPadding(10, 10, 10, 10);
			row.setGravity(Gravity.CENTER_VERTICAL);

			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			LinearLayout lay1 = new LinearLayout(_context);
			lay1.setLayoutParams(layoutParams1);
			lay1.setOrientation(LinearLayout.VERTICAL);
			lay1.setId(IMAGE_LAYOUT_ID);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					40, 40);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;

			ImageView imgView = new ImageView(_context);
			imgView.setLayoutParams(layoutParams);
			imgView.setId(IMAGEVIEW_ID);
			lay1.addView(imgView);

			row.addView(lay1);

			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					0, LayoutParams.WRAP_CONTENT, 1.0f);
			LinearLayout lay2 = new LinearLayout(_context);
			lay2.setLayoutParams(layoutParams2);
			lay2.setOrientation(LinearLayout.HORIZONTAL);
			lay2.setPadding(0, 5, 10, 5);

			LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
					0, LayoutParams.WRAP_CONTENT, 1.0f);
			layoutParams3.gravity = Gravity.CENTER_VERTICAL;
			layoutParams3.setMargins(0, 0, 20, 0);
			TextView name = new TextView(_context);
			name.setId(NAME_ID);
			name.setTextSize(15);
			name.setEllipsize(TextUtils.TruncateAt.END);
			name.setLayoutParams(layoutParams3);
			name.setSingleLine();

			lay2.addView(name);

			LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
					150, LayoutParams.WRAP_CONTENT);
			layoutParams4.gravity = Gravity.CENTER_VERTICAL;
			layoutParams4.setMargins(20, 0, 0, 0);
			TextView desc = new TextView(_context);
			desc.setId(DESC_ID);
			desc.setTextSize(13);
			desc.setLayoutParams(layoutParams4);
			desc.setSingleLine();
			desc.setEllipsize(TextUtils.TruncateAt.END);

			lay2.addView(desc);

			row.addView(lay2);

			// Load Images
			if (locationItem.BadgeFlag == false) {
				imgView.setBackgroundResource(R.drawable.logo);
			} else {
				String strImgFile = ImageDownloader.getFileNamefromUrl(locationItem.LogoURL );
				String strImgUrl = ConvergeApplication.gInstance.getWebServiceHost() + locationItem.LogoURL;
				// If no file name can be derived from the URL, the icon is left empty.
				if (strImgFile.length() > 0) {
					if (ImageDownloader.isCached(strImgFile))
						imgView.setImageBitmap(ImageDownloader.getCacheBitmap(strImgFile));
					else {
						imgDownloader downloader = new imgDownloader(imgView, strImgUrl, strImgFile);
						try {
							downloader.execute();
						} catch (RejectedExecutionException e) {
							// executor queue is full; the row keeps no image
						}
					}
				}
			}

			// Example: position 3 gets tag 10003, and the touch listener subtracts NAME_ID to get
			// 3 back.
			name.setTag(NAME_ID + position);
			name.setText(locationItem.Name);
			name.setTextColor(Color.argb((int)(_dashboard.WidgetTextColor.Alpha * 255.0), _dashboard.WidgetTextColor.Red, _dashboard.WidgetTextColor.Green, _dashboard.WidgetTextColor.Blue));

			desc.setTag(DESC_ID + position);
			// Shows the city and the distance to one decimal, so a distance of 2.345 displays as
			// "2.3 miles"; String.format uses the default locale's decimal mark.
			desc.setText(locationItem.City + " "
					+ String.format("%.1f", locationItem.Distance) + " "
					+ "miles");
			desc.setTextColor(Color.argb((int)(_dashboard.WidgetTextColor.Alpha * 255.0), _dashboard.WidgetTextColor.Red, _dashboard.WidgetTextColor.Green, _dashboard.WidgetTextColor.Blue));
			
			// Highlights the row on ACTION_DOWN and clears it on ACTION_CANCEL. On ACTION_UP it
			// clears the highlight and opens the location. Returning true consumes every event, so
			// the row takes no list clicks.
			OnTouchListener mTouchListener = new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// v is the row, and the name child is found by its fixed id to read the
					// position tag.
					TextView tv = (TextView)v.findViewById(NAME_ID);
					final int pos = (Integer)tv.getTag() - NAME_ID;
					
					LocationSearchItemResult location = _locationList.get(pos);

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundColor(Color.argb(128, 40, 50, 170));
	                } else if (event.getAction() == MotionEvent.ACTION_UP) {
	                    // Alpha 0 makes the row transparent again, so the list background shows
	                    // through.
	                    v.setBackgroundColor(Color.argb(0, _dashboard.WidgetBackgroundColor.Red, _dashboard.WidgetBackgroundColor.Green, _dashboard.WidgetBackgroundColor.Blue));

	                    loadLocationSlider(location);
						
					} else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
					    v.setBackgroundColor(Color.argb(0, _dashboard.WidgetBackgroundColor.Red, _dashboard.WidgetBackgroundColor.Green, _dashboard.WidgetBackgroundColor.Blue));   
					}

					return true;
				}
			};
			
			row.setOnTouchListener(mTouchListener);
			
			return row;
		}
	}

	/**
	 * Publishes coordinates to LocationWidget's static fields, from the manual location or from a
	 * non-(0, 0) last known fix. It then builds a dashboard that copies this one's background and
	 * colours, uses the location's name as the menu text and holds one LoadLocationSlider item,
	 * and hands it to the activity.
	 */
	public void loadLocationSlider(LocationSearchItemResult location) {
		if (manualLocation == null) {
            double latitude = ConvergeApplication.gInstance.getLastKnownLocation().Latitude;
            double longitude = ConvergeApplication.gInstance.getLastKnownLocation().Longitude;
			
			if (latitude != 0 || longitude != 0) {
				LocationWidget.latitude = latitude;
				LocationWidget.longitude = longitude;
			}
		} else {
			LocationWidget.latitude = manualLocation.latitude;
			LocationWidget.longitude = manualLocation.longitude;
		}

		DashboardResult newDashboard = new DashboardResult();
		
		newDashboard.BackgroundUrl = _dashboard.BackgroundUrl;
		newDashboard.MenuText = location.Name;
		newDashboard.WidgetBackgroundColor = _dashboard.WidgetBackgroundColor;
		newDashboard.WidgetDividerColor = _dashboard.WidgetDividerColor;
		newDashboard.WidgetFooterColor = _dashboard.WidgetFooterColor;
		newDashboard.WidgetFooterGradientColor = _dashboard.WidgetFooterGradientColor;
		newDashboard.WidgetHeaderColor = _dashboard.WidgetHeaderColor;
		newDashboard.WidgetHeaderGradientColor = _dashboard.WidgetHeaderGradientColor;
		newDashboard.WidgetTextColor = _dashboard.WidgetTextColor;
		
		DashboardItemResult itemResult = new DashboardItemResult();
		itemResult.DashboardID = location.DashboardID;
		itemResult.LocationID = location.LocationID;
		// The new item's organization comes from the location's ContentOrganizationID, not from
		// this widget's organization.
		itemResult.OrganizationID = location.ContentOrganizationID;
		itemResult.BehaviorID = BehaviorOption.LoadLocationSlider;
		newDashboard.DashboardItems = new ArrayList<DashboardItemResult>();
		newDashboard.DashboardItems.add(itemResult);
		
		_activity.goNextDashboard(newDashboard);
	}

    /**
     * Retry from the category error dialog restarts the whole chain from the category request.
     */
    DialogInterface.OnClickListener retrySearchCategoryClicker = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            loadSearchCategories();
        }
    };
    
    /**
     * Retry from the search error dialog requests the next result set; showDashboard has already
     * wound the count back by one.
     */
    DialogInterface.OnClickListener retryLocationSearchClicker = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            loadLocationSearch();
        }
    };
    
    /**
     * The response is handled in onProgressUpdate, where values[0] is cast to CategoryResult. Null
     * shows the retry dialog; otherwise the first location search starts, so categories are always
     * loaded before the first search.
     */
    private class LoadSearchCategoriesTask extends AsyncHttpTask<CategoryResult> {
        public LoadSearchCategoriesTask(Context context, String requestUrl) {
            super(context, requestUrl, CategoryResult.class);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            
            _categoryList = (CategoryResult) values[0];

            if (_categoryList == null) {
                UIUtils.NetworkErrorMessage(_context, true, retrySearchCategoryClicker);
            } else {
                loadLocationSearch();
            }
        }

        @Override
        protected void onPostExecute(CategoryResult result) {
            super.onPostExecute(result);
        }
    }
	
    /**
     * Passes values[0] from onProgressUpdate to showDashboard, which treats null as a failed
     * search.
     */
    private class LocationSearchTask extends AsyncHttpTask<LocationSearchResult> {
        public LocationSearchTask(Context context, String requestUrl) {
            super(context, requestUrl, LocationSearchResult.class);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);

            LocationSearchResult result = (LocationSearchResult) values[0];

            showDashboard(result);
        }

        @Override
        protected void onPostExecute(LocationSearchResult result) {
            super.onPostExecute(result);
        }
    }
    
	/**
	 * Passes the target image view, the full logo URL and the cache file name straight to
	 * ImageDownloader.
	 */
	class imgDownloader extends ImageDownloader<String> {
		public imgDownloader(ImageView imgView, String reqUrl, String saveFile) {
			super(imgView, reqUrl, saveFile);
		}
	}
}
