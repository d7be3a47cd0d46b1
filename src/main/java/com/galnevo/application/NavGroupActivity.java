/*
 * Keeps a stack of child activities started through LocalActivityManager and shows only the top
 * one's decor view, starting with DashboardActivity. Children push through addActivityView after
 * setting nOldActivityAnimType and nNewActivityAnimType, and pop through back. Each pop also drops
 * the last entry of the current menu's dashboard history unless bCurSubActivity is set, then logs
 * a DashboardView for the new top. The history lives in ConvergeApplication under nCurMenuId,
 * shared with MainActivity. With only the root left, back ends the application.
 */
package com.galnevo.application;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;

import com.galnevo.core.LogActionTask;
import com.galnevo.core.UIUtils;
import com.galnevo.core.WebServiceUrl;
import com.galnevo.core.WebServiceUrl.ActionOption;
import com.galnevo.servicecontracts.DashboardResult;

import java.util.ArrayList;

public class NavGroupActivity extends ActivityGroup {
	/**
	 * arrViews and strID form one stack and are pushed and popped together; strAllID records every
	 * pushed id and is never popped.
	 */
	ArrayList<View> arrViews = new ArrayList<View>();
	ArrayList<String> strID = new ArrayList<String>();
	ArrayList<String> strAllID = new ArrayList<String>();

	final static int LEFT_SLIDE_OUT = 1;
	final static int LEFT_SLIDE_IN = 2;
	final static int RIGHT_SLIDE_OUT = 3;
	final static int RIGHT_SLIDE_IN = 4;
	final static int BOTTOM_SLIDE_OUT = 5;
	final static int BOTTOM_SLIDE_IN = 6;
	final static int FADE_ANIM = 7;
	final static int NONE_SLIDE = 0;

	boolean bCurSubActivity = false;

	boolean bLongPress = false;
	
	/**
	 * On a push, nOld animates the view being covered and nNew the incoming one; on back, nOld
	 * animates the leaving top view and nNew the view revealed.
	 */
	int nNewActivityAnimType;
	int nOldActivityAnimType;

