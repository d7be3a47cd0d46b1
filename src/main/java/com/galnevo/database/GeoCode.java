/*
 * One place match from queryCity, with display text and float coordinates.
 */
package com.galnevo.database;

public class GeoCode
{
	public String text;
	public float latitude, longitude;
}
