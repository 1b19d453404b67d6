/*
 * Entry point for saved logins: a lazily created singleton whose user methods each delegate to a
 * freshly loaded UserLoginInfoFile. Static helpers keep an int login flag in SharedPreferences.
 */
package com.game.sdk.db.impl;

import android.content.Context;

import com.game.sdk.db.UserLoginDbHelper;
import com.game.sdk.domain.UserInfo;

import java.util.List;

public class UserLoginManager {

	private static UserLoginManager instance;
	private UserLoginDbHelper dbHelper = null;
	public static final String TABLE_NAME = "userlogin";

	public static final String COLUMN_USERNAME = "username";
	public static final String COLUMN_PASSWORD = "password";
	private Context context;
	private static final String LOGIN_FLAG = "loginFlag";



	private UserLoginManager(Context context) {
		this.context = context;
		// SQLiteOpenHelper opens or creates userlogin.db only when a database is first requested,
		// not here.
		dbHelper = new UserLoginDbHelper(context, "userlogin.db", null, 1);
	}
	
	
	public static int getLoginFlag(Context context,String key){
		// Reads the loginFlag entry from the preferences file named by key, giving 0 when it was
		// never set.
		return context.getSharedPreferences(key, Context.MODE_PRIVATE).getInt(LOGIN_FLAG, 0);
	}
	
	/**
	 * The Context from the first call is kept, and later calls get the same instance whatever
	 * context they pass.
	 */
	public static UserLoginManager getInstance(Context context) {
		if (instance == null) {
			instance = new UserLoginManager(context);
		}
		return instance;
	}
	
	
	public static void setLoginFlag(Context context,String key,int value){
		// commit() writes synchronously before returning.
		context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putInt(LOGIN_FLAG, value).commit();
	}

	public void saveUser(Context context,String username, String password) {
		
		UserLoginInfoFile.getInstance(context).addUser(username, password);
	}

	public List<UserInfo> getUsers(Context context) {
		return UserLoginInfoFile.getInstance(context).getUsers();
	}


	public boolean hasUser(Context context,String userName) {
		return UserLoginInfoFile.getInstance(context).hasUser(userName);
	}
	
	public UserInfo getLatestUser(Context context) {
		return UserLoginInfoFile.getInstance(context).getLatestUser();
	}
	
	public void removeUser(Context context,String userName) {
		UserLoginInfoFile.getInstance(context).removeUser(userName);
	}
}
