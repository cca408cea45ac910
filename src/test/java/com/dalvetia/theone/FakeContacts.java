/*
 * Stands in for the contacts provider while the app runs under Robolectric. install replaces the
 * shared rows and registers the provider under the contacts authority. query filters and sorts
 * those rows into a MatrixCursor and keeps it in last, so tests can check that the app closed it.
 */
package com.dalvetia.theone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The phone's contacts provider, for tests: rows of name, sort key and number. It answers the
 * phones query (all rows sorted by sort key, or those with a number or a display name), and the
 * phone lookup.
 */
public class FakeContacts extends ContentProvider {
	/**
	 * Static and shared by every test; install clears it before adding, so rows never carry over
	 * between tests.
	 */
	static final List<String[]> rows = new ArrayList<String[]>();
	/** The cursor of the latest query. */
	static Cursor last;

	/** Registers the provider with rows of {name, sortKey, number}. */
	static void install(String[]... contacts) {
		rows.clear();
		rows.addAll(Arrays.asList(contacts));
		Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// The filter key is the first selection argument if given, or else the last path segment
		// of a phone_lookup URI; otherwise it is null, meaning every row.
		String key = args != null ? args[0] : uri.getPath().startsWith("/phone_lookup") ? uri.getLastPathSegment() : null;
		// A selection on display_name matches the name column; anything else matches the number
		// column.
		int keyColumn = selection != null && selection.startsWith("display_name") ? 0 : 2;
		List<String[]> found = new ArrayList<String[]>(rows);
		// Sorts by sort key, with null treated as empty, whatever sortOrder asks for.
		found.sort(Comparator.comparing((String[] row) -> row[1] == null ? "" : row[1]));
		MatrixCursor cursor = new MatrixCursor(projection);
		for (String[] row : found) {
			if (key != null && !key.equals(row[keyColumn]))
				continue;
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				values[i] = projection[i].equals("sort_key") ? row[1] : projection[i].equals("data1") ? row[2] : row[0];
			cursor.addRow(values);
		}
		return last = cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
