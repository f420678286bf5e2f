/*
 * A record type that prepares its table, inserts itself and reads new records from cursor rows.
 */
package com.tencent.gqq2010.utils.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface TableData {

	void checkStructure(SQLiteDatabase db);

	long insertTo(SQLiteDatabase db);

	TableData readFrom(Cursor cursor);

}
