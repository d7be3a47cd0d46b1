// Stand-in for Google's Maps add-on for Android (com.google.android.maps): something drawn over
// the map that may answer taps.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay
{
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
	}

	/**
	 * A tap at pixel (x, y) of the map; true when this overlay handled it.
	 */
	boolean onTap(float x, float y, MapView mapView)
	{
		// The real Overlay's onTap takes a GeoPoint, not pixels.
		return false;
	}
}
