/*
 * Runs the phone-number registration screen: the user asks for an SMS code, fills in the form, and
 * the code is checked with the server before the account is created. getValidCode validates the
 * number, starts a 30-second countdown that locks the code button, and asks NetDataUtils to send
 * the code. On register, check validates the fields and verifies the code, then regist creates the
 * account on a worker thread. The result goes to mHandler on the main thread through the shared
 * registUser field, which either logs in and opens LoginActivity or clears the form.
 */
package com.view.mine.person_info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletia.zeaken.bean.UserBean;
import com.lorletia.zeaken.netutils.NetDataUtils;
import com.lorletia.zeaken.utils.CallbackInterface;
import com.lorletia.zeaken.utils.DialogUtils;
import com.lorletia.zeaken.utils.MyCountDownTimer;
import com.lorletia.zeaken.utils.RegistUser;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.utils.StringUtils;
import com.lorletia.zeaken.xian.MyApplication;
import com.lorletia.zeaken.xian.R;

public class RegisterActivity extends Activity implements View.OnClickListener {
	private Button getCheckCode;
	private ImageView back;
	private Button regist;
	private TextView title;
	private EditText phoneNumber;
	private EditText checkCode;
	private EditText password;
	private EditText recommend_user;
	/**
	 * Written by the worker thread in regist and read by mHandler on success; a non-null value is
	 * what marks registration as successful.
	 */
	private UserBean registUser;
	/**
	 * Values for Message.what, sent from the worker thread to mHandler.
	 */
	private final static int REGIST_SUCCESS = 111;
	private final static int REGIST_FAIL = 112;
	private MyApplication app;
	private MyCountDownTimer mCountDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_person_info_register_activity);
		initViews();
	}

	/**
	 * 初始化注册页面
	 */
	private void initViews() {
			app = (MyApplication) getApplication();
			phoneNumber = (EditText) findViewById(R.id.phone_number);
			checkCode = (EditText) findViewById(R.id.checkc_code);
			password = (EditText) findViewById(R.id.password);
			recommend_user = (EditText) findViewById(R.id.recommend_user);
			getCheckCode = (Button) findViewById(R.id.get_check_code);
			regist = (Button) findViewById(R.id.btn_register);
			back = (ImageView) findViewById(R.id.left_side);
			title = (TextView) findViewById(R.id.title);
			back.setOnClickListener(this);
			getCheckCode.setOnClickListener(this);
			regist.setOnClickListener(this);
			// Counts down 30000 ms in 1000 ms ticks, showing whole seconds left; for example,
			// 12400 ms remaining shows as 12 because of integer division. The button stays
			// disabled until onFinish runs.
			mCountDownTimer = new MyCountDownTimer(30000, 1000){
				@Override
				public void onTick(long millisUntilFinished) {
					getCheckCode.setText(millisUntilFinished / 1000 + "秒");
					getCheckCode
							.setBackgroundResource(R.drawable.btn_detail_down);
					getCheckCode.setEnabled(false);
				}

				@Override
				public void onFinish() {
					getCheckCode.setText("获取验证码");
					getCheckCode
							.setBackgroundResource(R.drawable.btn_detail_up);
					getCheckCode.setEnabled(true);
				}

			};
			title.setText("注册");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_side:
			this.onBackPressed();
			break;
		case R.id.get_check_code:
			getValidCode();
			break;
		case R.id.btn_register:
			check();
			break;
		default:
			break;
		}

	}

	/**
	 * 获取验证码
	 */
	private void getValidCode() {
		String phoneNum = phoneNumber.getText().toString();
		if (TextUtils.isEmpty(phoneNum)) {
			DialogUtils.showDialog(RegisterActivity.this, "请输入手机号", 1);
			return;
		}
		// Only a number that passes StringUtils.isMobileNO reaches the server.
		if (!StringUtils.isMobileNO(phoneNum)) {
			DialogUtils.showDialog(RegisterActivity.this, "请输入正确手机号", 1);
			return;
		}
		// Starts the countdown before the request so the button locks at once and cannot send
		// duplicate code requests.
		mCountDownTimer.start();
		checkCode.requestFocus();
		NetDataUtils.getValidCode(phoneNum, new CallbackInterface.CallbackSBResult() {
			@Override
			public void response(Boolean bResult, String sResult) {
				if (bResult) {
					Toast.makeText(app, "验证码已发送，请注意查收", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(app, sResult, Toast.LENGTH_LONG).show();
					// On failure the countdown stops, and onFinish is called directly so the
					// button is restored right away instead of after 30 seconds.
					mCountDownTimer.cancel();
					mCountDownTimer.onFinish();
				}
			}
		});
		
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.hideDialog();
		// Stops the countdown so no tick touches the button after the screen is destroyed.
		if(mCountDownTimer != null){
			mCountDownTimer.cancel();
		}
	}

	/**
	 * 验证验证码是否正确
	 */
	private void check() {
		String phoneNum = phoneNumber.getText().toString();
		String validCode = checkCode.getText().toString();
		if (TextUtils.isEmpty(phoneNum)) {
			DialogUtils.showDialog(this, "请输入手机号", 1);
			phoneNumber.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(validCode)) {
			DialogUtils.showDialog(this, "请输入验证码", 1);
			checkCode.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(password.getText().toString())) {
			DialogUtils.showDialog(this, "请输入密码", 1);
			password.requestFocus();
			return;
		}
		NetDataUtils.checkCode(phoneNum, validCode, new CallbackInterface.CallbackSBResult() {
			@Override
			public void response(Boolean bResult, String sResult) {
				if(bResult)
				{
					regist();
				}
				else 
				{
					Toast.makeText(app, sResult, Toast.LENGTH_LONG).show();
				}
			}
		});
		
	}

	/**
	 * 进行注册
	 */
	private void regist() {
		// The loading dialog stays up until mHandler replaces it with a result dialog, or until
		// onPause or onStop hides it.
		DialogUtils.showDialogLoading(this, "正在注册", 5, 1, null, null);
		// The blocking RegistUser call runs off the main thread, and its outcome goes back to the
		// main thread through mHandler.
		new Thread() {
			public void run() {
				String userName = phoneNumber.getText().toString();
				String passWord = password.getText().toString();
				String recommend = recommend_user.getText().toString();
				// Uses the city saved under "locCity" in shared preferences, or the given default
				// when none is stored.
				String currentcity = (String) SharedPreferencesUtils.getParam(
						MyApplication.getMyApplication(), "locCity", "北京-海淀区");
						registUser = RegistUser.registUser(userName, passWord, recommend, currentcity);
						Message registMsg = mHandler.obtainMessage();
						// A null result from RegistUser.registUser is the only failure signal, so
						// every failure takes the REGIST_FAIL path.
						if (null != registUser) {
							registMsg.what = REGIST_SUCCESS;
						} else {
							registMsg.what = REGIST_FAIL;
						}
						mHandler.sendMessage(registMsg);
						
			};
		}.start();

	}

	/**
	 * Created along with the activity on the main thread, so handleMessage can safely update views
	 * and start activities.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REGIST_SUCCESS:
				DialogUtils.showDialogLoading(RegisterActivity.this, "注册成功", 2, 2, "OK",null);
				// Logs in with the bean returned by the server, then opens LoginActivity with
				// whereFrom set to "regist" and closes this screen.
				app.login(registUser);
				Intent intent = new Intent(RegisterActivity.this,
						LoginActivity.class);
				intent.putExtra("whereFrom", "regist");
				startActivity(intent);
				finish();
				// 跳转到登录页面
				break;
			case REGIST_FAIL:
				// Clears the phone, code and password fields and keeps the referrer field, then
				// moves focus back to the phone number.
				phoneNumber.setText("");
				checkCode.setText("");
				password.setText("");
				phoneNumber.requestFocus();
				DialogUtils.showDialogLoading(RegisterActivity.this, "该手机号已经注册", 1, 2, "OK",null);
				break;
			}
		}
	};
	
	
	@Override
	protected void onPause() {
		// Hides any open dialog before the activity loses the foreground; onStop does the same.
		DialogUtils.hideDialog();
		super.onPause();
	}

	@Override
	protected void onStop() {
		DialogUtils.hideDialog();
		super.onStop();
	}
}
