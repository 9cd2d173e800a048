/*
 * Builds the settings menu. Rows open the message, help, about and feedback screens, one row
 * starts an update check, and a button logs the user out. Views and an UpdateVersiom helper are
 * created once in onCreate. onResume re-reads the stored login state on every return, so the
 * version label and logout button stay current. Logout goes through a network call whose callback
 * clears local session data and hands over to the login screen.
 */
package com.view.mine.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.view.mine.person_info.LoginActivity;
import com.lorletia.zeaken.netutils.NetDataUtils;
import com.lorletia.zeaken.utils.CallbackInterface;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.utils.UpdateVersiom;
import com.lorletia.zeaken.xian.FrameMain;
import com.lorletia.zeaken.xian.MyApplication;
import com.lorletia.zeaken.xian.R;

public class SettingActivity extends Activity implements View.OnClickListener {
	/**
	 * Created in initViews and read in initStatus to fill the version label, so initViews must
	 * have run before the first onResume.
	 */
	private UpdateVersiom update = null;
	private TextView title,versionname_tv;
	private ImageView back;
	private LinearLayout aboutUs, feedback, messageReminder, checkUpdate,
			systemHelp;
	private Button logout;
	private MyApplication app;
	/**
	 * Login-state value read from preferences under "LoginTimes"; only 2 makes the logout button
	 * visible, and a successful logout stores 3.
	 */
	private int loginState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mine_setting_main_activity);
		initViews();
		initListener();
	}

	private void initViews() {
		update = new UpdateVersiom(SettingActivity.this, new Handler(),
				new ProgressDialog(SettingActivity.this), 2, 1);
		app = (MyApplication) getApplication();
		back = (ImageView) findViewById(R.id.left_side);
		title = (TextView) findViewById(R.id.title);
		versionname_tv=(TextView) findViewById(R.id.versionname_tv);
		messageReminder = (LinearLayout) findViewById(R.id.message_reminder);
		systemHelp = (LinearLayout) findViewById(R.id.system_help);
		checkUpdate = (LinearLayout) findViewById(R.id.check_update);
		aboutUs = (LinearLayout) findViewById(R.id.about_us);
		feedback = (LinearLayout) findViewById(R.id.feedback);
		logout = (Button) findViewById(R.id.logout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checked on every resume so that logging in or out on another screen updates the
		// button when the user comes back here.
		initStatus();
	}

	private void initStatus() {
		loginState = SharedPreferencesUtils.getIsFirstLogin(app, "LoginTimes");
		title.setText("设置");
		versionname_tv.setText(update.getOldVersion());
		if (loginState == 2) {
			logout.setVisibility(View.VISIBLE);
		} else {
			logout.setVisibility(View.GONE);
		}
	}

	private void initListener() {
		back.setOnClickListener(this);
		messageReminder.setOnClickListener(this);
		systemHelp.setOnClickListener(this);
		checkUpdate.setOnClickListener(this);
		aboutUs.setOnClickListener(this);
		feedback.setOnClickListener(this);
		logout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Shared by the message and feedback branches; the help and about branches declare their
		// own local intents instead.
		Intent intent;
		switch (v.getId()) {
		case R.id.left_side:
			onBackPressed();
			break;
		case R.id.message_reminder:
			intent = new Intent(this, MessageSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.system_help:
			Intent systemHelpIntent = new Intent(this, SystemHelpActivity.class);
			startActivity(systemHelpIntent);
			break;
		case R.id.about_us:
			Intent aoubtUsIntent = new Intent(this, AboutUsActivity.class);
			startActivity(aoubtUsIntent);
			break;
		case R.id.feedback:
			intent = new Intent(getApplicationContext(),
					FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.check_update:
			// A separate updater with its own progress dialog is built for this check, rather than
			// reusing the field created in initViews.
			UpdateVersiom mUpdateVersiom = FrameMain.newUpdate(SettingActivity.this,
					new ProgressDialog(SettingActivity.this), 1, 2);
			mUpdateVersiom.getOldVersion();
			break;
		case R.id.logout:
			// The callback result decides the outcome: true clears the session, false shows a
			// failure toast, and null does nothing at all.
			NetDataUtils.logout("1", new CallbackInterface.CallbackBooleanResult() {
				@Override
				public void response(Boolean booleanResult) {
					if (booleanResult != null) {
						if(booleanResult)
						{
							Toast.makeText(getApplicationContext(), "注销成功",
									Toast.LENGTH_SHORT).show();
							// The steps run in this order: stop push, store login state 3 so
							// initStatus would hide logout, and clear the business flag. Then the
							// application logout runs, the login screen opens with whereFrom set
							// to "logout", and this activity finishes so back does not return to
							// it.
							JPushInterface.stopPush(getApplicationContext());
							SharedPreferencesUtils.saveIsFirstLogin(app, 3);
							SharedPreferencesUtils.setParam(SettingActivity.this, "isBusiness", false);
							app.loginOut();
			            	Intent LoginIntent = new Intent(getApplicationContext(),
				            		LoginActivity.class);
				            LoginIntent.putExtra("whereFrom", "logout");
					        startActivity(LoginIntent);
					        SettingActivity.this.finish();
						}
						else
							Toast.makeText(getApplicationContext(), "注销失败",
									Toast.LENGTH_SHORT).show();
					}
				}
			});
			break;
		}
	}

	private void showFeedbackDialog() {
		View contentView = getLayoutInflater().inflate(
				R.layout.dialog_feedback_layout, null);
		EditText content = (EditText) contentView
				.findViewById(R.id.feedback_content);
		AlertDialog feedbackDialog = new AlertDialog.Builder(this)
				.setView(contentView)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		feedbackDialog.show();
	}
}
