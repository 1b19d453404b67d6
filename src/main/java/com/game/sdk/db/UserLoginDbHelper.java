/*
 * Opens the SQLite database for stored logins and, on first creation, builds the userlogin table
 * with an autoincrement id plus username and password columns.
 */
package com.game.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserLoginDbHelper extends SQLiteOpenHelper {

	public UserLoginDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// The factory argument is not forwarded, and null selects the default cursor factory.
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists userlogin(_id integer primary key autoincrement,username String,password String)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
