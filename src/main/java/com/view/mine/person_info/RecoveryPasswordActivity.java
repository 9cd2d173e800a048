/*
 * Resets a forgotten password in two steps. A validated phone number first requests an SMS code,
 * which starts a 30-second countdown that disables the request button. The code and the new
 * password are then submitted through NetDataUtils.recoveryPassword. The countdown is created once
 * in initListener and shared by the click handler, by the network callback that stops it on
 * failure, and by onDestroy, which cancels it. On success the user is sent to LoginActivity and
 * this screen finishes.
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

/**
 * 重置密码界面
 */
public class RecoveryPasswordActivity extends Activity implements View.OnClickListener{
	private ImageView back;
	private TextView title;
	private Button getCheckCode;
	private EditText phoneNumber;
	private EditText checkCode;
	private EditText password;
	private Button commit;
	private MyCountDownTimer mCountDownTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_person_info_recovery_password_activity);
		// initListener must follow initViews, because it attaches listeners to the buttons and its
		// timer callbacks write to getCheckCode.
		initViews();
		initListener();
		initStatus();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.hideDialog();
		// Cancelling stops further ticks from writing to the button after the screen is destroyed.
		if(mCountDownTimer != null){
			mCountDownTimer.cancel();
		}
	}


	private void initStatus() {
		title.setText("重置密码");
	}


	private void initListener() {
		back.setOnClickListener(this);
		getCheckCode.setOnClickListener(this);
		commit.setOnClickListener(this);
		// Thirty seconds with one-second ticks; onTick shows whole seconds by integer division, so
		// 29500 ms displays "29秒".
		mCountDownTimer = new MyCountDownTimer(30000L, 1000L) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				getCheckCode.setText(millisUntilFinished/1000+"秒");
				getCheckCode.setBackgroundResource(R.drawable.btn_detail_down);
				getCheckCode.setEnabled(false);
			}
			
			@Override
			public void onFinish() {
				getCheckCode.setText("获取验证码");
				getCheckCode.setBackgroundResource(R.drawable.btn_detail_up);
				getCheckCode.setEnabled(true);
			}
		};
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.left_side);
		title = (TextView) findViewById(R.id.title);
		getCheckCode = (Button) findViewById(R.id.get_check_code);
		phoneNumber = (EditText) findViewById(R.id.phone_number);
		checkCode = (EditText) findViewById(R.id.checkc_code);
		password = (EditText) findViewById(R.id.password);
		commit = (Button) findViewById(R.id.commit);
	}


	@Override
	public void onClick(View v) {
		String phoneNum;
		String validCode;
		switch (v.getId()) {
		case R.id.left_side:
			onBackPressed();
			break;
		case R.id.get_check_code:
			phoneNum = phoneNumber.getText().toString();
			if(checkPhone(phoneNum)){
				getVaildCode(phoneNum);
			}
			break;
		case R.id.commit:
			validCode = checkCode.getText().toString();
			// Commit only checks that a code was entered; changePassword then checks the password,
			// and the phone field is not revalidated here.
			if(checkCode(validCode)){
				 changePassword();
			}
			break;
		default:
			break;
		}

	}

	private boolean checkCode(String validCode) {
		boolean valid = true;
		if(TextUtils.isEmpty(validCode)){
			DialogUtils.showDialog(this,
					"请输入验证码", 1);
			checkCode.requestFocus();
			valid = false;
		}
		
		return valid;
	}


	/**
	 * An empty number only moves focus to the field; a number rejected by StringUtils.isMobileNO
	 * is also cleared. Only a number that passes both checks returns true.
	 */
	private boolean checkPhone(String phoneNum) {
		boolean valid = false;
		if(TextUtils.isEmpty(phoneNum)){
			phoneNumber.requestFocus();
			DialogUtils.showDialog(this,
					"请输入手机号", 1);
			
		}else if(!StringUtils.isMobileNO(phoneNum)){
			phoneNumber.setText("");
			phoneNumber.requestFocus();
			DialogUtils.showDialog(this,
					"请输入正确手机号", 1);
			
		}else{
			valid = true;
		}
		return valid;
	}


	private void getVaildCode(String phoneNum) {
		// The timer starts before the request, so the button is disabled at once and a second tap
		// cannot send a duplicate request.
		mCountDownTimer.start();
		NetDataUtils.getValidCode(phoneNum, new CallbackInterface.CallbackSBResult() {
			
			@Override
			public void response(Boolean bResult, String sResult) {
				if (bResult) {
					Toast.makeText(getApplicationContext(), "验证码已发送请注意查收", Toast.LENGTH_LONG).show();
					checkCode.requestFocus();
				} else {
					Toast.makeText(getApplicationContext(), sResult, Toast.LENGTH_LONG).show();
					phoneNumber.requestFocus();
					// cancel stops the ticks, and the explicit onFinish restores the button's
					// text, background and enabled state so the user can retry.
					mCountDownTimer.cancel();
					mCountDownTimer.onFinish();
				}
			}
		});
	}
	
	protected void changePassword() {
		String phoneNum = phoneNumber.getText().toString();
		String validCode = checkCode.getText().toString();
		String rePassword = password.getText().toString();
		// An empty password shows a dialog and sends nothing.
		if(TextUtils.isEmpty(rePassword)){
			DialogUtils.showDialog(RecoveryPasswordActivity.this, "请输入密码", 1);
		}else{
		DialogUtils.showDialogLoading(this, "正在提交", 5, 1, null, null);
		NetDataUtils.recoveryPassword(phoneNum, validCode, rePassword,
				new CallbackInterface.CallbackSBResult() {
			
			@Override
			public void response(Boolean bResult,
					String sResult) {
				if (bResult) {
					DialogUtils.showDialogLoading(RecoveryPasswordActivity.this,
							"修改密码成功,请重新登录", 2, 2,
							"OK", null);
					Intent loginIntent = new Intent(RecoveryPasswordActivity.this, LoginActivity.class);
					// LoginActivity receives the "whereFrom" extra naming this flow.
					loginIntent.putExtra("whereFrom", "forget_passwrod");
					startActivity(loginIntent);
					finish();
				} else {
					Toast.makeText(getApplicationContext(), sResult, Toast.LENGTH_LONG).show();
					// After a failure the code and password are cleared but the phone number is
					// kept, so only those two need re-entering.
					checkCode.setText("");
					password.setText("");
					checkCode.requestFocus();
				}
			}
		});}
	}


	@Override
	protected void onPause() {
		// The shared DialogUtils dialog is hidden whenever the screen leaves the foreground.
		DialogUtils.hideDialog();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		DialogUtils.hideDialog();
		super.onStop();
	}
	
}
