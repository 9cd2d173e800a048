/*
 * Walks the sign-in, sign-up, password recovery and password change flows through their screens
 * against the test backend. login and code are the shared moves: login opens the sign-in screen
 * with a whereFrom extra, types and submits, and code asks for a verification code and types the
 * one the backend recorded. Refusals that need no server answer are asserted at once, while server
 * answers are awaited. Some steps change backend or device state, such as the response status or
 * the active network, to force failures. After a sign-up, recovery or reset, the next started
 * intent's whereFrom is checked and then passed to login.
 */
package com.view.mine.person_info;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.utils.StringUtils;
import com.lorletia.zeaken.xian.AppTest;
import com.lorletia.zeaken.xian.FrameMain;
import com.lorletia.zeaken.xian.MyApplication;
import com.lorletia.zeaken.xian.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import backend.BackendServer;

public class AccountTest extends AppTest {

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next started intent off the shadow, so each intent can be read only once.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Returns straight after the tap, so callers either assert at once or wait for the server's
	 * answer.
	 */
	private static LoginActivity login(String whereFrom, String phone, String password) {
		LoginActivity a = open(LoginActivity.class, new Intent(app(), LoginActivity.class).putExtra("whereFrom", whereFrom));
		type(a, R.id.input_cell, phone);
		type(a, R.id.input_password, password);
		a.findViewById(R.id.btn_login).performClick();
		return a;
	}

	/** Asks for a code on a code screen and types the one the server sent. */
	private static void code(Activity a, String phone) {
		type(a, R.id.phone_number, phone);
		a.findViewById(R.id.get_check_code).performClick();
		// lastCode stays null until the request reaches the backend, and the toast shows the app
		// got the answer, so the code typed is the one just sent.
		waitFor(() -> BackendServer.lastCode(phone) != null && toast() != null);
		type(a, R.id.checkc_code, BackendServer.lastCode(phone));
	}

