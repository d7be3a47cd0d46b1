/*
 * Reads city and ZIP code coordinates from a read-only SQLite file and turns matching rows into
 * GeoCode objects. Callers open the file by path, run any number of queryCity calls, then close.
 * mDb is the only state, and while it is null queryCity returns null. Each lookup is a prefix
 * match on either the city or the ZIP code column.
 */
package com.galnevo.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;

public class ConvergeDatabase
{
	/**
	 * Null means not open; open sets it and close resets it.
	 */
	private SQLiteDatabase mDb = null;

	public static final String DATABASE_NAME = "lat_longs.sqlite";

	private static final String TABLE_CITIES = "Cities";
	private static final String COL_CITY = "City";
	private static final String COL_STATE = "State";
	private static final String COL_LAT = "Latitude";
	private static final String COL_LNG = "Longitude";

	private static final String TABLE_ZIPCODE = "ZipCodes";
	private static final String COL_ZIPCODE = "ZipCode";


	public void open(String strPath)
	{
		// A second open call does nothing until close. A failed open leaves mDb null, so later
		// queries return null.
		if (mDb == null)
		{
			try
			{
				mDb = SQLiteDatabase.openDatabase(strPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			}
			catch (SQLiteException e)
			{
				mDb = null;
			}

		}
	}
	
	
	public void close()
	{
		if (mDb != null)
		{
			mDb.close();
			mDb = null;
		}
	}


	public ArrayList<GeoCode> queryCity(String key, boolean bSearchByCity)
	{
		if (mDb == null)
		{
			return null;
		}

		String strQuery = null;
		String[] params = null;
		String strTable;

		Log.v("Converge", "key : " + key);

		// An empty key leaves strQuery and params null, so the query has no WHERE clause and
		// returns every Cities row; a null key throws here.
		if (key.length() == 0)
		{
			strTable = TABLE_CITIES;
		}
		else
		{
			if (bSearchByCity)
			{

				// For example, key "Spr" by city binds "Spr%" to "City like ?".
				strQuery = String.format("%s like ?", COL_CITY);
				strTable = TABLE_CITIES;
			}
			else
			{
				strQuery = String.format("%s like ?", COL_ZIPCODE);
				strTable = TABLE_ZIPCODE;
			}
			
			// Prefix match on the entered key
			params = new String[]{ String.format("%s%%", key) };
		}

		
		Cursor c = mDb.query(strTable, null, strQuery, params, null, null, null);

		
		final int nCount = c.getCount();

		// No matching rows gives null rather than an empty list, the same result as a closed
		// database.
		if (nCount == 0)
		{
			c.close();

			return null;
		}

		ArrayList<GeoCode> arrResults = new ArrayList<GeoCode>();

		c.moveToFirst();

		// Column indexes are looked up by name once and reused for every row, whichever table was
		// queried.
		final int cityCol = c.getColumnIndex(COL_CITY);
		final int stateCol = c.getColumnIndex(COL_STATE);
		final int latCol = c.getColumnIndex(COL_LAT);
		final int lngCol = c.getColumnIndex(COL_LNG);

		for (int i = 0; i < nCount; i++)
		{
			GeoCode obj = new GeoCode();

			// Text reads "City, State", so Springfield and IL give "Springfield, IL".
			obj.text = String.format("%s, %s", c.getString(cityCol),
					c.getString(stateCol));

			obj.latitude = c.getFloat(latCol);
			obj.longitude = c.getFloat(lngCol);

			arrResults.add(obj);

			c.moveToNext();
		}

		c.close();

		return arrResults;
	}
}
