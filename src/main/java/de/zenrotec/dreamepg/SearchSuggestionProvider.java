/*
 * Serves search suggestions from the view_search_suggestions view of the EPG database through a
 * read-only ContentProvider. query renames the requested columns to the suggestion column names,
 * groups rows by title so each title appears once, and keeps the last cursor in a field. insert,
 * update and delete change nothing and report nothing done.
 */
package de.zenrotec.dreamepg;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import app.enigma.web.EpgManager;

import java.util.HashMap;
import java.util.Map;

public class SearchSuggestionProvider extends ContentProvider {

    public static final UriMatcher uriMatcher;
    public Cursor cursor;

    static {
        // URI for suggest searches
        final Uri URI_EVENTS = Uri.parse("content://de.zenrotec.dreamepg.contentprovider/events");

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Codes 10 and 20 separate the event list from a single event addressed by a numeric path
        // segment.
        uriMatcher.addURI("de.zenrotec.dreamepg.contentprovider", "events", 10);
        uriMatcher.addURI("de.zenrotec.dreamepg.contentprovider", "events/#", 20);
    }

    @Override
    public boolean onCreate() {
        return false;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        try {

            SQLiteQueryBuilder squery = new SQLiteQueryBuilder();

            squery.setTables("view_search_suggestions");
            Map<String, String> columnsMap = new HashMap<String, String>();

            // Requested column names are rewritten through this map. "title" becomes the
            // suggestion's display text, and "eventid" also returns the title, aliased as the
            // suggestion intent data ID.
            columnsMap.put("title", "title AS suggest_text_1");
            columnsMap.put("eventid", "title AS suggest_intent_data_id");
            columnsMap.put(BaseColumns._ID, "_id");
            squery.setProjectionMap(columnsMap);

            Cursor previousCursor = this.cursor;

            // Passing "title" as groupBy collapses rows with the same title into one suggestion.
            this.cursor = squery.query(EpgManager.getInstance(getContext()).database.getReadableDatabase(),
                    projection, selection, selectionArgs, "title", null, sortOrder);

            return this.cursor;

        } catch (Exception e) {
            // Any failure, such as the database failing to open, returns null instead of a cursor.
            return null;
        }
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }


    @Override
    public String getType(Uri uri) {
        return null;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public void shutdown() {
        try {
            if (cursor != null)
                cursor.isClosed();
        } catch (Exception e) {

        }
    }

}