	@Override
	protected void onResume() {
		super.onResume();
		//reload the whole tablayout unless resumed by a tab change
		if(!ConvergeApplication.bForeground && MainActivity.gMainActivity != null) 
			MainActivity.gMainActivity.reLoad();
		ConvergeApplication.bForeground = false;
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		arrViews.clear();
		strID.clear();
		strAllID.clear();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//make this activity in Portrait
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Log.d("NavGroupActivity", "onCreate");
		View view;
		Window wd;
		// The root screen is pushed with the fixed id "DashboardActivity"; with an empty stack no
		// animation plays.
		Intent intent = new Intent(this.getParent(), DashboardActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		wd = this.getLocalActivityManager().startActivity("DashboardActivity",
				intent);
		view = wd.getDecorView();
		addActivityView(view, "DashboardActivity");
	}

	public void addActivityView(View v, String id) {
		Log.d("Converge", "Add VIEW...");
		strID.add(id);
		strAllID.add(id);
		if (arrViews.size() > 0) {
			View oldView = arrViews.get(arrViews.size() - 1);
			Animation oldAnimation = getAnimation(nOldActivityAnimType);
			if (oldAnimation != null) {
				oldView.startAnimation(oldAnimation);
			}
			Animation newAnimation = getAnimation(nNewActivityAnimType);
			if (newAnimation != null) {
				v.startAnimation(newAnimation);
			}
		}
		arrViews.add(v);
		// Only the newest view is set as content; the views below stay in arrViews so back can
		// show them again.
		setContentView(v);
		System.gc();
	}

	private Animation getAnimation(int nAnimationType) {
		Animation animation = null;
		switch (nAnimationType) {
		case LEFT_SLIDE_OUT:
			animation = UIUtils.outToLeftAnimation();
			break;
		case LEFT_SLIDE_IN:
			animation = UIUtils.inFromLeftAnimation();
			break;
		case RIGHT_SLIDE_OUT:
			animation = UIUtils.outToRightAnimation();
			break;
		case RIGHT_SLIDE_IN:
			animation = UIUtils.inFromRightAnimation();
			break;
		case BOTTOM_SLIDE_OUT:
			animation = UIUtils.outToBottomAnimation();
			break;
		case BOTTOM_SLIDE_IN:
			animation = UIUtils.inFromBottomAnimation();
			break;
		case FADE_ANIM:
			animation = UIUtils.FadeAnimation(0.1F, 0.3F);
			break;
		// Unknown types, including NONE_SLIDE, give null and callers then skip the animation;
		// every other type runs for 500 ms.
		default:
			return null;
		}

		animation.setDuration(500);
		return animation;
	}

	public void back() {
		// With two or more views, e.g. [Dashboard, Detail], the top activity is destroyed, both
		// stacks pop and Dashboard is shown again; with one view, back leaves the activity.
		if (arrViews.size() > 1) {
			this.getLocalActivityManager().destroyActivity(
					strID.get(strID.size() - 1), true);
			if (arrViews.size() > 1) {
				View curView = arrViews.get(arrViews.size() - 1);
				Animation curAnimation = getAnimation(nOldActivityAnimType);
				if (curAnimation != null) {
					curView.startAnimation(curAnimation);
				}
			}
			arrViews.remove(arrViews.size() - 1);
			strID.remove(strID.size() - 1);
			Log.d("Converge", "REMOVE VIEW...");
			View oldView = arrViews.get(arrViews.size() - 1);
			Animation oldAnimation = getAnimation(nNewActivityAnimType);
			if (oldAnimation != null) {
				oldView.startAnimation(oldAnimation);
			}
			setContentView(oldView);
			// The current menu's history list must exist and still hold an entry after the
			// removal, since logView reads its last element; e.g. [root, child] becomes [root] and
			// root is logged.
			removeLastDashBoard();
			
			System.gc();
		} else {
			this.finish();
			ConvergeApplication.Destroy();
		}
	}

	private void removeLastDashBoard() {
		if (!bCurSubActivity) {
			ConvergeApplication capp = ((ConvergeApplication) this
					.getApplication());
			ArrayList<DashboardResult> arrDashboard = capp.mapMenuDashBoards
					.get(capp.nCurMenuId);
			arrDashboard.remove(arrDashboard.size() - 1);

		}
		logView();
		bCurSubActivity = false;
	}

	/**
	 * Logs DashboardView for the dashboard now on top of the current menu's history.
	 */
	private void logView() {
		ConvergeApplication capp = ((ConvergeApplication) this
				.getApplication());

		ArrayList<DashboardResult> arrDashboard = capp.mapMenuDashBoards
		.get(capp.nCurMenuId);

		DashboardResult dashboard = arrDashboard.get(arrDashboard
				.size() - 1);

		// The id is set before buildAction so the request is built for this dashboard.
		WebServiceUrl.setDashboardId(dashboard.DashboardID);
		String reqUrl = WebServiceUrl.buildAction(ActionOption.DashboardView);
		Log.v("Converge", reqUrl);
		(new LogActionTask(this, reqUrl)).execute();
		
	}

	@Override
	public void onBackPressed() {
		nNewActivityAnimType = LEFT_SLIDE_IN;
		nOldActivityAnimType = RIGHT_SLIDE_OUT;
		back();
	}
	
    /**
     * Holding the menu key over 2000 ms shows the app version name and library version. While the
     * key is held, repeats reach onKeyDown with bLongPress already set, so only the first one
     * records the start time. onKeyUp clears the flag.
     */
    long downTimeMillis;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	long upTimeMillis;
    	if(keyCode == KeyEvent.KEYCODE_MENU){
    		if(!bLongPress)
    			downTimeMillis = System.currentTimeMillis();
    		else{	 			
	    		upTimeMillis = System.currentTimeMillis();
	    		
	    		// Time since the first down event; e.g. a repeat 2100 ms after it passes the 2000
	    		// ms test and shows the dialog.
	    		if(upTimeMillis - downTimeMillis > 2000){	    			
	    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    			
	    			String codeversion = getString(R.string.build_version);
	    			// appversion stays empty if the package lookup fails.
	    			String appversion = "";
					try {
						PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
						appversion = pInfo.versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					
	    			ConvergeApplication capp = ((ConvergeApplication) getApplication());				
					String appname = capp.getApplicationName(); 
	    			
	    			builder.setTitle(appname);
	    			
	    			String msg = String.format("Apk version name : %s"+"\n"+"Converge library version : %s"+"\n", appversion, codeversion);
	    			builder.setMessage(msg);
	    			builder.setPositiveButton("Ok", null);
	    			builder.show();
	    		}
    		}   		
    		
    		bLongPress = true;
    	}
    	
		return false;
    }
    
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_MENU) {
			 // Releasing the key clears the flag so the next press records a new start time.
			 bLongPress = false;
		 }
		 
    	return false;
	}
}
