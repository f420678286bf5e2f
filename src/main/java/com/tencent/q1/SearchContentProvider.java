/*
 * Answers search-suggestion queries for buddies from the full-text table kept by SearchDBTools.
 * The text comes from the first selection argument, else the last path segment. Each result row
 * also gets intent data built from CONTENT_URI and the buddy's uin. The provider is read-only:
 * insert, delete and update throw UnsupportedOperationException.
 */
package com.tencent.q1;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.gqq2010.utils.SearchDBTools;

/**
 * Buddy search: the query text is matched against the uin, names, nicknames and their pinyin.
 */
public class SearchContentProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.tencent.q1.SearchContentProvider");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String query = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : uri.getLastPathSegment();
		// The suggestion path segment itself means no text was typed; empty text becomes the
		// pattern "%%", which matches every row with a non-empty uin.
		if (query == null || query.equals(SearchManager.SUGGEST_URI_PATH_QUERY)) {
			query = "";
		}
		// The same pattern fills all five placeholders, so a hit in any one column returns the
		// row.
		String like = "%" + query.trim() + "%";
		// The SQL concatenation builds each row's intent data, e.g. uin 12345 gives CONTENT_URI
		// followed by "/12345".
		String[] columns = { "_id", SearchDBTools.KEY_SHOW, SearchDBTools.KEY_UIN,
				"'" + CONTENT_URI + "/' || " + SearchDBTools.KEY_UIN + " AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA };
		return SearchDBTools.getSQLiteDatabase().query(SearchDBTools.FTS_VIRTUAL_TABLE, columns,
				SearchDBTools.KEY_UIN + " != '' AND (" + SearchDBTools.KEY_UIN + " LIKE ? OR "
						+ SearchDBTools.KEY_NAME + " LIKE ? OR " + SearchDBTools.KEY_PINYIN_NAME + " LIKE ? OR "
						+ SearchDBTools.KEY_NICKNAME + " LIKE ? OR " + SearchDBTools.KEY_PINYIN_NICKNAME + " LIKE ?)",
				new String[] { like, like, like, like, like }, null, null, null);
	}

	@Override
	public String getType(Uri uri) {
		return SearchManager.SUGGEST_MIME_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