	@Test
	public void signInReturnsAndNextStartSignsInAgain() {
		LoginActivity a = login(LoginActivity.FROM_ME, PHONE, "123456");
		waitFor(a::isFinishing);
		// From FROM_ME, a successful sign-in finishes with LOGGIN_SUCCESS as its result, and the
		// stored sign-in count then reads 2.
		assertEquals(LoginActivity.LOGGIN_SUCCESS, shadowOf(a).getResultCode());
		assertTrue(app().isLogin());
		assertEquals(2, SharedPreferencesUtils.getIsFirstLogin(app(), "LoginTimes"));
		String session = MyApplication.PHPSESSID;
		assertNotNull(session);

		// the next start: a new application with the stored account signs in by itself
		MyApplication.PHPSESSID = null;
		MyApplication next = new MyApplication();
		// attachBaseContext is protected and is called by reflection; sharing the running app's
		// base context gives the new application the same stored account.
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, next, "attachBaseContext",
				ClassParameter.from(Context.class, app().getBaseContext()));
		next.onCreate();
		waitFor(next::isLogin);
		assertNotNull(MyApplication.PHPSESSID);
		// A session id different from the first one shows that a fresh sign-in took place.
		assertNotEquals(session, MyApplication.PHPSESSID);
		// a second sign-in screen fills in the stored account
		LoginActivity again = open(LoginActivity.class);
		assertEquals(PHONE, text(again, R.id.input_cell));
	}

	@Test
	public void signInRefusals() {
		LoginActivity a = login(LoginActivity.FROM_ME, "", "123456");
		assertEquals("请输入手机号", toast());
		// The refusal also empties the password field, even though a password was typed.
		assertEquals("", text(a, R.id.input_password));
		a = login(LoginActivity.FROM_ME, PHONE, "");
		assertEquals("请输入密码", toast());

		a = login(LoginActivity.FROM_ME, PHONE, "654321");
		waitFor(() -> dialogText().contains("登录失败"));
		assertEquals("", text(a, R.id.input_cell));
		assertEquals("", text(a, R.id.input_password));
		assertFalse(app().isLogin());
		// a server in trouble: the sign-in fails instead of waiting
		BackendServer.status = 503;
		login(LoginActivity.FROM_ME, PHONE, "123456");
		waitFor(() -> dialogText().contains("登录失败"));
		BackendServer.status = 200;

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the sign-in is refused before any answer is awaited, so the toast
		// is asserted without a wait.
		shadowOf(cm).setActiveNetworkInfo(null);
		login(LoginActivity.FROM_ME, PHONE, "123456");
		assertEquals("当前已断开网络", toast());
	}

	@Test
	public void signUp() {
		RegisterActivity a = open(RegisterActivity.class);
		code(a, "13912345678");
		assertEquals("验证码已发送，请注意查收", toast());
		Button get = a.findViewById(R.id.get_check_code);
		assertFalse(get.isEnabled());
		// Once a code is sent, the button is disabled and shows a countdown ending in 秒.
		assertTrue(get.getText().toString().endsWith("秒"));
		type(a, R.id.password, "abc123");
		a.findViewById(R.id.btn_register).performClick();
		waitFor(a::isFinishing);
		// A finished sign-up starts the sign-in screen marked FROM_REGIST; a sign-in from there
		// starts FrameMain instead of returning a result.
		Intent login = next(a);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(LoginActivity.FROM_REGIST, login.getStringExtra("whereFrom"));
		// the new account signs in and goes home
		LoginActivity in = login(LoginActivity.FROM_REGIST, "13912345678", "abc123");
		waitFor(in::isFinishing);
		assertEquals(FrameMain.class.getName(), next(in).getComponent().getClassName());
	}

	@Test
	public void signUpRefusals() {
		RegisterActivity a = open(RegisterActivity.class);
		Button get = a.findViewById(R.id.get_check_code);
		get.performClick();
		assertTrue(dialogText().contains("请输入手机号"));
		// 12345678901 starts with 12, which isMobileNO refuses; the button stays enabled after
		// both refusals.
		type(a, R.id.phone_number, "12345678901");
		get.performClick();
		assertTrue(dialogText().contains("请输入正确手机号"));
		assertTrue(get.isEnabled());

		a.findViewById(R.id.btn_register).performClick();
		assertTrue(dialogText().contains("请输入验证码"));
		// PHONE is already registered; the code sent here is typed back at the end to reach the
		// taken-number refusal.
		code(a, PHONE);
		a.findViewById(R.id.btn_register).performClick();
		assertTrue(dialogText().contains("请输入密码"));

		// a wrong code
		type(a, R.id.password, "abc123");
		type(a, R.id.checkc_code, "1");
		a.findViewById(R.id.btn_register).performClick();
		waitFor(() -> "验证码错误".equals(toast()));

		// the code again after the countdown: the server refuses so soon, the button comes back
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("获取验证码", get.getText().toString());
		get.performClick();
		waitFor(() -> "发送太频繁，请稍后再试".equals(toast()));
		assertTrue(get.isEnabled());
		assertEquals("获取验证码", get.getText().toString());

		// a taken number
		type(a, R.id.checkc_code, BackendServer.lastCode(PHONE));
		type(a, R.id.password, "abc123");
		a.findViewById(R.id.btn_register).performClick();
		waitFor(() -> dialogText().contains("该手机号已经注册"));
		assertEquals("", text(a, R.id.phone_number));
	}

	@Test
	public void recoverPassword() {
		RecoveryPasswordActivity a = open(RecoveryPasswordActivity.class);
		a.findViewById(R.id.get_check_code).performClick();
		assertTrue(dialogText().contains("请输入手机号"));
		// Seven digits are refused as a wrong number before any code is sent.
		type(a, R.id.phone_number, "1380000");
		a.findViewById(R.id.get_check_code).performClick();
		assertTrue(dialogText().contains("请输入正确手机号"));
		a.findViewById(R.id.commit).performClick();
		assertTrue(dialogText().contains("请输入验证码"));

		code(a, PHONE);
		assertEquals("验证码已发送请注意查收", toast());
		a.findViewById(R.id.commit).performClick();
		assertTrue(dialogText().contains("请输入密码"));
		type(a, R.id.password, "654321");
		a.findViewById(R.id.commit).performClick();
		waitFor(a::isFinishing);
		Intent back = next(a);
		// Recovery ends by starting sign-in marked FROM_FOGET_PASSWORD; back on that screen only
		// finishes it.
		assertEquals(LoginActivity.FROM_FOGET_PASSWORD, back.getStringExtra("whereFrom"));
		// back leaves that sign-in screen
		LoginActivity left = open(LoginActivity.class, back);
		left.findViewById(R.id.left_side).performClick();
		assertTrue(left.isFinishing());
		LoginActivity in = login(LoginActivity.FROM_FOGET_PASSWORD, PHONE, "654321");
		waitFor(in::isFinishing);
		assertEquals(FrameMain.class.getName(), next(in).getComponent().getClassName());
	}

	@Test
	public void verifyCodeThenChangePassword() {
		signIn(PHONE);
		VerificationActivity v = open(VerificationActivity.class);
		v.findViewById(R.id.commit).performClick();
		assertTrue(dialogText().contains("请输入手机号"));
		type(v, R.id.phone_number, PHONE);
		v.findViewById(R.id.commit).performClick();
		assertTrue(dialogText().contains("请输入验证码"));
		type(v, R.id.checkc_code, "1");
		v.findViewById(R.id.commit).performClick();
		waitFor(() -> "验证码错误".equals(toast()));
		code(v, PHONE);
		v.findViewById(R.id.commit).performClick();
		// peekNextStartedActivity leaves the intent in place, so next can still take it after the
		// wait.
		waitFor(() -> shadowOf(v).peekNextStartedActivity() != null);
		Intent reset = next(v);
		assertEquals(ResetPasswordActivity.class.getName(), reset.getComponent().getClassName());

		ResetPasswordActivity r = open(ResetPasswordActivity.class, reset);
		r.findViewById(R.id.commit).performClick();
		assertTrue(dialogText().contains("请输入旧密码"));
		// A wrong old password makes the change fail, and the user stays signed in.
		type(r, R.id.old_password, "000000");
		r.findViewById(R.id.commit).performClick();
		assertTrue(dialogText().contains("请输入新密码"));
		type(r, R.id.new_password, "654321");
		r.findViewById(R.id.commit).performClick();
		waitFor(() -> dialogText().contains("修改密码失败"));
		assertTrue(app().isLogin());

		type(r, R.id.old_password, "123456");
		r.findViewById(R.id.commit).performClick();
		waitFor(r::isFinishing);
		// A successful change signs the user out and clears the session id before sending them to
		// sign in.
		assertFalse(app().isLogin());
		assertNull(MyApplication.PHPSESSID);
		assertEquals(LoginActivity.FROM_RESET_PASSWORD, next(r).getStringExtra("whereFrom"));
		LoginActivity in = login(LoginActivity.FROM_RESET_PASSWORD, PHONE, "654321");
		waitFor(in::isFinishing);
		assertEquals(FrameMain.class.getName(), next(in).getComponent().getClassName());
	}

	@Test
	public void mobileNumbers() {
		for (String ok : new String[] { "13800000000", "15912345678", "18512345678", "14712345678", "17012345678" }) {
			assertTrue(ok, StringUtils.isMobileNO(ok));
		}
		// Refused here: the 154 and 183 prefixes, ten or twelve digits, the 12 prefix, a +86
		// prefix and spaces.
		for (String no : new String[] { "15412345678", "18312345678", "1380000000", "138000000001", "12345678901",
				"+8613800000000", "138 0000 000" }) {
			assertFalse(no, StringUtils.isMobileNO(no));
		}
	}
}
