/*
 * Base for screens hosted inside NavGroupActivity. Its methods push a new child activity onto the
 * parent's view stack or pop the top one, first setting the two animation types that
 * addActivityView and back read. getParent() must be a NavGroupActivity, or every method fails on
 * the cast.
 */
package com.galnevo.application;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;

public class NavActivity extends Activity {
	int nIndex = 0;

	public void goNextHistory(String id, Intent intent) {
		NavGroupActivity nga = (NavGroupActivity) getParent();
		nIndex++;
		// The id joins the caller's id, a per-instance counter and a random number, e.g. "Detail"
		// with count 2 gives "Detail20.37...", so repeated pushes get distinct
		// LocalActivityManager ids.
		String strInsertID = id;
		strInsertID += nIndex;
		double nRand = Math.random();
		strInsertID += Double.toString(nRand);
		try {
			Window wd = nga.getLocalActivityManager().startActivity(
					strInsertID, intent);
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
			Window wd = nga.getLocalActivityManager().startActivity(
					strInsertID, intent);
			View view = wd.getDecorView();
			nga.nOldActivityAnimType = NavGroupActivity.FADE_ANIM;
			nga.nNewActivityAnimType = NavGroupActivity.BOTTOM_SLIDE_IN;
			nga.addActivityView(view, strInsertID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True makes the parent's next back skip removing the last dashboard of the current menu's
	 * history; the parent resets the flag after that back.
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
}
