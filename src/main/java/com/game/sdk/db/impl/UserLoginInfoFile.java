/*
 * Keeps a list of saved username/password pairs in one file as AES-encrypted, hex-encoded Gson
 * JSON. Construction loads it through readStoredText, decrypt and parseUsers into userInfos.
 * addUser and removeUser change that list and then rewrite the whole file through saveUsers,
 * encrypt and bytesToHex. I/O and parse errors are logged and leave an empty list.
 */
package com.game.sdk.db.impl;

import android.content.Context;
import android.util.Log;

import com.game.sdk.util.AesUtils;
import com.game.sdk.util.FileHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.crypto.SecretKey;

public class UserLoginInfoFile {

	public static final String TAG = "UserLoginInfoFile";
	// 文件句柄
	private File file;
	private static UserLoginInfoFile instance = null;
	
	/**
	 * Both encrypt and decrypt derive the AES key from this value, so a file written under one
	 * value cannot be read back under another.
	 */
	final static private String stringKey = "";
	
	private ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();

	private UserLoginInfoFile(Context context) {
		try {
			file = FileHelper.getFilesFile(context, "");
			if (file != null && !file.exists()) {
				file.createNewFile();
			}
		} catch (FileNotFoundException ex) {
			Log.e("catch","err: ",ex);
		} catch (Exception ex) {
			Log.e("catch","err: ",ex);
		}
		//之前保存的用户登陆信息
		String decryptString = readStoredText();
		parseUsers(decryptString);
	}

	public static UserLoginInfoFile getInstance(Context context) {
		// Each call builds a fresh instance that rereads the file. Callers therefore see what is
		// on disk but never share in-memory state.
		instance = new UserLoginInfoFile(context);
		return instance;
	}

	public static byte[] hexToBytes(String hex) {
		try {
			if (hex.length() < 1) {
				return null;
			} else {
				// Length is halved with integer division, so a trailing odd digit is ignored. For
				// example, "0AFF" gives {0x0A, 0xFF}, where 15*16+15 = 255 is cast to the byte -1.
				byte[] result = new byte[hex.length() / 2];
				for (int i = 0; i < hex.length() / 2; i++) {
					int high = Integer.parseInt(hex.substring(i * 2, i * 2 + 1), 16);
					int low = Integer.parseInt(hex.substring(i * 2 + 1, i * 2 + 2), 16);
					result[i] = (byte) (high * 16 + low);
				}
				return result;
			}
		} catch (Exception ex) {
			Log.e("catch","err: ",ex);
			return null;
		}
	}
	
