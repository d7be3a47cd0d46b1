/*
 * A plex entry with its ID, name, description, logo URL, and linked organization and dashboard
 * IDs.
 */
package com.galnevo.servicecontracts;

public class PlexItemResult
{
	public int ContentOrganizationID;
	public int ContentPlexDashboardID;
	public String Description;
	public String LogoUrl;
	public String Name;
	public int PlexID;
}
