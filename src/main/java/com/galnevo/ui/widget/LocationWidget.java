/*
 * Shows one location for a dashboard item, fetched from the web service, as a header, address
 * block and a row of action buttons. The constructor calls loadLocation, which writes the static
 * latitude and longitude and the item's IDs into WebServiceUrl before building the request, then
 * runs LoadLocationTask. The parsed result arrives in onProgressUpdate, which either shows a
 * network-error dialog whose retry repeats the load or inflates and fills the layout. Every button
 * goes through one click listener to calling, directions, email, Facebook posting or opening a
 * nested dashboard; the call, directions and email actions report back through logLocation. The
 * static coordinates are shared by all instances and are refreshed from the device after each
 * successful load, so only later loads use the new values.
 */
package com.galnevo.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnevo.application.ConvergeApplication;
import com.galnevo.application.DashboardActivity;
import com.galnevo.application.R;
import com.galnevo.core.AsyncHttpTask;
import com.galnevo.core.Definitions.BehaviorOption;
import com.galnevo.core.LocationPoint;
import com.galnevo.core.LogActionTask;
import com.galnevo.core.UIUtils;
import com.galnevo.core.WebServiceUrl;
import com.galnevo.core.WebServiceUrl.ActionOption;
import com.galnevo.core.WebServiceUrl.ServiceType;
import com.galnevo.servicecontracts.DashboardItemResult;
import com.galnevo.servicecontracts.DashboardResult;
import com.galnevo.servicecontracts.LocationItemResult;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.util.ArrayList;
import java.util.Locale;

public class LocationWidget extends LinearLayout {
	Context _context = null;
	LinearLayout locationLayout;
	LayoutInflater inflater;
	DashboardItemResult _result = null;
	DashboardActivity _activity = null;
	LocationItemResult _locationResult = null;
	/**
	 * Every button in this list gets mClickListener in setVariable, so each id must exist in the
	 * location layout, or findViewById returns null and setting the listener throws.
	 */
	final int[] idBtnList = new int[] {
			R.id.call,
			R.id.map,
			R.id.share,
			R.id.buttonCall,
			R.id.buttonDirection,
			R.id.buttonEmail,
			R.id.buttonFacebook,
			R.id.buttonMore,
	};
	DashboardResult _dashboard = null;
	/**
	 * These are static and shared by all widgets, starting at 0; only showLocation replaces them,
	 * so the first load in the process sends 0,0 unless an earlier widget already stored a fix.
	 */
	public static double latitude = 0;
	public static double longitude = 0;
	
	/**
	 * Loading starts right away, so the widget stays empty until the response arrives; result
	 * supplies the location, dashboard and organization IDs, and dashboard supplies the colors
	 * used in setVariable.
	 */
	public LocationWidget(Context context, DashboardItemResult result, DashboardActivity activity, DashboardResult dashboard) {
		super(context);
		setOrientation(HORIZONTAL);
		_context = context;
		_result = result;
		_activity = activity;
		_dashboard = dashboard;
		loadLocation();
	}
	
	/**
	 * The setters are called on the class, and buildUrl receives only the service type, so these
	 * values must be set before the URL is built; logLocation later sets the location and
	 * organization IDs again on the same class.
	 */
	private void loadLocation() {
		WebServiceUrl.setLatitude(latitude);
		WebServiceUrl.setLongitude(longitude);
		WebServiceUrl.setLocationId(_result.LocationID);
		WebServiceUrl.setDashboardId(_result.DashboardID);
		WebServiceUrl.setOrganizationId(String.valueOf(_result.OrganizationID));
		
		String requestUrl = WebServiceUrl.buildUrl(ServiceType.LoadLocation);
		Log.v("Converge", requestUrl);
		new LoadLocationTask(_context, requestUrl).execute();
	}

	private class LoadLocationTask extends AsyncHttpTask<LocationItemResult> {

		public LoadLocationTask(Context context, String requestUrl) {
			super(context, requestUrl, LocationItemResult.class);
		}
		
