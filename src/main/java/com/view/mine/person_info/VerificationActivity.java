/*
 * Verifies a phone number by SMS code before the password reset screen opens. getValidCode checks
 * the number format, starts a 30-second countdown that locks the code button, and asks
 * NetDataUtils to send the code. checkIdentifyCode sends the phone number and code to the server
 * and, on success, opens ResetPasswordActivity. The countdown is created in initListener, so
 * onCreate has to run initViews first.
 */
package com.view.mine.person_info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletia.zeaken.netutils.NetDataUtils;
import com.lorletia.zeaken.utils.CallbackInterface;
import com.lorletia.zeaken.utils.DialogUtils;
import com.lorletia.zeaken.utils.MyCountDownTimer;
import com.lorletia.zeaken.utils.StringUtils;
import com.lorletia.zeaken.xian.R;

public class VerificationActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private TextView title;
	private Button getIdentifyCode;
	private EditText phoneNumber;
	private EditText identifyCode;
	private Button commit;
	private MyCountDownTimer mCountDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_personal_info_verification_activity);
		initViews();
		initListener();
		// Order matters: initListener and initStatus use view fields assigned by initViews.
		initStatus();
	}

	private void initStatus() {
		title.setText("修改密码");
	}

	private void initListener() {
		back.setOnClickListener(this);
		getIdentifyCode.setOnClickListener(this);
		commit.setOnClickListener(this);
		// Each 1000 ms tick shows the whole seconds left and keeps the button disabled; for
		// example, 29600 ms left shows as 29. onFinish restores the button after 30000 ms.
		mCountDownTimer = new MyCountDownTimer(30000, 1000){

			@Override
			public void onTick(long millisUntilFinished) {
				getIdentifyCode.setText(millisUntilFinished / 1000 + "秒");
				getIdentifyCode
						.setBackgroundResource(R.drawable.btn_detail_down);
				getIdentifyCode.setEnabled(false);
			}

			@Override
			public void onFinish() {
				getIdentifyCode.setText("获取验证码");
				getIdentifyCode
						.setBackgroundResource(R.drawable.btn_detail_up);
				getIdentifyCode.setEnabled(true);
			}			
		};
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.left_side);
		title = (TextView) findViewById(R.id.title);
		getIdentifyCode = (Button) findViewById(R.id.get_check_code);
		phoneNumber = (EditText) findViewById(R.id.phone_number);
		identifyCode = (EditText) findViewById(R.id.checkc_code);
		commit = (Button) findViewById(R.id.commit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_side:
			this.onBackPressed();
			break;
		case R.id.commit:
			checkIdentifyCode();
			break;
		case R.id.get_check_code:
			getValidCode();
			break;
		default:
			break;
		}

	}

	private void checkIdentifyCode() {
		String phoneNum = phoneNumber.getText().toString();
		// Only emptiness is checked here; the format check happens only in getValidCode.
		if(phoneNum.equals("")){
			DialogUtils.showDialog(this, "请输入手机号", 1);
			return;
		}
		String code = identifyCode.getText().toString();
		if (TextUtils.isEmpty(code)) {
			DialogUtils.showDialog(this, "请输入验证码", 1);
			return;
		}
		// The loading dialog is hidden at the start of the callback, whatever the result.
		DialogUtils.showDialogLoading(VerificationActivity.this, "正在验证", 5, 1, null, null);
		NetDataUtils.checkCode(phoneNum, code, new CallbackInterface.CallbackSBResult() {
			@Override
			public void response(Boolean bResult, String sResult) {
				DialogUtils.hideDialog();
				if (bResult) {
					// This screen is not finished, so going back from the reset screen returns
					// here.
					Intent resetPasswrodIntent = new Intent(VerificationActivity.this, ResetPasswordActivity.class);
					startActivity(resetPasswrodIntent);
				} else {
					Toast.makeText(getApplicationContext(), sResult, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	/**
	 * 获取验证码
	 */
	private void getValidCode() {
		String phoneNum = phoneNumber.getText().toString();
		if (TextUtils.isEmpty(phoneNum)) {
			phoneNumber.requestFocus();
			DialogUtils.showDialog(VerificationActivity.this, "请输入手机号", 1);
			return;
		}
		if (!StringUtils.isMobileNO(phoneNum)) {
			phoneNumber.requestFocus();
			DialogUtils.showDialog(VerificationActivity.this, "请输入正确的手机号", 1);
			return;
		}
		// Focus moves to the code field and the countdown starts before the request, so the button
		// locks at once and duplicate requests are blocked.
		identifyCode.requestFocus();
		mCountDownTimer.start();
		NetDataUtils.getValidCode(phoneNum, new CallbackInterface.CallbackSBResult() {
			@Override
			public void response(Boolean bResult, String sResult) {
				if (bResult) {
					Toast.makeText(getApplicationContext(), "验证码已发送，请注意查收",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), sResult,
							Toast.LENGTH_LONG).show();
					// On failure the countdown stops, and onFinish is called directly so the
					// button can be used again right away.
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
		// Cancels the countdown so no tick updates the button after the screen is destroyed.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}

	@Override
	protected void onPause() {
		// Hides any open dialog when the screen leaves the foreground; onStop does the same.
		DialogUtils.hideDialog();
		super.onPause();
	}

	@Override
	protected void onStop() {
		DialogUtils.hideDialog();
		super.onStop();
	}
}
