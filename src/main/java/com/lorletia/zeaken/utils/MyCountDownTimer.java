/*
 * Only passes the total time and tick interval to CountDownTimer; subclasses provide onTick and
 * onFinish.
 */
package com.lorletia.zeaken.utils;

import android.os.CountDownTimer;

/**
 * 获取验证码按钮的倒计时，界面自己实现 onTick 和 onFinish
 */
public abstract class MyCountDownTimer extends CountDownTimer {

	public MyCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
}