		/**
		 * The parsed result is taken from the progress update, since onPostExecute only calls
		 * super; a null object is treated as a network failure and shows a dialog whose retry runs
		 * loadLocation again.
		 */
		@Override
		protected void onProgressUpdate(Object... objects) {
			super.onProgressUpdate(objects);
			_locationResult = (LocationItemResult)objects[0];
			if (_locationResult == null)
				UIUtils.NetworkErrorMessage(LocationWidget.this._context, true, retryClicker);
			else 
				showLocation();
		}

		@Override
		protected void onPostExecute(LocationItemResult result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * The views are built before the coordinates are refreshed. The test keeps a fix where just
	 * one coordinate is zero, e.g. (0, -97.7), and skips only (0, 0), which leaves the previous
	 * values. This load's URL is already built, so the new values only affect later requests.
	 */
	private void showLocation() {		
		setVariable();
		LocationPoint location = ConvergeApplication.gInstance.getLastKnownLocation();
		double currentLat = location.Latitude;
		double currentLng = location.Longitude;
		
		if (currentLat != 0 || currentLng  != 0) {
			latitude = currentLat;
			longitude = currentLng;
		}
	}
	
	/**
	 * The layout is inflated without a parent, so its own root layout params are not applied; they
	 * are set explicitly before the view is added to this widget at the end.
	 */
	private void setVariable() {
		inflater = LayoutInflater.from(_context);
		locationLayout = (LinearLayout) inflater.inflate(R.layout.location, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		locationLayout.setLayoutParams(params);

		int nHeaderColor = Color.argb(255, 
				_dashboard.WidgetHeaderColor.Red,
				_dashboard.WidgetHeaderColor.Green,
				_dashboard.WidgetHeaderColor.Blue);
		int nGradientColor = Color.argb(255, 
				_dashboard.WidgetHeaderGradientColor.Red,
				_dashboard.WidgetHeaderGradientColor.Green,
				_dashboard.WidgetHeaderGradientColor.Blue);
		// Both colors get full alpha; the header runs from the gradient color at the top to the
		// header color at the bottom.
		int[] color = new int[] {nGradientColor, nHeaderColor };
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, color);
		LinearLayout header = (LinearLayout)locationLayout.findViewById(R.id.header);
		header.setBackgroundDrawable(drawable);
		LinearLayout layout1 = (LinearLayout)locationLayout.findViewById(R.id.name);
		LinearLayout bottom = (LinearLayout)locationLayout.findViewById(R.id.footer);
		bottom.setVisibility(View.VISIBLE);
		LinearLayout linearInfo = (LinearLayout)locationLayout.findViewById(R.id.info);
		linearInfo.setVisibility(View.VISIBLE);
		// All buttons share one listener, which tells them apart by view id.
		for (int i = 0; i < idBtnList.length; i++) {
			Button button = (Button)locationLayout.findViewById(idBtnList[i]);
			button.setOnClickListener(mClickListener);
		}
		
		TextView name = (TextView)locationLayout.findViewById(R.id.txtName);
		name.setText(_locationResult.Name);
		name.setSingleLine(false);
		TextView distance = (TextView)locationLayout.findViewById(R.id.txtDistance);
		// The number is rounded to one decimal using the default locale, e.g. a Distance of 2.36
		// shows "2.4 miles", and a decimal-comma locale shows "2,4 miles".
		distance.setText(String.format("%.1f", _locationResult.Distance) + " miles");
		distance.setSingleLine(false);
		TextView address = (TextView)locationLayout.findViewById(R.id.txtAddress);
		address.setText(_locationResult.Address1);
		address.setSingleLine(false);
		TextView city = (TextView)locationLayout.findViewById(R.id.txtCity);
		// Fields are joined as "City, State PostalCode", e.g. "Austin, TX 78701".
		city.setText(_locationResult.City + ", " + _locationResult.State + " " + _locationResult.PostalCode);
		int nFooterColor = Color.argb(255, 
				_dashboard.WidgetHeaderColor.Red,
				_dashboard.WidgetHeaderColor.Green,
				_dashboard.WidgetHeaderColor.Blue);
		int nFooterGradientColor = Color.argb(255, 
				_dashboard.WidgetHeaderGradientColor.Red,
				_dashboard.WidgetHeaderGradientColor.Green,
				_dashboard.WidgetHeaderGradientColor.Blue);
		// The footer gradient reverses the header's: header color at the top, gradient color at
		// the bottom. The footer then ends hidden.
		int[] footcolor = new int[] {nFooterColor, nFooterGradientColor};
		GradientDrawable footdrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, footcolor);
		LinearLayout footer = (LinearLayout)locationLayout.findViewById(R.id.footer);
		footer.setVisibility(View.GONE);
		footer.setBackgroundDrawable(footdrawable);
		Button btnCall = (Button)locationLayout.findViewById(R.id.buttonCall);
		// The label carries the number, e.g. "Call [555-0100]".
		btnCall.setText("Call [" + _locationResult.Phone + "]");
		addView(locationLayout);
	}
	
