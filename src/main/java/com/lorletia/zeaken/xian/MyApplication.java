/*
 * Holds process-wide state: a static handle to the Application, the session id, a cached device
 * id, the current location fields and the login flag. onCreate stores the handle first, then tries
 * an automatic login and sets up image loading, JPush, the Baidu map SDK and the shared Volley
 * request queue. The login flag is set directly by login and loginOut, and by the asynchronous
 * response of the startup login.
 */
package com.lorletia.zeaken.xian;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.lorletia.zeaken.base.NetWorkCenter;
import com.lorletia.zeaken.bean.UserBean;
import com.lorletia.zeaken.netutils.NetDataUtils;
import com.lorletia.zeaken.netutils.UserController;
import com.lorletia.zeaken.netutils.VolleyRequestQueueManager;
import com.lorletia.zeaken.utils.CallbackInterface;
import com.lorletia.zeaken.utils.ImageLoaderUtils;

import java.util.HashMap;

/**
 * Application
 * 
 */
public class MyApplication extends Application {
	private static MyApplication application;

	/**
	 * Static, so it is shared across the process; loginOut resets it to null.
	 */
	public static String PHPSESSID = null;
	/**
	 * 手机的imei
	 */
	public static String MIEI = null;

	/**
	 * 当前的位置
	 */
	public BDLocation currentLocation = null;
	/* 经纬度 */
	public LatLng latlhg = null;
	/* 详细地址 */
	public String Addr = null;
	/**
	 * 当前城市,广州市
	 */
	public String currentCity = null;

	@Override
	public void onCreate() {
		super.onCreate();

		// Must come before initLoginStatus, which reads application for the network check and the
		// stored-user lookup.
		application = this;
		initLoginStatus();
		initImageLoader();
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		// JPush keeps at most five of the latest notifications shown.
		JPushInterface.setLatestNotificationNumber(this, 5);
		SDKInitializer.initialize(this);
		VolleyRequestQueueManager.requestQueue.start();

	}

	public HashMap<String, Object> obj = new HashMap<>();

	/**
	 * 获取application
	 */
	public static MyApplication getMyApplication() {
		return application;
	}

	/**
	 * 初始化ImageLoader
	 */
	private void initImageLoader() {
		ImageLoaderUtils.initImageLoader(getApplicationContext());
	}

	private boolean isLogin = false;
	public boolean LoginTimes = true;

	/**
	 * 判断用户是否登录
	 */
	public boolean isLogin() {
		return isLogin;
	}

	public String getMIEI() {
		// When the phone-state permission is missing, MIEI stays null and the lookup is tried
		// again on the next call.
		if (MIEI == null) {
			TelephonyManager tm = (TelephonyManager) getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				MIEI = tm.getDeviceId();
			} catch (SecurityException e) {
				// 没有读取手机状态的权限时没有imei
			}
		}
		return MIEI;
	}

	/**
	 * 初始化获取登录信息
	 */
	public void initLoginStatus() {
		// With no network or no stored user no request is made, and isLogin is left unchanged.
		if (NetWorkCenter.isNetworkConnected(application)) {

			UserBean user = UserController.getInstance(
					application.getApplicationContext()).getUserInfo();
			if (user != null) {
				NetDataUtils.login(this, user.getUsername(),
						user.getPassword(), getMIEI(),
						application.getPhoneTags(),
						new CallbackInterface.CallbackBean<UserBean>() {
							@Override
							public void response(UserBean t) {
								// 有返回结果只是表示网络没有问题，还需要判断是否获取了正确的用户信息
								if (t != null) {
									isLogin = true;
								} else {
									isLogin = false;
								}
							}
						});
			}
		}
	}

	/**
	 * 登录成功需要处理的事件
	 */
	public void login(UserBean loginUser) {
		// 储存登录用户信息
		UserController.getInstance(application.getApplicationContext())
				.saveUserInfo(loginUser);
		isLogin = true;
	}

	/**
	 * 推出登录处理的事件
	 */
	public void loginOut() {
		// 删除登录用户信息
		UserController.getInstance(application).deleteUserInfo();
		PHPSESSID = null;
		isLogin = false;
	}

	public String getPhoneTags() {
		TelephonyManager tm = (TelephonyManager) application
				.getSystemService(TELEPHONY_SERVICE);
		StringBuffer str = new StringBuffer();
		// 没有读取手机状态的权限时跳过需要权限的几项
		try {
			if (tm.getDeviceId() != null)
				str.append(tm.getDeviceId());
			if (tm.getDeviceSoftwareVersion() != null)
				str.append(tm.getDeviceSoftwareVersion());
			if (tm.getLine1Number() != null)
				str.append(tm.getLine1Number());
		} catch (SecurityException e) {
		}
		// The network and SIM operator fields are read outside any try block and appended in this
		// fixed order whenever non-null.
		if (tm.getNetworkCountryIso() != null)
			str.append(tm.getNetworkCountryIso());
		if (tm.getNetworkOperator() != null)
			str.append(tm.getNetworkOperator());
		if (tm.getNetworkOperatorName() != null)
			str.append(tm.getNetworkOperatorName());
		if (tm.getSimCountryIso() != null)
			str.append(tm.getSimCountryIso());
		if (tm.getSimOperator() != null)
			str.append(tm.getSimOperator());
		if (tm.getSimOperatorName() != null)
			str.append(tm.getSimOperatorName());
		try {
			if (tm.getSimSerialNumber() != null)
				str.append(tm.getSimSerialNumber());
			if (tm.getSubscriberId() != null)
				str.append(tm.getSubscriberId());
			if (tm.getVoiceMailNumber() != null)
				str.append(tm.getVoiceMailNumber());
		} catch (SecurityException e) {
		}
		// Long results are cut to 35 characters: 39 characters stay as they are, but 40 or more
		// become 35.
		if (str.length() >= 40) {
			str.setLength(35);
		}
		return str.toString();
	}

	/**
	 * 标记当前网络状态
	 */
	public static int mNetWorkState;

}
