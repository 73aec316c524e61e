/*
 * Sends account requests through one shared instance. Each method serialises its parameter object
 * into a request string, hands it to a new CommonHttpBiz with an inline callback and returns at
 * once. The callback parses the reply into a result type, checks it for a token error or stores
 * session values, and then passes the result, possibly null, to the caller's callback if one was
 * given. Login and registration write the token, mobile and user id to SPreference before calling
 * UserInfoManager.loginAccount; logout clears the local account whatever the server answers.
 */
package com.alvovex.treasureseeker.logic.http.account;

import android.text.TextUtils;

import com.alvovex.treasureseeker.logic.http.BaseLogicHttpManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.account.RsltChangePwdParams;
import com.alvovex.treasureseeker.logic.http.httpresult.account.RsltGetUserInfoParams;
import com.alvovex.treasureseeker.logic.http.httpresult.account.RsltLoginParams;
import com.alvovex.treasureseeker.logic.user.UserInfoManager;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.RequsetParamsBase;
import com.alvovex.treasureseeker.model.http.account.ChangePwdParams;
import com.alvovex.treasureseeker.model.http.account.GetSmsCodeParams;
import com.alvovex.treasureseeker.model.http.account.GetUerInfoParams;
import com.alvovex.treasureseeker.model.http.account.LoginParams;
import com.alvovex.treasureseeker.model.http.account.LogoutParams;
import com.alvovex.treasureseeker.model.http.account.RegistParams;
import com.alvovex.treasureseeker.model.http.account.ResetPwdParams;
import com.alvovex.treasureseeker.model.http.account.SetUerInfoParams;
import com.alvovex.treasureseeker.server.biz.CommonHttpBiz;
import com.alvovex.treasureseeker.server.iface.IHttpConnectCallBack;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.util.LogUtil;

/**
 * 账户相关http业务管理
 */
public class AccountBizManager extends BaseLogicHttpManager{
	private static final String accountLogTag=AccountBizManager.class.getSimpleName();
	
	/**
	 * Holder class: the instance is built when getInstance first touches it, and the JVM's class
	 * initialisation makes that creation happen once even across threads.
	 */
	private static class AccountBizInstance{
		public static AccountBizManager instance=new AccountBizManager();
	}
	
	private AccountBizManager(){
		
	}
	
	public static AccountBizManager getInstance(){
		return AccountBizInstance.instance;
	}
	
	/**
	 * 修改用户密码 请求
	 * @param params 请求参数
	 */
	public void changePwd(ChangePwdParams params,final IResultCallBack callBack){
		String request=params.creatHttpRequestParams();
		
		new CommonHttpBiz(request,new IHttpConnectCallBack() {
			@Override
			public void onHttpFinishCallBack(String resultSrc) {
				final RsltChangePwdParams rsltParams=converStrToResultParams(resultSrc,RsltChangePwdParams.class);
				// The token check runs before the caller sees the result, so the local logout and
				// broadcast have already happened when code is 3 or 4.
				dealUserTokenError(rsltParams);
				
				if(null!=callBack){
					callBack.onResultBack(rsltParams);
				}
			}
		}).excuteHttpRequest();
	}
	
	public void getCommon(final RequsetParamsBase params,final IResultCallBack callBack){
		getCommon(params,callBack,BaseResultParams.class);
	}
	
	/**
	 * classType must be BaseResultParams or a subclass; the result is cast to it for the token
	 * check and the callback, so any other type fails with a ClassCastException once the reply
	 * parses.
	 */
	public<T> void getCommon(final RequsetParamsBase params,final IResultCallBack callBack,final Class<T> classType){
		
		String request=params.creatHttpRequestParams();
		
		new CommonHttpBiz(request,new IHttpConnectCallBack() {
			@Override
			public void onHttpFinishCallBack(String resultSrc) {
				final T rsltParams=converStrToResultParams(resultSrc,classType);
				dealUserTokenError((BaseResultParams)rsltParams);
				if(null!=callBack){
					callBack.onResultBack((BaseResultParams)rsltParams);
				}
			}
		}).excuteHttpRequest();
	}
	
	/**
	 * 获取短信验证码 请求
	 * @param params 请求参数
	 */
	public void getSmsCode(GetSmsCodeParams params,final IResultCallBack callBack){
		
		String request=params.creatHttpRequestParams();
		
		LogUtil.i(accountLogTag,"get sms code:: ");
		
		new CommonHttpBiz(request,new IHttpConnectCallBack() {
			@Override
			public void onHttpFinishCallBack(String resultSrc) {
				final BaseResultParams rsltParams=converStrToResultParams(resultSrc,BaseResultParams.class);
				dealUserTokenError(rsltParams);
				
				if(null!=callBack){
					callBack.onResultBack(rsltParams);
				}
			}
		}).excuteHttpRequest();
	}
	
	/**
	 * 查询用户信息 请求
	 * @param params 请求参数
	 */
	public void getUserInfo(GetUerInfoParams params,final IResultCallBack callBack){
		
		String request=params.creatHttpRequestParams();
		
		LogUtil.i(accountLogTag,"getUserInfo:: ");
		
		
		new CommonHttpBiz(request,new IHttpConnectCallBack() {
			@Override
			public void onHttpFinishCallBack(String resultSrc) {
				final RsltGetUserInfoParams rsltParams=converStrToResultParams(resultSrc,RsltGetUserInfoParams.class);
				dealUserTokenError(rsltParams);
				
				if(null!=callBack){
					callBack.onResultBack(rsltParams);
				}
			}
		}).excuteHttpRequest();
		
	}
	
