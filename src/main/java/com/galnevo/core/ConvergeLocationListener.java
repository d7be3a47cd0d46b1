/*
 * Callbacks land on this listener and it keeps only the latest fix's coordinates in public fields
 * for callers to read. The status and provider callbacks are left empty, so a disabled provider
 * does not clear the stored fix.
 */
package com.galnevo.core;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps the last fix reported by the location providers. HaveLocation stays false until the first
 * fix arrives.
 */
public class ConvergeLocationListener implements LocationListener
{
	public boolean HaveLocation = false;
	public double Latitude;
	public double Longitude;

	@Override
	public void onLocationChanged(Location location)
	{
		Latitude = location.getLatitude();
		Longitude = location.getLongitude();
		// Set after both coordinates are written, so Latitude and Longitude read 0.0 until this
		// turns true.
		HaveLocation = true;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}
}
