/*
 * A named group of CategoryItemResult entries. toString concatenates each item's text between
 * bracket lines, then adds the group ID and name.
 */
package com.galnevo.servicecontracts;

import java.util.ArrayList;

public class CategoryGroupResult
{
	public ArrayList<CategoryItemResult> Categories;
	public int CategoryGroupID;
	public String Name;
	
	public String toString()
	{
		// Categories must be non-null, or this line throws NullPointerException.
		int nSize = Categories.size();
		String strCategories = "\n{\"Categories\":\n[\n";
		
		for (int i = 0; i < nSize; ++i)
		{
			strCategories += Categories.get(i).toString();
		}
		
		strCategories += "\n]";
		
		String result = strCategories + "\nCategoryGroupID:" + String.valueOf(CategoryGroupID) + "\nName:" + Name + "\n}"; 
		return result;
	}
}
