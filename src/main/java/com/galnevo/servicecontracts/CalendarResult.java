/*
 * One calendar with its ID, name, category groups and events.
 */
package com.galnevo.servicecontracts;

import java.util.ArrayList;

public class CalendarResult
{
	public int CalendarID;
	public ArrayList<CategoryGroupResult> CategoryGroups;
	public String Name;
	public ArrayList<EventResult> Events;
}
