// Stand-in for Google's Maps add-on for Android (com.google.android.maps), which is not served by
// any registry: an Activity that map screens extend.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity
{
	protected abstract boolean isRouteDisplayed();
}
