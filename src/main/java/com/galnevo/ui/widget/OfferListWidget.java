/*
 * Builds a vertical layout that starts a LoadOffers request as soon as it is constructed, and
 * shows the response as a list. The request URL comes from the dashboard item's ids, written into
 * WebServiceUrl's static state. The task hands its result to showDashboard through
 * onProgressUpdate. A null result instead opens a network error dialog whose retry button runs
 * loadOffers again. The adapter and the row touch listener both read the offers field. On release,
 * a row passes its index and this widget to SubActivity's static fields before asking the activity
 * to switch views.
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
import com.galnevo.application.R;
import com.galnevo.application.SubActivity;
import com.galnevo.core.AsyncHttpTask;
import com.galnevo.core.Definitions.BehaviorOption;
import com.galnevo.core.ImageDownloader;
import com.galnevo.core.UIUtils;
import com.galnevo.core.WebServiceUrl;
import com.galnevo.core.WebServiceUrl.ServiceType;
import com.galnevo.servicecontracts.DashboardItemResult;
import com.galnevo.servicecontracts.DashboardResult;
import com.galnevo.servicecontracts.OfferItemResult;
import com.galnevo.servicecontracts.OfferList;

import java.util.concurrent.RejectedExecutionException;

/**
 * A vertical layout that requests the offer list for one dashboard item and shows it as a list.
 * Tapping a row opens a sub view with subtype LoadOfferDeck, passing the row index.
 */
public class OfferListWidget extends LinearLayout  {
	
	Context				_context;
	DashboardActivity 	_activity = null;
	/**
	 * Points back to this widget so the touch listener inside the adapter can hand it to
	 * SubActivity.owner.
	 */
	OfferListWidget 	mInstance = null;
	private ListView  	itemListView;
	
	public  DashboardItemResult _result;
	DashboardResult _dashboard;
	/**
	 * The list on screen. The adapter reads it on every getCount and getView, so it has to be set
	 * before the adapter is attached.
	 */
	public  OfferList offers;

