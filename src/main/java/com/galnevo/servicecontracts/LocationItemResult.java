/*
 * A location's details: name, address, phone, hours, logo URL, category groups and float distance,
 * with its dashboard kept both as an ID and as a nested DashboardResult.
 */
package com.galnevo.servicecontracts;

import java.util.ArrayList;

public class LocationItemResult
{
	public String Address1;
	public String Address2;
	public ArrayList<CategoryGroupResult> CategoryGroups;
	public String City;
	public int ContentOrganizationID;
	public DashboardResult Dashboard;
	public int DashboardID;
	public float Distance;
	public String Hours;
	public String LogoUrl;
	public String Name;
	public String Phone;
	public String PostalCode;

	public String State;
}
