/*
 * Persists UserInfo in a "user" table through MyDBHelper, with each field stored in a column of
 * the same name. addOrUpdate looks up the userId and then chooses update or insert, while
 * getUserInfo reads only the first row the query returns. The public methods synchronize on the
 * helper instance, and most open a database and close it again within the call.
 */
package com.alvovex.treasureseeker.logic.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvovex.treasureseeker.model.UserInfo;
import com.alvovex.treasureseeker.storage.MyDBHelper;
import com.alvovex.treasureseeker.util.LogUtil;

public class UserInfoDBHelper {

	private final static String TAG = UserInfoDBHelper.class.getSimpleName();
	
	private MyDBHelper dbHelper = null;
	
	public UserInfoDBHelper(Context context){
		dbHelper = new MyDBHelper(context);
	}
	
	/**
	 * The userId is bound as a string argument; the result is true when any row matches, and the
	 * cursor and database are closed before returning.
	 */
	private boolean existsUser(int userId){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query("user", null, "userId=?",  new String[]{userId+""}, null, null, null);
		boolean result = false;
		if(cursor != null){
			result = cursor.getCount() > 0;
			cursor.close();
		}
		db.close();
		return result;
	}
	
	private boolean insert(UserInfo user){
		ContentValues values = toContentValues(user);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// insert returns the new row id, or -1 on failure, so only a positive id counts as
		// success.
		long result = db.insert("user", null, values);
		return result > 0;
	}
	
	private boolean update(UserInfo user){
		ContentValues values = toContentValues(user);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The userId is concatenated into the where clause; the result is true when at least one
		// row changed.
		int result = db.update("user", values, "userId="+user.userId, null);
		return result > 0;
	}
	
	/**
	 * The id field is not written here; getUserInfo fills it from the _id column.
	 */
	private ContentValues toContentValues(UserInfo user){
		ContentValues values = new ContentValues();
		values.put("birthday", user.birthday);
		values.put("gender", user.gender);
		values.put("headIcon", user.headIcon);
		values.put("headIconMd5", user.headIconMd5);
		values.put("height", user.height);
		values.put("hxId", user.hxId);
		values.put("interest", user.interest);
		values.put("nickname", user.nickname);
		values.put("poiId", user.poiId);
		values.put("score", user.score);
		values.put("signature", user.signature);
		values.put("timeLocation", user.timeLocation);
		values.put("totalDistance", user.totalDistance);
		values.put("userId", user.userId);
		values.put("weight", user.weight);
		return values;
	}
	
	public synchronized boolean addOrUpdate(UserInfo user){
		if(user == null){
			return false;
		}else{
			// A null user returns false without touching the database.
			return existsUser(user.userId) ? update(user) : insert(user);
		}
	}
	
	public synchronized void delete(UserInfo user){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// userId is bound as an argument; user must be non-null.
		db.execSQL("delete from user where userId=?", new Object[]{user.userId});
		db.close();
	}
	
	public synchronized void deleteAll(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from user");
		db.close();
	}
	
	/**
	 * The select has no ordering, so the row returned first is whatever the query yields first.
	 * Null is returned for an empty table, and also when reading throws, in which case the
	 * exception is logged. The cursor and database are closed in finally.
	 */
	public synchronized UserInfo getUserInfo(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from user", new String[]{});
		UserInfo userInfo = null;
		try{
			if(cursor != null && cursor.moveToNext()){
				userInfo = new UserInfo();
				userInfo.id = cursor.getInt(cursor.getColumnIndex("_id"));
				userInfo.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
				userInfo.gender = cursor.getInt(cursor.getColumnIndex("gender"));
				userInfo.headIcon = cursor.getString(cursor.getColumnIndex("headIcon"));
				userInfo.headIconMd5 = cursor.getString(cursor.getColumnIndex("headIconMd5"));
				userInfo.height = cursor.getString(cursor.getColumnIndex("height"));
				userInfo.hxId = cursor.getString(cursor.getColumnIndex("hxId"));
				userInfo.interest = cursor.getString(cursor.getColumnIndex("interest"));
				userInfo.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
				userInfo.poiId = cursor.getLong(cursor.getColumnIndex("poiId"));
				userInfo.score = cursor.getInt(cursor.getColumnIndex("score"));
				userInfo.signature = cursor.getString(cursor.getColumnIndex("signature"));
				userInfo.timeLocation = cursor.getString(cursor.getColumnIndex("timeLocation"));
				userInfo.totalDistance = cursor.getInt(cursor.getColumnIndex("totalDistance"));
				userInfo.userId = cursor.getInt(cursor.getColumnIndex("userId"));
				userInfo.weight = cursor.getString(cursor.getColumnIndex("weight"));
			}
		}catch(Exception e){
			LogUtil.e(TAG, "getUser: Excption:"+e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
			db.close();
		}
		return userInfo;
	}
}
