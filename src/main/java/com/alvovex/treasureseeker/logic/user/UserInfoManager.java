/*
 * Process-wide entry point for the stored user profile and for login and logout events. Profile
 * calls pass through to a UserInfoDBHelper built from the application context. Login and logout
 * call registered listeners synchronously, in registration order, and logout also empties the user
 * table.
 */
package com.alvovex.treasureseeker.logic.user;

import com.alvovex.treasureseeker.MyApplication;
import com.alvovex.treasureseeker.model.UserInfo;
import com.alvovex.treasureseeker.storage.SPreference;

import java.util.ArrayList;

public class UserInfoManager{

	private static final String TAG = UserInfoManager.class.getSimpleName();
	
	private static UserInfoManager instance = null;

	private UserInfoDBHelper dbHelper = new UserInfoDBHelper(MyApplication.getInstance());
	
	private ArrayList<AccountInfoChangeListener> listeners = new ArrayList<AccountInfoChangeListener>();
	
	private synchronized void notifyLogout() {
		for (AccountInfoChangeListener listener : this.listeners) {
			listener.onLogout();
		}
	}
	
	private synchronized void notifyLogin() {
		for (AccountInfoChangeListener listener : this.listeners) {
			listener.onLogin();
		}
	}
	
	/**
	 * Lazy creation checked twice, with the second check under the class lock so concurrent first
	 * calls build one instance.
	 */
	public static UserInfoManager getInstance(){
		if(instance == null){
			synchronized(UserInfoManager.class){
				if(instance == null){
					instance = new UserInfoManager();
				}
			}
		}
		return instance;
	}

	public void addOrUpdate(UserInfo userInfo){
		dbHelper.addOrUpdate(userInfo);
	}
	
	public void delete(UserInfo userInfo){
		dbHelper.delete(userInfo);
	}
	
	public UserInfo getUser(){
		return dbHelper.getUserInfo();
	}
	
	/**
	 * 登录
	 */
	public void loginAccount(){
		notifyLogin();
	}
	
	/**
	 * 登出
	 */
	public void logoutAccount(boolean clearData){
		// Preferences are cleared only when clearData is set; the user table is emptied either
		// way, before listeners hear of the logout.
		if(clearData){
			SPreference.getInstance().clear();
		}
		dbHelper.deleteAll();
		notifyLogout();
	}
	
	public interface AccountInfoChangeListener {
		
		void onLogout();
		
		void onLogin();
	}

	public void registAccountInfoListenr(AccountInfoChangeListener listener){
		// No duplicate check, so a listener registered twice is called twice per event.
		listeners.add(listener);
	}
	
	public void unRegistAccountInfoListener(AccountInfoChangeListener listener){
		listeners.remove(listener);
	}
}
