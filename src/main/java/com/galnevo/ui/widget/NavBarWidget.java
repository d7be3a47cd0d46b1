/*
 * Shows a navigation bar inflated from the navbar layout, filling its back button, title and
 * action button from the constructor's strings. Both buttons share one click listener that
 * switches on the view id: back asks the activity for the previous dashboard, and action does
 * nothing.
 */
package com.galnevo.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnevo.application.DashboardActivity;
import com.galnevo.application.R;

public class NavBarWidget  extends LinearLayout {
	OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.back) {
				_activity.goPrevDashboard();
			}
			else if (id == R.id.action) {
			}
		}
	};

	DashboardActivity _activity;
	public NavBarWidget(Context context, String back, String title, String action, DashboardActivity activity) {
		super(context);		
		_activity = activity;
		LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout topbar = (LinearLayout)inflater.inflate(R.layout.navbar, null);
        Button btnBack = (Button)topbar.findViewById(R.id.back);
        btnBack.setText(back);
        btnBack.setSingleLine();
        btnBack.setOnClickListener(mClickListener);
        TextView txtTitle = (TextView)topbar.findViewById(R.id.title);
        txtTitle.setText(title);
        txtTitle.setSingleLine();
        Button btnAction = (Button)topbar.findViewById(R.id.action);
        btnAction.setText(action);
        // An empty action hides the button with GONE so it takes no space; action must not be
        // null, since equals is called on it.
        if(action.equals("")) btnAction.setVisibility(View.GONE);
        btnAction.setOnClickListener(mClickListener);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topbar.setLayoutParams(params);  
        this.addView(topbar);
	}

}
