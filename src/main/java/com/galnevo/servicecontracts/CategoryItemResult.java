/*
 * One category with its ID, icon URL and name, plus a bSelected flag that starts false and is left
 * out of toString.
 */
package com.galnevo.servicecontracts;

public class CategoryItemResult
{
	public int CategoryID;
	public String IconUrl;
	public String Name;
	public boolean bSelected;
	
	public CategoryItemResult()
	{
		super();
		
		bSelected = false;
	}
	
	public String toString()
	{
		String result = "\n{\nCategoryID:" + String.valueOf(CategoryID) + "\nIconUrl:" + IconUrl + "\nName:" + Name + "\n}";
				
		return result;
	}
}
