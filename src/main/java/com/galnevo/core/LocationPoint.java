/*
 * Mutable value holder; both fields default to 0.0.
 */
package com.galnevo.core;

/**
 * A latitude and longitude pair in degrees.
 */
public class LocationPoint
{
	public double Latitude;
	public double Longitude;
}
