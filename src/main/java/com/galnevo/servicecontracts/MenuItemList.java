/*
 * Named list type holding MenuItemResult entries.
 */
package com.galnevo.servicecontracts;

import java.util.ArrayList;

public class MenuItemList
	extends ArrayList<MenuItemResult>
{ }