	private void saveUsers(){
		FileOutputStream fileOutputStream = null;
		try {
			// The whole list is rewritten each time, and opening FileOutputStream without append
			// drops the previous content.
			String encryptString = encrypt(new Gson().toJson(userInfos));
			fileOutputStream = new FileOutputStream(file);
			fileOutputStream.write(encryptString.getBytes("UTF-8"));
		} catch (IOException ex) {
			Log.e("catch","err: ",ex);
		} catch (Exception ex) {
			Log.e("catch","err: ",ex);
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					Log.e("catch","err: ",e);
				}
			}
		}
	}
	private String readStoredText() {
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			byte[] buffer = new byte[fileInputStream.available()];
			fileInputStream.read(buffer);
			return new String(buffer, "UTF-8");
		} catch (IOException ex) {
			Log.e("catch","err: ",ex);
		} catch (Exception ex) {
			Log.e("catch","err: ",ex);
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					
					Log.e("catch","err: ",e);
					
				}
			}
		}
		// Returns "" on any failure, so decrypt and parseUsers fall through to an empty list.
		return "";
	}
	
	private String decrypt(String storedString) {
		SecretKey key = AesUtils.keyFromPassword(stringKey);
		byte[] secretText = hexToBytes(storedString);
		byte[] plainText = AesUtils.decrypt(key,secretText);
		if (plainText == null) {
			return "";
		} else {
			return new String(plainText);
		}
	}
	
	//内容加密
	private String encrypt(String plainText) {
		SecretKey key = AesUtils.keyFromPassword(stringKey);
		byte[] secretText = AesUtils.encrypt(key, plainText.getBytes());
		if (secretText == null) {
			return "";
		} else {
			return bytesToHex(secretText);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void parseUsers(String content){
		String decryptString = decrypt(content);
		Gson gson = new Gson();
		try{
			ArrayList<UserInfo> infos = gson.fromJson(decryptString, new TypeToken<ArrayList<UserInfo>>() {}.getType());
			// A null or empty parse result leaves userInfos unchanged, and malformed JSON is
			// logged below and also adds nothing.
			if (infos != null && infos.size() != 0) {
				userInfos.addAll(infos);
			}
		} catch(Exception e){
			Log.e("catch","err: ",e);
		}
	}
	
	public com.game.sdk.domain.UserInfo getLatestUser(){
		com.game.sdk.domain.UserInfo userInfo = new com.game.sdk.domain.UserInfo();
		if (userInfos.size() != 0) {
			// The last element is the most recently added pair. With no users, the returned object
			// keeps its default fields.
			userInfo.username = userInfos.get(userInfos.size() - 1).userName;
			userInfo.password = userInfos.get(userInfos.size() - 1).password;
		}
		return userInfo;
	}
	
	public String bytesToHex(byte[] bytes) {
		StringBuffer hex = new StringBuffer();
		// 把数组每一字节换成两位16进制连成字符串
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i];

			// Bytes are signed, so -1 becomes 255 before formatting, and values under 16 get a
			// leading zero. For example, 5 gives "05" and -1 gives "FF" after upper-casing.
			if (digital < 0) {
				digital += 256;
			}
			if (digital < 16) {
				hex.append("0");
			}
			hex.append(Integer.toHexString(digital));
		}
		return hex.toString().toUpperCase();
	}

	public void addUser(String userName, String password) {
		UserInfo userInfo = new UserInfo();
		userInfo.setUserName(userName);
		userInfo.setPassword(password);
		// There is no duplicate check: saving the same name again appends another entry, which
		// becomes the latest.
		userInfos.add(userInfo);
		saveUsers();
	}

	public List<com.game.sdk.domain.UserInfo> getUsers() {
		List<com.game.sdk.domain.UserInfo> users = new ArrayList<com.game.sdk.domain.UserInfo>();
		if (userInfos.size() != 0) {
			com.game.sdk.domain.UserInfo user;
			for (int i = 0; i < userInfos.size(); i++) {
				user = new com.game.sdk.domain.UserInfo();
				user.username = userInfos.get(i).getUserName();
				user.password = userInfos.get(i).getPassword();
				users.add(user);
			}
			//倒序
			Collections.reverse(users);
		}
		return users;
	}

	public boolean hasUser(String userName) {
		boolean found = false;
		for (UserInfo userInfo : userInfos) {
			try {
				// Calling equals on userName means a null argument throws inside the try and is
				// swallowed, so the result is false.
				if (userName.equals(userInfo.getUserName())) {
					found = true;
					break;
				}
			} catch (Exception e) {
			}
		}
		return found;
	}

	public void removeUser(String userName) {
		int position = -1;
		for (int i = 0; i < userInfos.size(); i++) {
			try {
				if (userName.equals(userInfos.get(i).getUserName())) {
					// There is no break, so position ends on the last match; with duplicates, only
					// the newest entry is removed.
					position = i;
				}
			} catch (Exception e) {
			}
		}
		if (-1 != position) {
			userInfos.remove(position);
		}
		// The file is rewritten even when no entry matched.
		saveUsers();
	}
	
	public static class UserInfo implements Serializable{
		
		
		/**
		 * Gson uses these field names as JSON keys, so renaming them stops existing files from
		 * loading.
		 */
		private String userName;
		
		private String password;

		public String getPassword() {
			return password;
		}

		public String getUserName() {
			return userName;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}
		
	}

}
