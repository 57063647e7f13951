/*
 * Opens the app database file "data.db" at version 1 through SQLiteOpenHelper. When the file is
 * first created, onCreate builds the YC_MESSAGE table through MessageService.create on the
 * database passed in. onUpgrade is empty, so raising VERSION changes no tables.
 */
package com.alneren.android.pynoo.basedata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "data.db";
	public static final int VERSION = 1;

	public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public SQLiteHelper(Context context) {
		this(context, DB_NAME, null, VERSION);
	}

	public void initBaseData(SQLiteDatabase db) {
		initYCMessage(db);
	}

	public void initYCMessage(SQLiteDatabase db) {
		MessageService.create(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		initBaseData(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
