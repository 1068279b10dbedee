/*
 * Opens the app's SQLite database through one shared helper and defines four tables: two linked
 * content tables and two message tables. getInstance builds the helper on its first call and
 * returns that same object afterwards. SQLiteOpenHelper then calls onCreate the first time the
 * database is opened and onUpgrade when VERSION rises. onUpgrade drops all four tables and
 * rebuilds them through onCreate, so stored rows are lost.
 */
package com.lansario.china10.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelper extends SQLiteOpenHelper {
	/**
	 * Created lazily by getInstance and null until its first call.
	 */
	private static SQLHelper helper = null;
	public static final String DB_NAME = "database.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops and recreates the
	 * tables.
	 */
	public static final int VERSION = 1;

	private SQLHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	/**
	 * Once the helper exists, later calls ignore their context argument and return it unchanged.
	 */
	public static SQLHelper getInstance(Context context) {
		if (helper == null) {
			helper = new SQLHelper(context);
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTabels(db);
	}

	/**
	 * Each statement uses "if not exists", so running this on an existing database leaves those
	 * tables and their rows in place. PerfectContentItem.groupId references
	 * PerfectContentGroup.groupId, not its _id.
	 */
	public void createTabels(SQLiteDatabase db) {
		String sql = "create table if not exists PerfectContentGroup(_id INTEGER PRIMARY KEY AUTOINCREMENT ,groupId INTEGER,title TEXT, descrition TEXT, template TEXT , pushTime TEXT)";
		db.execSQL(sql);
		sql = "create table if not exists PerfectContentItem(_id INTEGER PRIMARY KEY AUTOINCREMENT ,groupItemId INTEGER, descrition TEXT , title TEXT , picUrl TEXT , contentUrl TEXT , level INTEGER , groupId Integer references PerfectContentGroup (groupId))";
		db.execSQL(sql);
		sql = "create table if not exists MsgGroup(_id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, id TEXT, adminid TEXT, contentid TEXT, content TEXT, addtime TEXT, isMyMsg INTEGER, status TEXT)";
		db.execSQL(sql);
		sql = "create table if not exists MsgItem(_id INTEGER PRIMARY KEY AUTOINCREMENT, groupId TEXT, descrition TEXT, title TEXT, picUrl TEXT, contentUrl TEXT, level INTEGER)";
		// Only the MsgItem statement is wrapped, so an SQLException from any of the first three
		// statements propagates to the caller.
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// If one drop throws, the catch logs it, and the remaining drops and onCreate are skipped.
		try {
			db.execSQL("DROP TABLE PerfectContentItem");
			db.execSQL("DROP TABLE PerfectContentGroup");
			db.execSQL("DROP TABLE MsgItem");
			db.execSQL("DROP TABLE MsgGroup");
			onCreate(db);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
