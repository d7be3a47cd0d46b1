/*
 * Holds one banner's access URL and three integer IDs; toString writes each field on its own line
 * inside braces.
 */
package com.galnevo.servicecontracts;

public class BannerResult
{
	public String AccessUrl;
	public int BannerID;
	public int OfferID;
	public int TargetDashboardID;
	
	public String toString()
	{
		String result = "\n{\nAccessUrl:" + AccessUrl + "\nBannerID:" + String.valueOf(BannerID) + "\nOfferID:" + String.valueOf(OfferID) + "\nTargetDashboardID:" + String.valueOf(TargetDashboardID) + "\n}\n"; 
		return result;
		
	}
}
