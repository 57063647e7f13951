/*
 * Manages the YC_MESSAGE SQLite table, which holds pushed messages with their type, member id,
 * title, description, body, status, URL and time, all stored as text. Most operations have two
 * forms. One takes an SQLiteDatabase and runs the raw statement. The other gets the writable
 * database from DataBase.sqlHelper, wraps the call in a transaction and commits only when the call
 * returns a value above zero. deleteByAll and updateByID limit their rows to the current member id
 * from Member.getInstance.
 */
package com.alneren.android.pynoo.basedata;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alneren.android.pynoo.models.Member;

public class MessageService {
	/**
	 * Used by SQLiteHelper.onCreate on the database it is given. It always returns 1, because
	 * execSQL reports failure by throwing, so the wrapping overload commits whenever no exception
	 * occurs.
	 */
	public static int create(SQLiteDatabase db) {
		String sql = "";
		sql += "create table YC_MESSAGE(";
		sql += "YC_MESSAGE_ID integer PRIMARY KEY autoincrement, ";
		sql += "YC_MESSAGE_TYPE varchar(20) DEFAULT NULL,";
		sql += "YC_MESSAGE_MEMBER_ID varchar(20) DEFAULT NULL,";
		sql += "YC_MESSAGE_TITLE varchar(100) DEFAULT NULL,";
		sql += "YC_MESSAGE_DESC varchar(400) DEFAULT NULL,";
		sql += "YC_MESSAGE_MESSAGE varchar(800) DEFAULT NULL,";
		sql += "YC_MESSAGE_STATUS varchar(20) DEFAULT NULL,";
		sql += "YC_MESSAGE_URL varchar(100) DEFAULT NULL,";
		sql += "YC_MESSAGE_TIME varchar(100) DEFAULT NULL";
		sql += ");";
		db.execSQL(sql.toString());

		return 1;
	}

	public static int create() {
		SQLiteDatabase db = DataBase.sqlHelper.getWritableDatabase();
		int handleCount = 0;

		db.beginTransaction();
		try {
			handleCount = create(db);

			if (handleCount > 0) {
				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
		}
		return handleCount;
	}

	/**
	 * Deletes every message of one type that belongs to the current member and returns the number
	 * of rows removed; zero means nothing matched, and the caller then does not commit.
	 */
	public static int deleteByAll(Context context, SQLiteDatabase db,
			String type) {
		return db.delete(
				"YC_MESSAGE",
				"YC_MESSAGE_TYPE=? and YC_MESSAGE_MEMBER_ID=?",
				new String[] { type,
						String.valueOf(Member.getInstance(context).memberId) });
	}

	public static int deleteByAll(Context context, String type) {
		SQLiteDatabase db = DataBase.sqlHelper.getWritableDatabase();
		int handleCount = 0;

		db.beginTransaction();
		handleCount = deleteByAll(context, db, type);

		if (handleCount > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		return handleCount;
	}

	/**
	 * Returns the number of rows removed; the id is compared as text against the integer primary
	 * key column.
	 */
	public static int deleteByID(SQLiteDatabase db, String id) throws Exception {
		try {
			return db.delete("YC_MESSAGE", "YC_MESSAGE_ID=?",
					new String[] { id });
		} catch (Exception e) {
			throw e;
		}
	}

	public static int deleteByID(String id) throws Exception {
		try {
			SQLiteDatabase db = DataBase.sqlHelper.getWritableDatabase();
			int handleCount = 0;
			try {
				db.beginTransaction();

				handleCount = deleteByID(db, id);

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

	public static int drop(SQLiteDatabase db) throws Exception {
		try {
			String sql = "";
			sql += "drop table YC_MESSAGE ";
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

	/**
	 * Returns the new row id from SQLiteDatabase.insert, cast to int, or -1 on failure, so the
	 * transactional overload commits only for a positive row id. Naming YC_MESSAGE_ID as the
	 * null-column hack lets a row be inserted even with empty values.
	 */
	public static int insert(SQLiteDatabase db, String id, String type,
			String memberId, String title, String desc, String message,
			String status, String url, String time) {
		ContentValues cv = new ContentValues();
		cv.put("YC_MESSAGE_TYPE", type);
		cv.put("YC_MESSAGE_MEMBER_ID", memberId);
		cv.put("YC_MESSAGE_TITLE", title);
		cv.put("YC_MESSAGE_DESC", desc);
		cv.put("YC_MESSAGE_MESSAGE", message);
		cv.put("YC_MESSAGE_STATUS", status);
		cv.put("YC_MESSAGE_URL", url);
		cv.put("YC_MESSAGE_TIME", time);
		return (int) db.insert("YC_MESSAGE", "YC_MESSAGE_ID", cv);
	}

	public static int insert(String id, String type, String memberId,
			String title, String desc, String message, String status,
			String url, String time) {
		SQLiteDatabase db = DataBase.sqlHelper.getWritableDatabase();
		int handleCount = 0;

		db.beginTransaction();

		handleCount = insert(db, id, type, memberId, title, desc, message,
				status, url, time);

		if (handleCount > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		return handleCount;
	}

	public static int updateByID(Context context, String id, String status)
			throws Exception {

		SQLiteDatabase db = DataBase.sqlHelper.getWritableDatabase();
		int handleCount = 0;

		db.beginTransaction();
		try {
			handleCount = updateByID(context, db, id, status);

			if (handleCount > 0) {
				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
		}
		return handleCount;
	}

	/**
	 * A null id returns 1 without touching the table. Only the status column is set, and only rows
	 * of the current member match, so the same id under another member updates 0 rows.
	 */
	public static int updateByID(Context context, SQLiteDatabase db, String id,
			String status) throws Exception {
		if (null == id) {
			return 1;
		}
		ContentValues cv = new ContentValues();
		if (null != status) {
			cv.put("YC_MESSAGE_STATUS", status);
		}
		return db.update("YC_MESSAGE", cv,
				"YC_MESSAGE_ID = ?and YC_MESSAGE_MEMBER_ID = ?", new String[] {
						id,
						String.valueOf(Member.getInstance(context).memberId) });
	}
}