	// Opens the first LoadMenu dashboard item as its own dashboard.
	private void expand() {
		// The break leaves the loop, so just the first LoadMenu item opens. If none matches,
		// nothing happens.
		for (DashboardItemResult dashboardItem : _locationResult.Dashboard.DashboardItems) {
			if (dashboardItem.BehaviorID != BehaviorOption.LoadMenu) {
				continue;
			}
			DashboardResult newDashboard = new DashboardResult();
			newDashboard.BackgroundUrl = _locationResult.Dashboard.BackgroundUrl;
			newDashboard.DashboardID = _locationResult.Dashboard.DashboardID;
			newDashboard.IconUrl = _locationResult.Dashboard.IconUrl;
			newDashboard.MenuText = _locationResult.Dashboard.MenuText;
			newDashboard.NavBarBackgroundColor = _locationResult.Dashboard.NavBarBackgroundColor;
			newDashboard.OrganizationID = _locationResult.Dashboard.OrganizationID;
			newDashboard.WidgetBackgroundColor = _locationResult.Dashboard.WidgetBackgroundColor;
			newDashboard.WidgetDividerColor = _locationResult.Dashboard.WidgetDividerColor;
			newDashboard.WidgetFooterColor = _locationResult.Dashboard.WidgetFooterColor;
			newDashboard.WidgetFooterGradientColor = _locationResult.Dashboard.WidgetFooterGradientColor;
			newDashboard.WidgetHeaderColor = _locationResult.Dashboard.WidgetHeaderColor;
			newDashboard.WidgetHeaderGradientColor = _locationResult.Dashboard.WidgetHeaderGradientColor;
			newDashboard.WidgetTextColor = _locationResult.Dashboard.WidgetTextColor;
			
			newDashboard.DashboardItems = new ArrayList<DashboardItemResult>();
			newDashboard.DashboardItems.add(dashboardItem);
			_activity.goNextDashboard(newDashboard);
			break;
		}
	}
	
