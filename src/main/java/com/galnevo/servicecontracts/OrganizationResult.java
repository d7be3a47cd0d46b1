/*
 * An organization's settings: name, ID, upgrade flags, category groups, and its app menu and plex
 * dashboard, each kept as an ID and as a nested object. toString builds the category group block
 * first. It then joins that block with the menu's and the dashboard's own text.
 */
package com.galnevo.servicecontracts;

import java.util.ArrayList;

public class OrganizationResult
{
	public MenuResult AppMenu;
	public int AppMenuID;
	public ArrayList<CategoryGroupResult> CategoryGroups;
	public boolean ForceUpgradeFlag;
	public int OrganizationID;
	public String OrganizationName;
	public DashboardResult PlexDashboard;
	public int PlexDashboardID;
	public boolean SuggestUpgradeFlag;

	public String toString()
	{
		// CategoryGroups, AppMenu and PlexDashboard are all dereferenced in this method, so each
		// must be non-null.
		int nSize = CategoryGroups.size();
		String strCategoryGroups = "\n\"CategoryGroups\":\n[\n";
		
		for (int i = 0; i < nSize; ++i)
		{
			strCategoryGroups += CategoryGroups.get(i).toString();
		}
		
		strCategoryGroups += "\n]";
		
		String result;
		// The boolean flags are concatenated as the words true or false.
		result = "{\n" + AppMenu.toString() + "\nAppMenuID:" + String.valueOf(AppMenuID) + strCategoryGroups + "\nForceUpgradeFlag:" + ForceUpgradeFlag + "\nOrganizationID:" + String.valueOf(OrganizationID) + "\nOrganizationName:" + OrganizationName + PlexDashboard.toString() + "\nPlexDashboardID:" + String.valueOf(PlexDashboardID) + "\nSuggestUpgradeFlag:" + SuggestUpgradeFlag + "\n}";
		
		return result;
	}
}
