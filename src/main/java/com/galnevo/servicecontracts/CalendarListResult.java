/*
 * Named list type holding CalendarResult entries.
 */
package com.galnevo.servicecontracts;

import java.util.ArrayList;

public class CalendarListResult
 extends ArrayList<CalendarResult>
{ }
