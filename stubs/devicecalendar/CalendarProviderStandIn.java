// Stand-in for the device's calendar provider (android.provider.CalendarContract), part of the
// device and not rebuilt here: it keeps the rows it is given, one list per table, holds one
// calendar, and returns each inserted row's URI with its new id. The start and the tests register
// it under CalendarContract.AUTHORITY, as a device has it.
package devicecalendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarProviderStandIn extends ContentProvider
{
	private final Map<String, List<ContentValues>> tables = new HashMap<String, List<ContentValues>>();

	@Override
	public boolean onCreate()
	{
		ContentValues calendar = new ContentValues();
		calendar.put("_id", 1);
		calendar.put("calendar_displayName", "Calendar");
		rows("calendars").add(calendar);
		return true;
	}

	private List<ContentValues> rows(String table)
	{
		if (!tables.containsKey(table))
			tables.put(table, new ArrayList<ContentValues>());
		return tables.get(table);
	}

	/**
	 * Every row of the table with the projection's columns; selection and order are not applied.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		MatrixCursor cursor = new MatrixCursor(projection);
		// Only the first path segment picks the table, so a URI ending in a row id still returns
		// every row, unlike the device provider, which returns that one row.
		for (ContentValues row : rows(uri.getPathSegments().get(0)))
		{
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				values[i] = row.get(projection[i]);
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		List<ContentValues> rows = rows(uri.getPathSegments().get(0));
		ContentValues row = new ContentValues(values);
		row.put("_id", rows.size() + 1);
		rows.add(row);
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		// Delete here, like update below, changes nothing and reports 0 rows, whereas the device
		// provider removes or changes the matching rows.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
