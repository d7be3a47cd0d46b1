/*
 * Holds one dashboard item: a nested BannerResult, integer IDs that link it to dashboards, menus,
 * calendars, locations and organizations, a height, display text, and image, PDF and web view
 * URLs. toString writes every field and embeds the banner's own text.
 */
package com.galnevo.servicecontracts;

public class DashboardItemResult
{
	public BannerResult Banner;
	public int BehaviorID;
	public int CalendarID;
	public int DashboardID;
	public int DashboardItemID;
	public int Height;
	public String ImageUrl;
	public int LoadMenuID;
	public int LocationID;
	public int MenuDisplayID;
	public int OrganizationID;
	public String PDFUrl;
	public int ParentDashboardID;
	public String Text;
	public String WebViewUrl;
	
	public String toString()
	{
		String result;
		
		// Banner.toString() is called directly, so Banner must be set first. String fields that
		// are unset print as "null" through concatenation.
		result = "\n{\n\"Banner\":\n" + Banner.toString() + "\nBehaviorID:" + String.valueOf(BehaviorID) + "\nCalendarID:" + String.valueOf(CalendarID) + "\nDashboardID:" + String.valueOf(DashboardID) + "\nDashboardItemID:" + String.valueOf(DashboardItemID) + "\nHeight:" + String.valueOf(Height) + "\nImageUrl:" + ImageUrl + "\nLoadMenuID:" + String.valueOf(LoadMenuID) + "\nLocationID:" + String.valueOf(LocationID) + "\nMenuDisplayID:" + String.valueOf(MenuDisplayID) + "\nOrganizationID:" + String.valueOf(OrganizationID) + "\nPDFUrl:" + PDFUrl + "\nParentDashboardID:" + String.valueOf(ParentDashboardID) + "\nText:" + Text + "\nWebViewUrl:" + WebViewUrl + "\n}\n"; 
	
		return result;
	}
}