	public  OfferListWidget(Context context, DashboardItemResult _result, DashboardActivity activity, DashboardResult _dashboard) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		_context = context;
		_activity = activity;
		this._result = _result;
		this._dashboard = _dashboard;
		mInstance = this;
		// The request starts from inside the constructor, so _result and _dashboard must already
		// be assigned by the lines above.
		this.loadOffers();
	}
	
	private void loadOffers()
	{
		// These ids go into WebServiceUrl's static state before buildUrl runs. They stay there for
		// any later request that reads them.
		WebServiceUrl.setLocationId(_result.LocationID);
		WebServiceUrl.setDashboardId(_result.DashboardID);
		WebServiceUrl.setOrganizationId(String.valueOf(_result.OrganizationID));
		
		
		double dLat = ConvergeApplication.gInstance.getLastKnownLocation().Latitude;
		double dLong = ConvergeApplication.gInstance.getLastKnownLocation().Longitude;
		// A location of exactly (0, 0) counts as unknown. In that case latitude and longitude are
		// not written, and WebServiceUrl keeps whatever values it held before.
		if(dLat != 0 || dLong != 0)
		{
			WebServiceUrl.setLatitude(dLat);
			WebServiceUrl.setLongitude(dLong);
		}
		
		String requestUrl = WebServiceUrl.buildUrl(ServiceType.LoadOffers);
		Log.v("Converge", requestUrl);		
		// The result does not come back here: LoadOffersTask.onProgressUpdate picks either
		// showDashboard or the error dialog.
		new LoadOffersTask(_context, requestUrl).execute();	
	}
	
	/**
	 * Cancels any per-offer tasks on the previous list before replacing it. removeAllViews then
	 * ensures a second result replaces the list instead of stacking another one below it.
	 */
	private void showDashboard(OfferList result)
	{
		if(offers != null)
		{
			for(OfferItemResult offer:offers)
			{
				if(offer.myTask != null)
				{
					offer.myTask.cancel();
					offer.myTask = null;
				}
			}
		}
		offers = result;
		this.removeAllViews();

		itemListView = new ListView(_context);
		itemListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		//Setting Divider Color
        int nColor = Color.argb((int)(_dashboard.WidgetDividerColor.Alpha * 255.0), _dashboard.WidgetDividerColor.Red, _dashboard.WidgetDividerColor.Green, _dashboard.WidgetDividerColor.Blue);
        ColorDrawable color = new ColorDrawable(nColor);
        itemListView.setDivider(color);
        itemListView.setDividerHeight(1);
        itemListView.setHeaderDividersEnabled(true);
        itemListView.setFooterDividersEnabled(true);
        itemListView.setBackgroundColor(Color.argb((int)(_dashboard.WidgetBackgroundColor.Alpha * 255.0), _dashboard.WidgetBackgroundColor.Red, _dashboard.WidgetBackgroundColor.Green, _dashboard.WidgetBackgroundColor.Blue));
        // A transparent cache hint keeps the list from painting a solid colour over the
        // background while it scrolls.
        itemListView.setCacheColorHint(Color.TRANSPARENT);
        
        // The SDK check keeps older platforms from making this call. Passing null removes the
        // drawable shown when the list is pulled past its end.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
        {
        	itemListView.setOverscrollFooter(null);
        }
        
        // A height of 0 with weight 1 lets the list take all the vertical space left in this
        // layout.
        LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1);
        itemListView.setLayoutParams(lytParams);
		this.addView(itemListView);
			
		CustomListAdapter listAdapter = new CustomListAdapter(_context);
		itemListView.setAdapter(listAdapter);
		itemListView.setVisibility(View.VISIBLE);
		
		
	}
	
	/**
	 * Builds a new row view on every getView call and does not reuse convertView. getItem and
	 * getItemId return placeholders, so row identity comes only from the position stored in each
	 * row's tag.
	 */
	private class CustomListAdapter extends BaseAdapter 
	{
        /**
         * TEXTVIEW_ID is given to both text views in a row. IMAGE_LAYOUT_ID and IMAGEVIEW_ID only
         * label the icon container and the icon.
         */
        final int TEXTVIEW_ID 		= 1000;
        final int IMAGEVIEW_ID 		= 2000;
        final int IMAGE_LAYOUT_ID 	= 50;
        
		public CustomListAdapter(Context context) {
		}
		
		@Override
		public int getCount() {
			return offers.size();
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
		 * Binds ImageDownloader to String with no added behaviour. The base class receives the
		 * target view, the full URL and the cache file name.
		 */
		class imgDownloader extends ImageDownloader<String> {
			public imgDownloader(ImageView imgView, String reqUrl, String saveFile) {
				super(imgView, reqUrl, saveFile);
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			OfferItemResult offer = offers.get(position);
			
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
	        lay2.setPadding(10,2,10,2);
	        
	        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        TextView hookLine = new TextView(_context);
	        hookLine.setId(TEXTVIEW_ID);
	        hookLine.setTextSize(15);
	        hookLine.setLayoutParams(layoutParams3);
	        lay2.addView(hookLine);
	        
	        TextView headerText = new TextView(_context);
	        // This shares hookLine's id. findViewById searches the children in order, so the touch
	        // listener finds hookLine, which was added first and carries the position tag.
	        headerText.setId(TEXTVIEW_ID);
	        headerText.setTextSize(12);
	        headerText.setLayoutParams(layoutParams3);
	        lay2.addView(headerText);
	        
	        row.addView(lay2);
	        
	        
	        // If the URL yields an empty file name, no image is loaded and only the logo
	        // background set below is shown.
	        String strImgFile = ImageDownloader.getFileNamefromUrl(offer.IconUrl);
			String strImgUrl  = ConvergeApplication.gInstance.getWebServiceHost() + offer.IconUrl;

			// The logo is set as a background, so it stays visible behind the icon until a bitmap
			// is set on top of it.
			imgView.setBackgroundResource(R.drawable.logo);
			if(strImgFile.length() > 0)
			{
				if(ImageDownloader.isCached(strImgFile))
				{
					imgView.setImageBitmap(ImageDownloader.getCacheBitmap(strImgFile));
				}
				else
				{
					imgDownloader downloader = new imgDownloader(imgView, strImgUrl, strImgFile);
					// If the executor rejects the download, the exception is dropped and the row
					// keeps the logo placeholder.
					try {downloader.execute();} catch (RejectedExecutionException e){}
				}
			}
			
			
			// The row position is kept in the tag, offset by TEXTVIEW_ID
			hookLine.setTag(position + TEXTVIEW_ID);
	        hookLine.setText(offer.HookLine);
	        hookLine.setEllipsize(TextUtils.TruncateAt.END);
	        hookLine.setSingleLine();
	        hookLine.setTextColor(Color.argb((int)(_dashboard.WidgetTextColor.Alpha * 255.0), _dashboard.WidgetTextColor.Red, _dashboard.WidgetTextColor.Green, _dashboard.WidgetTextColor.Blue));

	        headerText.setText(offer.HeaderText);
	        // setLines(2) fixes the header at two lines high whatever the text length, which keeps
	        // row heights equal.
	        headerText.setLines(2);
	        
	        headerText.setTextColor(Color.argb((int)(_dashboard.WidgetTextColor.Alpha * 255.0), _dashboard.WidgetTextColor.Red, _dashboard.WidgetTextColor.Green, _dashboard.WidgetTextColor.Blue));
			row.setOnTouchListener(mTouchListener);
			
			return row;
		}
		
		/**
		 * Returning true consumes every event on the row, so the ListView's own item handling
		 * never sees it. Navigation happens only on ACTION_UP.
		 */
		View.OnTouchListener mTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				TextView tv = (TextView)v.findViewById(TEXTVIEW_ID);
				// This reverses the offset stored in getView. For example, row 3 is tagged 1003,
				// giving 1003 - 1000 = 3.
				int pos = (Integer)tv.getTag() - TEXTVIEW_ID;
				
				if(event.getAction()==MotionEvent.ACTION_DOWN)
                {
                	// A half-transparent highlight marks the pressed row.
                	v.setBackgroundColor(Color.argb(128, 40, 50, 170));
                }
                else if(event.getAction()==MotionEvent.ACTION_UP)
            	{
            		// Alpha 0 makes the row fully transparent, so the list's background colour
            		// shows through. The RGB values have no visible effect.
            		v.setBackgroundColor(Color.argb(0, _dashboard.WidgetBackgroundColor.Red, _dashboard.WidgetBackgroundColor.Green, _dashboard.WidgetBackgroundColor.Blue));
	        
    				SubActivity.subtype = BehaviorOption.LoadOfferDeck;
    				// Only the row index travels in data. The offer itself stays reachable through
    				// owner, whose offers field is public.
    				SubActivity.data = pos;
    				SubActivity.owner = mInstance;
    				_activity.goSubView();
                	
            	}
            	else if(event.getAction()==MotionEvent.ACTION_CANCEL)
            	{
            		v.setBackgroundColor(Color.argb(0, _dashboard.WidgetBackgroundColor.Red, _dashboard.WidgetBackgroundColor.Green, _dashboard.WidgetBackgroundColor.Blue));
            	}
                
				return true;
			}
		};
	};
	
	/**
	 * Rebuilds the URL from scratch, including the current location, so a retry can pick up a
	 * location fix that arrived after the first attempt.
	 */
	DialogInterface.OnClickListener retryLoadOffersClicker = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			loadOffers();
		}
		
	};
	
	/**
	 * Handles the response in onProgressUpdate, using the first argument. onPostExecute only calls
	 * through to the base class.
	 */
	private class LoadOffersTask extends AsyncHttpTask<OfferList> {
		
		public LoadOffersTask(Context context, String url) {
			super(context, url, OfferList.class);
		}
		
		@Override
		protected void onProgressUpdate(Object... args) {
			super.onProgressUpdate(args);
			// A null first argument is treated as a failed load, and the retry dialog is shown
			// instead of the list.
			OfferList result = (OfferList) args[0];	
			if(result != null)		
				showDashboard(result);
			else
			{
				UIUtils.NetworkErrorMessage(_context, true, retryLoadOffersClicker);
			}
		}
		
		@Override
		protected void onPostExecute(OfferList result) {
			super.onPostExecute(result);
		}
	}
}
