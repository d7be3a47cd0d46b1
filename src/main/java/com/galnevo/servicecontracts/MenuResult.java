/*
 * A menu with its ID and a MenuItems list. toString prints the ID, then every item's text inside a
 * bracketed block.
 */
package com.galnevo.servicecontracts;

import java.util.ArrayList;

public class MenuResult
{
    public ArrayList<MenuItemResult> MenuItems;

    public int MenuID;
    
    public String toString()
    {
    	// MenuItems must be non-null, or this line throws NullPointerException.
    	int nSize = MenuItems.size();
    	String strMenuItems = "\n\"MenuItems\":\n[\n";
    	
    	for (int i = 0; i < nSize; ++i)
    	{
    		// String concatenation calls each MenuItemResult's toString implicitly.
    		strMenuItems += MenuItems.get(i);
    	}
    	
    	strMenuItems += "\n]";
    	
    	String result = "\"AppMenu\":\n{\nMenuID:" + String.valueOf(MenuID) + strMenuItems;
    	
    	return result; 
    }
    
}
