// Stand-in for Google's Maps add-on for Android (com.google.android.maps): keeps the centre and
// span that MapView projects with; there are no zoom levels and no animation.
package com.google.android.maps;

public class MapController
{
	private final MapView mapView;
	GeoPoint center = new GeoPoint(0, 0);
	int latSpanE6 = 10000;
	int lonSpanE6 = 10000;

	MapController(MapView mapView)
	{
		this.mapView = mapView;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6)
	{
		// A zero span (a single point) keeps a small area around it in view.
		this.latSpanE6 = Math.max(latSpanE6, 10000);
		this.lonSpanE6 = Math.max(lonSpanE6, 10000);
		mapView.requestLayout();
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point)
	{
		center = point;
		mapView.requestLayout();
		mapView.invalidate();
	}
}
