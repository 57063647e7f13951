/*
 * Reads and drops the YC_CConfig table, which stores values keyed by a YC_Type text column. The
 * two find methods differ only in the type key they query; each returns the YC_Value of the last
 * matching row, or an empty string when no row matches. drop removes the whole table, in a
 * transaction that commits only when the inner drop returns 1.
 */
package com.alneren.android.pynoo.basedata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class OldConfig {

	public static String findUserPass() {
		String result = "";
		SQLiteDatabase db = null;
		db = DataBase.sqlHelper.getWritableDatabase();

		String selectSDSQLStr = "YC_Type=?";
		String[] selectSDSQLArg = new String[] { "会员密码" };
		Cursor cursor = null;

		// Passing null for the columns selects all columns; the YC_Value index is then looked up
		// by name for each row.
		cursor = db.query("YC_CConfig", null, selectSDSQLStr, selectSDSQLArg,
				null, null, null);
		if (null != cursor) {
			// When several rows share the type, each row overwrites result, so the last row read
			// wins.
			while (cursor.moveToNext()) {
				result = cursor.getString(cursor.getColumnIndex("YC_Value"));
			}
		}
		return result;

	}

	public static String findUserName() {
		String result = "";
		SQLiteDatabase db = null;
		db = DataBase.sqlHelper.getWritableDatabase();

		String selectSDSQLStr = "YC_Type = ?";
		String[] selectSDSQLArg = new String[] { "会员名" };
		Cursor cursor = null;

		cursor = db.query("YC_CConfig", null, selectSDSQLStr, selectSDSQLArg,
				null, null, null);
		if (null != cursor) {
			while (cursor.moveToNext()) {
				result = cursor.getString(cursor.getColumnIndex("YC_Value"));
			}
		}
		return result;

	}

	public static int drop(android.database.sqlite.SQLiteDatabase db)
			throws Exception {
		try {
			String sql = "";
			sql += "drop table YC_CConfig ";
			db.execSQL(sql.toString());
			return 1;
		} catch (Exception e) {
			throw e;
		}
	}

	public static int drop() throws Exception {
		try {
			SQLiteDatabase db = DataBase.sqlHelper.getWritableDatabase();
			int handleCount = 0;
			try {
				db.beginTransaction();

				handleCount = drop(db);

				if (handleCount > 0) {
					db.setTransactionSuccessful();
				}
			} catch (Exception e) {
				throw e;
			} finally {
				db.endTransaction();
			}
			return handleCount;
		} catch (Exception e) {
			throw e;
		}

	}

}
