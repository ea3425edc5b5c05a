package device.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/*
Stand-in for the phone's calendar provider (authority com.android.calendar), which is the device's
and not the app's. It keeps the tables calendars, events and reminders, with the columns the app
writes and reads, in an SQLite database in memory. Register it with
Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar").
*/
public class CalendarProvider extends ContentProvider
{
    private SQLiteDatabase db;

    @Override
    public boolean onCreate()
    {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, calendar_displayName TEXT, calendar_color INTEGER,"
                + " calendar_access_level INTEGER, ownerAccount TEXT, sync_events INTEGER)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER,"
                + " title TEXT, description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER,"
                + " eventTimezone TEXT, hasAlarm INTEGER, deleted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                + " minutes INTEGER, method INTEGER)");
        return true;
    }

    // The table is the URI's first path segment; query parameters are ignored.
    private static String table(Uri uri)
    {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        long id = db.insertOrThrow(table(uri), null, values);
        Uri tableUri = new Uri.Builder().scheme(uri.getScheme()).authority(uri.getAuthority())
                .appendPath(table(uri)).build();
        return ContentUris.withAppendedId(tableUri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    // tables/<id> deletes that row; a table URI deletes by the selection.
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        if (uri.getPathSegments().size() > 1)
        {
            return db.delete(table(uri), "_id = ?", new String[] { uri.getLastPathSegment() });
        }
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }
}