	/**
	 * 用户登录 请求
	 * @param params 请求参数
	 */
	public void loginAccount(LoginParams params,final IResultCallBack callBack){
		
		String request=params.creatHttpRequestParams();
		
		LogUtil.i(accountLogTag,"loginAccount:: ");
		
		
		new CommonHttpBiz(request,new IHttpConnectCallBack() {
			@Override
			public void onHttpFinishCallBack(String resultSrc) {
				final RsltLoginParams rsltParams=converStrToResultParams(resultSrc,RsltLoginParams.class);
				// Session values are saved only when the reply has a non-empty token; a null or
				// failed reply leaves stored values untouched but still goes to the callback.
				// Login does not run the token-error check.
				if(null!=rsltParams && !TextUtils.isEmpty(rsltParams.token)){
					SPreference.getInstance().setValue("token",rsltParams.token);
					SPreference.getInstance().setValue("MOBILE",rsltParams.mobile);
					SPreference.getInstance().setValue("UID",rsltParams.userId);
					// An empty head icon does not overwrite one already stored.
					if(!TextUtils.isEmpty(rsltParams.headIcon)){
						SPreference.getInstance().setValue("HEADICON",rsltParams.headIcon);
					}
					
					// Called after the preference writes, so the stored token and ids are already
					// in place.
					UserInfoManager.getInstance().loginAccount();
				}
				
				if(null!=callBack){
					callBack.onResultBack(rsltParams);
				}
			}
		}).excuteHttpRequest();
		
	}
	
	
	/**
	 * 退出登录 请求
	 * @param callBack 结果回调
	 */
	public void logoutAccount(final IResultCallBack callBack){
		// The token comes from preferences, defaulting to an empty string when none was saved.
		LogoutParams params=new LogoutParams();
		params.token=SPreference.getInstance().getValue("token","");

		String request=params.creatHttpRequestParams();
		
		// request carries the token, so it is not logged
		LogUtil.i(accountLogTag,"logoutAccount:: ");
		
		
		new CommonHttpBiz(request,new IHttpConnectCallBack() {
			@Override
			public void onHttpFinishCallBack(String resultSrc) {
				// The reply is parsed only when a callback will receive it.
				if(null!=callBack){
					BaseResultParams rsltParams=converStrToResultParams(resultSrc,BaseResultParams.class);
					callBack.onResultBack(rsltParams);
				}

				// Runs after the callback for every reply, including null or error results, so the
				// local session always ends; the true argument differs from the false passed on a
				// token error.
				UserInfoManager.getInstance().logoutAccount(true);
			}
		}).excuteHttpRequest();
	
	}
	
	/**
	 * 用户注册 请求
	 * @param params 请求参数
	 */
	public void regist(RegistParams params,final IResultCallBack callBack){
		String request=params.creatHttpRequestParams();
		
		LogUtil.i(accountLogTag,"regist:: ");
		
		
		new CommonHttpBiz(request,new IHttpConnectCallBack() {
			@Override
			public void onHttpFinishCallBack(String resultSrc) {
				final RsltLoginParams rsltParams=converStrToResultParams(resultSrc,RsltLoginParams.class);
				// Same storage as login except that the head icon is not saved; unlike login, the
				// token-error check also runs afterwards.
				if(null!=rsltParams && !TextUtils.isEmpty(rsltParams.token)){
					SPreference.getInstance().setValue("token",rsltParams.token);
					SPreference.getInstance().setValue("MOBILE",rsltParams.mobile);
					SPreference.getInstance().setValue("UID",rsltParams.userId);
					
					UserInfoManager.getInstance().loginAccount();
				}

				dealUserTokenError(rsltParams);
				
				if(null!=callBack){
					callBack.onResultBack(rsltParams);
				}
			}
		}).excuteHttpRequest();
	}
	
	/**
	 * 密码重置 请求
	 * @param params 请求参数
	 */
	public void resetPwd(ResetPwdParams params,final IResultCallBack callBack){
		
		String request=params.creatHttpRequestParams();
		
		LogUtil.i(accountLogTag,"reset:: ");
		
		
		new CommonHttpBiz(request,new IHttpConnectCallBack() {
			@Override
			public void onHttpFinishCallBack(String resultSrc) {
				
				BaseResultParams rsltParams=converStrToResultParams(resultSrc,BaseResultParams.class);
				dealUserTokenError(rsltParams);
				
				if(null!=callBack){
					callBack.onResultBack(rsltParams);
				}
			}
		}).excuteHttpRequest();
		
	}
	
	public void setUserInfo(SetUerInfoParams params,final IResultCallBack callBack){
		
		String request=params.creatHttpRequestParams();
		
		new CommonHttpBiz(request,new IHttpConnectCallBack() {
			@Override
			public void onHttpFinishCallBack(String resultSrc) {
				final BaseResultParams rsltParams=converStrToResultParams(resultSrc,BaseResultParams.class);
				dealUserTokenError(rsltParams);
				
				if(null!=callBack){
					callBack.onResultBack(rsltParams);
				}
			}
		}).excuteHttpRequest();
	}
}
