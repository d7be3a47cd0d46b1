// Stand-in for Google's Maps add-on for Android (com.google.android.maps): one marked point with a
// title.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem
{
	private final GeoPoint point;
	private final String title;
	Drawable marker = null;

	public OverlayItem(GeoPoint point, String title, String snippet)
	{
		this.point = point;
		// The snippet is dropped here, unlike the real OverlayItem, which keeps it for getSnippet.
		this.title = title;
	}

	public GeoPoint getPoint()
	{
		return point;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * A null marker draws the overlay's default marker.
	 */
	public void setMarker(Drawable marker)
	{
		this.marker = marker;
	}
}
