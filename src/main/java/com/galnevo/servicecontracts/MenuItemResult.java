/*
 * A menu entry that pairs an ID with a DashboardResult; toString needs Dashboard to be non-null.
 */
package com.galnevo.servicecontracts;

public class MenuItemResult
{
	public DashboardResult Dashboard;
	public int MenuItemID;

	public String toString()
	{
		String result = "\n{\"Dashboard\":\n" + Dashboard.toString() + "\n}\n\nMenuItemID:" + String.valueOf(MenuItemID); 
		return result;
	}
}
