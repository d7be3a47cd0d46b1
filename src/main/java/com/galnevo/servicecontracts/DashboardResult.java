/*
 * Describes a dashboard: its background and icon URLs, menu text, owning organization ID, its
 * DashboardItemResult list and eight ColorDefinitionResult colors for the nav bar and widget
 * parts. toString first builds a bracketed block of each item's text. It then puts that block
 * after DashboardID and adds every color's text.
 */
package com.galnevo.servicecontracts;

import java.util.ArrayList;

public class DashboardResult
{
	public String BackgroundUrl;
	public int DashboardID;
	public ArrayList<DashboardItemResult> DashboardItems;
	public String IconUrl;
	public String MenuText;
	public ColorDefinitionResult NavBarBackgroundColor;
	public int OrganizationID;
	public ColorDefinitionResult WidgetBackgroundColor;
	public ColorDefinitionResult WidgetDividerColor;
	public ColorDefinitionResult WidgetFooterColor;
	public ColorDefinitionResult WidgetFooterGradientColor;
	public ColorDefinitionResult WidgetHeaderColor;
	public ColorDefinitionResult WidgetHeaderGradientColor;
	public ColorDefinitionResult WidgetTextColor;
	
	public String toString()
	{
		// DashboardItems and all eight color fields are dereferenced in toString, so each must be
		// non-null before it is called.
		int nSize = DashboardItems.size();
		String strDashboardItems = "\n\"DashboardItems\":\n[\n";
		
		for (int i = 0; i < nSize; ++i)
		{
			strDashboardItems += DashboardItems.get(i).toString();
		}
		
		strDashboardItems += "\n]";
		
		String result;
		// The nav bar color text follows MenuText directly with no label line, while each other
		// color gets its own label.
		result = "\n{\nBackgroundUrl:" + BackgroundUrl + "\nDashboardID:" + String.valueOf(DashboardID) + strDashboardItems + "\nIconUrl:" + IconUrl + "\nMenuText:" + MenuText + NavBarBackgroundColor.toString() + "\nOrganizationID:" + String.valueOf(OrganizationID) + "\nWidgetBackgroundColor:" + WidgetBackgroundColor.toString() + "\nWidgetDividerColor:" + WidgetDividerColor.toString()
		+ "\nWidgetFooterColor:" + WidgetFooterColor.toString() + "\nWidgetFooterGradientColor:" + WidgetFooterGradientColor.toString()
		+ "\nWidgetHeaderColor:" + WidgetHeaderColor.toString() + "\nWidgetHeaderGradientColor:" + WidgetHeaderGradientColor.toString()
		+ "\nWidgetTextColor:" + WidgetTextColor.toString() + "\n}";	
		return result;
	}
}
