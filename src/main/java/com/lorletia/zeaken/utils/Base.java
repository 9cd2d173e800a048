package com.lorletia.zeaken.utils;

/**
 * 缓存用到的键
 */
public interface Base {
	/** 登录用户信息 */
	String USERBEAN = "userbean";
	/** 是否登录成功 */
	String LOGINSUCCESS = "loginsuccess";
	/** 设备标识 */
	String DEVICEKEY = "devicekey";
	/** 会话 id */
	String PHPSESSID = "phpsessid";
	/** 是否首次进入 */
	String VIEWFIRST = "viewfirst";
}