	/**
	 * Retrying repeats the whole request, calling the setters again with whatever static
	 * coordinates are current at that moment.
	 */
	DialogInterface.OnClickListener retryClicker = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int dialogID) {
			loadLocation();
		}
	};
	
	/**
	 * call and buttonCall both call at once. map opens directions straight away, while
	 * buttonDirection asks first. The email and Facebook buttons build the same text as
	 * clickShare, and the Facebook text ends with two more newlines.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int nID = v.getId();
			if (nID == R.id.call) {
				clickCall();
			} else if (nID == R.id.map) {
				showDirections();
			} else if (nID == R.id.share) {
				clickShare();
			} else if (nID == R.id.buttonCall) {
				clickCall();
			} else if (nID == R.id.buttonDirection) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
				dialog.setMessage("Mapping directions will leave the app. Do you want to continue?");
				dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						showDirections();
						dialog.cancel();
					}
				});
				dialog.setNegativeButton("Cancel", null);
				dialog.show();
			} else if (nID == R.id.buttonEmail) {
				// Spaces are removed from the link, so an application name of "My App" gives
				// ".../App/MyApp", while the subject and body keep the name as it is.
				String downloadUrl = "http://www.sample-apps.example/App/";
				String strAppLink = downloadUrl + ConvergeApplication.gInstance.getApplicationName();
				strAppLink = strAppLink.replace(" ", "");
				String strSubject = String.format("I found this in the %s app", ConvergeApplication.gInstance.getApplicationName());
				String strMessage = String.format("FYI, I found this place in a cool app called %s. It's free in the Google Android Market and iPhone App Store. " +
						"You should check it out.(%s).\n\n\n%s\n%s\n%s\n\nJust thought you'd be interested.",
						ConvergeApplication.gInstance.getApplicationName(),
						strAppLink,
						_locationResult.Name,
						_locationResult.Address1,
						_locationResult.Phone);
				// EmailedLocation is only the request code here; shareViaEmail always logs
				// EmailedLocation whatever it is given.
				shareViaEmail(strSubject, strMessage, ActionOption.EmailedLocation);
			} else if (nID == R.id.buttonFacebook) {
				String downloadUrl = "http://www.sample-apps.example/App/";
				String strAppLink = downloadUrl + ConvergeApplication.gInstance.getApplicationName();
				strAppLink = strAppLink.replace(" ", "");
				String strMessage = String.format("FYI, I found this place in a cool app called %s. It's free in the Google Android Market and iPhone App Store. " +
						"You should check it out.(%s).\n\n\n%s\n%s\n%s\n\nJust thought you'd be interested.\n\n",
						ConvergeApplication.gInstance.getApplicationName(),
						strAppLink,
						_locationResult.Name,
						_locationResult.Address1,
						_locationResult.Phone);
				postToFacebook(strMessage, ActionOption.FacebookLocation);
			}  else if (nID == R.id.buttonMore) {
				expand();
			}
		}
	};

	/**
	 * ACTION_CALL places the call without showing the dialer, which requires the CALL_PHONE
	 * permission; OutboundCall is logged before the call activity starts.
	 */
	private void clickCall() {
		ConvergeApplication.bForeground = true;
		logLocation(ActionOption.OutboundCall);
		String strUri = String.format("%s%s", "tel:", _locationResult.Phone);
		Uri uri = Uri.parse(strUri);
		Intent i = new Intent(Intent.ACTION_CALL, uri);
		_activity.startActivity(i);
	}
	
	private void clickDial() {
		ConvergeApplication.bForeground = true;
		String strUri = String.format("%s%s", "tel:", _locationResult.Phone);
		Uri uri = Uri.parse(strUri);
		Intent i = new Intent(Intent.ACTION_DIAL, uri);
		_activity.startActivity(i);
	}
	
	/**
	 * Newlines in the address become ", ", e.g. "12 Main St\nSuite 4" plus " Austin" gives "12
	 * Main St, Suite 4 Austin".
	 */
	private void showDirections() {
		ConvergeApplication.bForeground = true;
		logLocation(ActionOption.GetDirections);
		String address = _locationResult.Address1;
		address = address + " " + _locationResult.City;
		address = address.replace("\n", ", ");
		
		LocationPoint location = ConvergeApplication.gInstance.getLastKnownLocation();
		// The start point is the device's last known location at tap time, not the static
		// latitude/longitude. %f prints six decimals with a point in any locale, e.g. 30.267153;
		// the address is encoded.
		String url = String.format(Locale.US, "http://maps.google.com/maps?saddr=%f,%f&daddr=%s", 
				location.Latitude, location.Longitude, Uri.encode(address));
		
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
		_activity.startActivity(intent);
	}

	/**
	 * Item index 0 sends email and index 1 posts to Facebook, with the same texts the footer
	 * buttons build. Cancel is attached as the positive button and just closes the dialog.
	 */
	private void clickShare() {
		String[] strItems = { "Email This", "Post on Facebook" };
		AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
		dialog.setTitle("Please choose");
		dialog.setItems(strItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				String downloadUrl = "http://www.sample-apps.example/App/";
				String strAppLink = downloadUrl + ConvergeApplication.gInstance.getApplicationName();
				strAppLink = strAppLink.replace(" ", "");

				switch(item) {
				case 0: {
					String strSubject = String.format("I found this in the %s app", ConvergeApplication.gInstance.getApplicationName());
					String strMessage = String.format("FYI, I found this place in a cool app called %s. It's free in the Google Android Market and iPhone App Store. " +
							"You should check it out.(%s).\n\n\n%s\n%s\n%s\n\nJust thought you'd be interested.",
							ConvergeApplication.gInstance.getApplicationName(),
							strAppLink,
							_locationResult.Name,
							_locationResult.Address1,
							_locationResult.Phone);
					shareViaEmail(strSubject, strMessage, ActionOption.EmailedLocation);
					break;
				} case 1: {
					String strMessage = String.format("FYI, I found this place in a cool app called %s. It's free in the Google Android Market and iPhone App Store. " +
							"You should check it out.(%s).\n\n\n%s\n%s\n%s\n\nJust thought you'd be interested.\n\n",
							ConvergeApplication.gInstance.getApplicationName(),
							strAppLink,
							_locationResult.Name,
							_locationResult.Address1,
							_locationResult.Phone);
					postToFacebook(strMessage, ActionOption.FacebookLocation);
					break;
				}
				}
			}
		});
		dialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	/**
	 * type becomes the request code passed to startActivityForResult. The action is logged as soon
	 * as the chooser opens, whether or not any mail is sent.
	 */
	private void shareViaEmail(String subject, String message, int type) {
		ConvergeApplication.bForeground = true;
		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, message);
	    i.setType("text/plain");
   
		_activity.startActivityForResult(Intent.createChooser(i, "Choose Email Client"), type);
		logLocation(ActionOption.EmailedLocation);
	}
	
	/**
	 * With an existing session the message is posted at once and nothing is logged. Otherwise
	 * Facebook authorization runs on the activity's parent. On success the token and expiry are
	 * stored with setSession before posting, so later posts take the direct path. A Facebook error
	 * shows a dialog, a dialog error is only printed, and cancel does nothing.
	 */
	private void postToFacebook(String message, final int type) {
		ConvergeApplication.bForeground = true;
		final ConvergeApplication application = ConvergeApplication.gInstance; 
		if (application.isSession()) {
			application.postMsgToFacebook(_context, message);	
		} else {
	        try {
	        	// The message is copied into a final local so the anonymous listener can capture
	        	// it.
	        	final String strWallPost = message;
	            application.facebook.authorize(_activity.getParent(), new String[] {"publish_stream", "read_stream", "offline_access"}, -1, new Facebook.DialogListener() {
	            	@Override
	                public void onComplete(Bundle values) {
	                    String token = application.facebook.getAccessToken();
	                    long token_expires = application.facebook.getAccessExpires();
	                    application.setSession(token, token_expires);
				        
	                    // FacebookLocation is logged only on this fresh-authorization path, not when a
	                    // session already exists.
	                    logLocation(ActionOption.FacebookLocation);
       
	    				application.postMsgToFacebook(_context, strWallPost);
	                }
	                
	                @Override
	                public void onFacebookError(FacebookError e) {
	                	AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
						dialog.setMessage("Facebook Error occurred.");
						dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						dialog.show();
	                }
	                
	                @Override
	                public void onError(DialogError e) {
	                	e.printStackTrace();
	                }
	                
	                @Override
	                public void onCancel() {
	                }
	            });
	        } catch (Exception e) {
	        	// This catch covers only exceptions thrown while authorization is starting;
	        	// failures reported later arrive through the listener callbacks above.
	        	e.printStackTrace();
	        	
            	AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
    			dialog.setMessage("Other Error occurred.");
    			dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					dialog.cancel();
    				}
    			});
    			dialog.show();
	        }
		}
	}
	
	/**
	 * Does nothing until the location has loaded. The organization sent is the location's
	 * ContentOrganizationID, not the item's OrganizationID used by loadLocation, and it replaces
	 * the shared WebServiceUrl value for any request built afterwards.
	 */
	private void logLocation(int type) {
		if (_locationResult != null) {
			WebServiceUrl.setLocationId(_result.LocationID);
			WebServiceUrl.setOrganizationId(String.valueOf(_locationResult.ContentOrganizationID));
			String requestUrl = WebServiceUrl.buildAction(type);
			Log.v("Converge", requestUrl);
			new LogActionTask(_context, requestUrl).execute();
		}
	}
}
