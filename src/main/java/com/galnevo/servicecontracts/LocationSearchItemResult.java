/*
 * One search hit: location and organization IDs, name, city, logo URL, message, badge flag, and
 * distance and coordinates as doubles.
 */
package com.galnevo.servicecontracts;

public class LocationSearchItemResult
{
	public boolean BadgeFlag;
	public String City;
	public int ContentOrganizationID;
	public int DashboardID;
	public double Distance;
	public double Lat;
	public int LocationID;
	public String LogoURL;
	public double Long;
	public String Message;
	public String Name;
}
