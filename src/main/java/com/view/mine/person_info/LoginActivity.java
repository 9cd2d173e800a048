/*
 * Logs a user in with phone number and password, then routes back to where the login was
 * requested. onCreate reads the whereFrom extra, binds views, and prefills saved credentials
 * unless the saved login state is 1. A login click checks connectivity, validates both fields and
 * calls NetDataUtils.login asynchronously. On success, the credentials and login state 2 are
 * saved, the user is stored in MyApplication, and refresh either restarts FrameMain in a cleared
 * task or returns LOGGIN_SUCCESS to the caller. Back presses follow the same whereFrom routing.
 */
package com.view.mine.person_info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.lorletia.zeaken.base.NetWorkCenter;
import com.lorletia.zeaken.bean.UserBean;
import com.lorletia.zeaken.netutils.NetDataUtils;
import com.lorletia.zeaken.utils.CallbackInterface;
import com.lorletia.zeaken.utils.DialogUtils;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.xian.FrameMain;
import com.lorletia.zeaken.xian.MyApplication;
import com.lorletia.zeaken.xian.R;

public class LoginActivity extends Activity {
	private EditText username, password; // 用户名和密码
	private Button login; // 登录按钮
	private UserBean loginUser; // 获得用户信息
	private TextView forgetPassword; // 忘记密码
	private TextView title;
	private MyApplication app;
	/**
	 * Read from the "LoginTimes" preference; 1 skips the prefill, and a successful login writes 2.
	 */
	private int IsFirstLogin;// 上次登录状态
	private ImageView back;
	/**
	 * Result codes read by AccountFragment.onActivityResult; only LOGGIN_SUCCESS triggers its
	 * profile reload.
	 */
	public static final int LOGGIN_FAIL = 100, LOGGIN_SUCCESS = 101;
	/**
	 * Values of the whereFrom extra. After a successful login, the four values other than FROM_ME
	 * restart FrameMain, while FROM_ME, an absent extra or any other value return LOGGIN_SUCCESS.
	 */
	public static final String FROM_ME = "me",
			FROM_REGIST = "regist",
			FROM_RESET_PASSWORD = "resetpassword",
			FROM_FOGET_PASSWORD = "forget_passwrod",
			FROM_LOGOUT = "logout";
	// 应用入口位置 决定登陆后跳回首页还是my页面
	private String whereFrom = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_person_info_login_activity);
		// Null when the caller passes no extra; every later comparison tests for null first.
		whereFrom = getIntent().getStringExtra("whereFrom");
		initViews();
		// initViews must come first because initStatus writes into the title and input fields it
		// binds and reads the app field it sets.
		initStatus();
	}

	private void initStatus() {
		title.setText("登录");
		IsFirstLogin = SharedPreferencesUtils.getIsFirstLogin(app,
				"LoginTimes");
		// 非首次登录时自动填入上次保存的账号密码
		if (IsFirstLogin != 1) {
			autoLogin();
		}
	}

	@SuppressLint("CutPasteId")
	private void initViews() {
		app = (MyApplication) getApplication();
		username = (EditText) findViewById(R.id.input_cell);
		password = (EditText) findViewById(R.id.input_password);
		forgetPassword = (TextView) findViewById(R.id.forget_passsword);
		// regist and lijizhuce_tv refer to the same register view, so both listener assignments
		// install the same listener on it.
		regist = (TextView) findViewById(R.id.register);
		login = (Button) findViewById(R.id.btn_login);
		lijizhuce_tv = (TextView) findViewById(R.id.register);
		back = (ImageView) findViewById(R.id.left_side);
		title = (TextView) findViewById(R.id.title_tv);
		OnViewClickListener mClickListener = new OnViewClickListener();
		forgetPassword.setOnClickListener(mClickListener);
		regist.setOnClickListener(mClickListener);
		login.setOnClickListener(mClickListener);
		back.setOnClickListener(mClickListener);
		//立即注册
		lijizhuce_tv.setOnClickListener(mClickListener);
	}

	/** 自动加载账号名与密码 */
	private void autoLogin() {
		// Fills in, but does not submit, the credentials saved by the last successful login;
		// missing keys give empty strings.
		String userName = (String) SharedPreferencesUtils.getParam(this,
				"username", "");
		String passWord = (String) SharedPreferencesUtils.getParam(this,
				"password", "");
		username.setText(userName);
		password.setText(passWord);
	}

	/** 登陆网络请求 */
	private void login() {
		final String userName = username.getText().toString();
		String passWord = password.getText().toString();
		// The request is sent only when both fields are non-empty; an empty phone number also
		// clears the password field.
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(app, "请输入手机号", Toast.LENGTH_SHORT).show();
			username.requestFocus();
			password.setText("");
		} else if (TextUtils.isEmpty(passWord)) {
			Toast.makeText(app, "请输入密码", Toast.LENGTH_SHORT).show();
			password.requestFocus();
		} else {
			DialogUtils.showDialogLoading(this, "正在登录",
					5, 1,
					null, null);
			// Also sends the device id and push tags from MyApplication; the callback treats a
			// null bean as a failed login.
			NetDataUtils.login(this, userName, passWord, app.getMIEI(),
					app.getPhoneTags(),
					new CallbackInterface.CallbackBean<UserBean>() {
						@Override
						public void response(UserBean t) {
							if (t != null) {
								DialogUtils.showDialogLoading(
										LoginActivity.this, "登录成功",
										2,
										2, "", null);
								loginUser = t;
								// 保存账号密码以支持下一次自动登陆
								SharedPreferencesUtils.setParam(
										LoginActivity.this, "username",
										username.getText().toString());
								SharedPreferencesUtils.setParam(
										LoginActivity.this, "password",
										password.getText().toString());
								// State 2 is the value AccountFragment treats as logged in.
								SharedPreferencesUtils.saveIsFirstLogin(app,
										2);
								refresh();
							} else {
								DialogUtils.showDialogLoading(
										LoginActivity.this, "登录失败",
										1,
										2, "", null);
								// On failure both fields are cleared, so a retry starts with empty
								// input.
								username.setText("");
								password.setText("");
								username.requestFocus();
							}
						}
					});
		}
	}

	private void refresh() {
		// Hides the keyboard before this window is closed or replaced.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// 将用户数据保存到全局公用属性中
		app.login(loginUser);
		if (whereFrom != null && whereFrom.equals(LoginActivity.FROM_RESET_PASSWORD)) {
			Intent homeIntent = new Intent(this, FrameMain.class);
			// NEW_TASK together with CLEAR_TASK discards every activity in the task, so FrameMain
			// becomes the only screen and back cannot return to the login.
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(homeIntent);
			finish();
		} else if (whereFrom != null && whereFrom.equals(LoginActivity.FROM_LOGOUT)) {
			/* 退出登录后登录到主界面 清空了所有先前的界面 */
			Intent homeIntent = new Intent(this, FrameMain.class);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(homeIntent);
			finish();
		} else if (whereFrom != null && whereFrom.equals(LoginActivity.FROM_REGIST)) {
			/* 注册后返回登录 */
			Intent homeIntent = new Intent(this, FrameMain.class);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(homeIntent);
			finish();
		} else if (whereFrom != null && whereFrom.equals(LoginActivity.FROM_FOGET_PASSWORD)) {
			/* 忘记密码后返回登录 */
			Intent homeIntent = new Intent(this, FrameMain.class);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(homeIntent);
			finish();
		} else {
			// 跳回到“我的”界面
			Intent intent = new Intent();
			// Delivered to AccountFragment.onActivityResult when the login was started through its
			// redirectionLogin.
			setResult(LOGGIN_SUCCESS, intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		/* 从退出登录进入时返回主界面 */
		if (whereFrom != null) {
			if (whereFrom.equals(LoginActivity.FROM_LOGOUT)) {
				Intent intent = new Intent(this, FrameMain.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			} else if (whereFrom.equals(LoginActivity.FROM_ME)) {
				// 跳回到“我的”界面
				Intent intent = new Intent();
				// LOGGIN_FAIL makes AccountFragment skip its profile reload.
				setResult(LOGGIN_FAIL, intent);
				Log.i("info", "fail");
				finish();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	class OnViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_side:
				onBackPressed();
				break;
			case R.id.btn_login:
				// 先检查网络连接，再去请求登录接口
				if (NetWorkCenter.isNetworkConnected(app)) {
					login();
				} else {
					Toast.makeText(app, "当前已断开网络", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.forget_passsword:
				// 忘记密码 跳到忘记密码界面
				Intent recoveryPasswordIntent = new Intent(LoginActivity.this,
						RecoveryPasswordActivity.class);
				startActivity(recoveryPasswordIntent);
				break;
			case R.id.register:
				// 立即注册 跳到注册界面
				Intent i = new Intent(getApplicationContext(),
						RegisterActivity.class);
				startActivity(i);
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		// The loading dialog is hidden again in onStop and onDestroy, so it never outlives the
		// activity's window.
		DialogUtils.hideDialog();
		super.onPause();
	}

	@Override
	protected void onStop() {
		DialogUtils.hideDialog();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		DialogUtils.hideDialog();
		super.onDestroy();
	}

	private TextView regist, lijizhuce_tv;
	UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");
}
