/*
 * Changes the signed-in user's password from an old and a new value. onCreate finds the views,
 * wires the listeners, then sets the title. On commit, check requires both fields to be non-empty,
 * and only then does changePassword send them through NetDataUtils. On success the app logs out
 * and LoginActivity opens with whereFrom set to "resetpassword"; on failure a dialog appears and
 * the user stays on this screen.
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

import com.lorletia.zeaken.netutils.NetDataUtils;
import com.lorletia.zeaken.utils.CallbackInterface;
import com.lorletia.zeaken.utils.DialogUtils;
import com.lorletia.zeaken.xian.MyApplication;
import com.lorletia.zeaken.xian.R;

public class ResetPasswordActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private TextView title;
	private EditText oldPassword;
	private EditText newPassword;
	private Button commit;
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_person_info_reset_password_activity);
		initViews();
		// This order is required: initListener and initStatus use the view fields that initViews
		// assigns.
		initListener();
		initStatus();
	}

	private void initStatus() {
		title.setText("重置密码");
	}

	private void initListener() {
		back.setOnClickListener(this);
		commit.setOnClickListener(this);
	}

	private void initViews() {
		app = (MyApplication) getApplication();
		back = (ImageView) findViewById(R.id.left_side);
		title = (TextView) findViewById(R.id.title);
		oldPassword = (EditText) findViewById(R.id.old_password);
		newPassword = (EditText) findViewById(R.id.new_password);
		commit = (Button) findViewById(R.id.commit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_side:
			this.onBackPressed();
			break;
		case R.id.commit:
			// changePassword runs only when both fields are filled.
			if (check()) {
				changePassword();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 需要检测是否为空
	 */
	private boolean check() {
		// Returns false at the first empty field and focuses it. The old and new passwords are not
		// compared, and no length rule is applied.
		boolean result = true;
		String oldPass = oldPassword.getText().toString();
		if (TextUtils.isEmpty(oldPass)) {
			result = false;
			oldPassword.requestFocus();
			DialogUtils.showDialog(this, "请输入旧密码", 1);
			return result;
		}
		String newPass = newPassword.getText().toString();
		if (TextUtils.isEmpty(newPass)) {
			result = false;
			newPassword.requestFocus();
			DialogUtils.showDialog(this, "请输入新密码", 1);
			return result;
		}
		return result;
	}

	/**
	 * 修改密码
	 */
	private void changePassword() {
		// The loading dialog is replaced by the success or failure dialog in the callback.
		DialogUtils.showDialogLoading(this, "正在重置密码", 5, 1, null, null);
		String oldPass = oldPassword.getText().toString();
		String newPass = newPassword.getText().toString();
		NetDataUtils.changePassword(oldPass, newPass, new CallbackInterface.CallbackSBResult() {
			@Override
			public void response(Boolean bRelsult, String sResult) {
				if (bRelsult) {
					DialogUtils.showDialogLoading(ResetPasswordActivity.this, "修改密码成功", 2, 2, "OK",null);
					// Logs out before opening LoginActivity, so the user has to sign in again with
					// the new password.
					app.loginOut();
					Intent loginIntent = new Intent(ResetPasswordActivity.this,
							LoginActivity.class);
					loginIntent.putExtra("whereFrom", "resetpassword");
					startActivity(loginIntent);
					finish();
				} else {
					DialogUtils.showDialogLoading(ResetPasswordActivity.this, "修改密码失败", 1, 2, "OK",null);
				}	
			}
		});
	}
	
	
	/**
	 * Hides any dialog whenever the screen pauses, stops or is destroyed, so none outlives its
	 * activity.
	 */
	@Override
	protected void onPause() {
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
}
