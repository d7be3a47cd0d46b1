/*
 * Shows a debug panel that fills the widget and prints the app build version. The constructor
 * inflates the debug_screen layout, adds it with full width and height, then calls init, which
 * finds the version TextView in that inflated layout and fills its text.
 */
package com.galnevo.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnevo.application.DashboardActivity;
import com.galnevo.application.R;
import com.galnevo.servicecontracts.DashboardItemResult;
import com.galnevo.servicecontracts.DashboardResult;

@SuppressLint("ViewConstructor")
public class DebugScreen extends LinearLayout{

	DashboardActivity _activity = null;
	
	Context _context;
	DashboardItemResult _result;
	DashboardResult _dashboard;
	
	public DebugScreen(Context context, DashboardItemResult result, DashboardActivity activity, DashboardResult dashboard) {
		
		super(context);
		this.setOrientation(HORIZONTAL);

		this._context = context;
		this._result = result;
		_activity = activity;
		_dashboard = dashboard;
		
		LayoutInflater inflater = LayoutInflater.from(_context);
		// Inflated without a parent, so the layout parameters are supplied when it is added below.
		LinearLayout linearDebug = (LinearLayout) inflater.inflate(R.layout.debug_screen, null);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		  LayoutParams.FILL_PARENT,
		  LayoutParams.FILL_PARENT );
		this.addView(linearDebug, params);
		
		init();
		
	} 
	
	public void init(){
		// Works only after the inflated layout has been added, because the view is searched for
		// within this widget.
		TextView textVersion = (TextView) this.findViewById(R.id.textVersion);
		// The version shown comes from a string resource, not from the package information.
		String version = _context.getString(R.string.build_version);
		textVersion.setText("Converge version : " + version);
	}
}
