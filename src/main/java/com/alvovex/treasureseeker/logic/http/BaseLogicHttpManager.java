/*
 * Turns raw server replies into typed result objects and reacts to session failures for the HTTP
 * managers that extend it. Any parse error is logged and becomes null, so every caller must cope
 * with a null result.
 */
package com.alvovex.treasureseeker.logic.http;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alvovex.treasureseeker.MyApplication;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.util.LogUtil;

public class BaseLogicHttpManager{
	
	private static final String logTag=BaseLogicHttpManager.class.getSimpleName();
	
	protected <T>T converStrToResultParams(String resultStr,Class<T> classType){
		try{
			return JSON.parseObject(resultStr,classType);
		}catch(Exception e){
			LogUtil.e("json error:" + resultStr);
			// Null here also reaches dealUserTokenError, which ignores it.
			return null;
		}
	}
	
	protected void dealUserTokenError(BaseResultParams params){
		if(null==params){
			return;
		}
		// 4 / 3: token invalid or not logged in
		if(4==params.code
		||3==params.code){
			UserInfoManager.getInstance().logoutAccount(false);

			Intent tokenErrorIntent=new Intent();
			tokenErrorIntent.setAction("token_error");
			LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(tokenErrorIntent);
		}
	}
}
