/*
 * One calendar event with its ID, name, details URL, extra info and all-day flag; dates and times
 * are kept as strings.
 */
package com.galnevo.servicecontracts;

public class EventResult
{
	public String AdditionalInfo;
	public boolean AllDayFlag;
	public String DetailUrl;
	public String EndDate;
	public String EndTime;
	public String EventDate;
	public int EventID;
	public String EventTime;
	public String Name;
}
