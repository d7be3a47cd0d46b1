/*
 * Gives a map screen the same navigation helpers as NavActivity, extending MapActivity so a map
 * can sit in NavGroupActivity's stack. Pushes build an id and set the two animation types before
 * addActivityView; pops set them before back. getParent() must be a NavGroupActivity.
 */
package com.galnevo.application;

import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.google.android.maps.MapActivity;

public class NavMapActivity extends MapActivity {
	int nIndex = 0;

	public void goNextHistory(String id, Intent intent) {
		NavGroupActivity nga = (NavGroupActivity) getParent();
		nIndex++;
		String strInsertID = id;
		// The caller's id, a counter and a random number are joined, which makes repeated pushes
		// of the same screen unlikely to share an id.
		strInsertID += nIndex;
		double nRand = Math.random();
		strInsertID += Double.toString(nRand);
		try {
			Window wd = nga.getLocalActivityManager().startActivity(strInsertID, intent);
			View view = wd.getDecorView();
			nga.nNewActivityAnimType = NavGroupActivity.RIGHT_SLIDE_IN;
			nga.nOldActivityAnimType = NavGroupActivity.LEFT_SLIDE_OUT;
			nga.addActivityView(view, strInsertID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showSlideBottom(String id, Intent intent) {
		NavGroupActivity nga = (NavGroupActivity) getParent();
		nIndex++;
		String strInsertID = id;
		strInsertID += nIndex;
		double nRand = Math.random();
		strInsertID += Double.toString(nRand);
		try {
			Window wd = nga.getLocalActivityManager().startActivity(strInsertID, intent);
			View view = wd.getDecorView();
			nga.nOldActivityAnimType = NavGroupActivity.FADE_ANIM;
			nga.nNewActivityAnimType = NavGroupActivity.BOTTOM_SLIDE_IN;
			nga.addActivityView(view, strInsertID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True makes the parent's next back leave the current menu's dashboard history unchanged.
	 */
	public void setSubActivity(boolean b) {
		NavGroupActivity nga = (NavGroupActivity) getParent();
		nga.bCurSubActivity = b;
	}

	public void onBackPressed() {
		NavGroupActivity nga = (NavGroupActivity) getParent();
		nga.nNewActivityAnimType = NavGroupActivity.LEFT_SLIDE_IN;
		nga.nOldActivityAnimType = NavGroupActivity.RIGHT_SLIDE_OUT;
		nga.back();
	}

	public void destroySlideBottom() {
		NavGroupActivity nga = (NavGroupActivity) getParent();
		nga.nOldActivityAnimType = NavGroupActivity.BOTTOM_SLIDE_OUT;
		nga.nNewActivityAnimType = NavGroupActivity.NONE_SLIDE;
		nga.back();
	}

	/**
	 * False tells the maps library that no route is displayed.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
