/*
 * Base of the app's Robolectric tests. BackendServer is started once per class; before each test,
 * server, session and payment flags are reset. Helpers open activities, sign in through
 * NetDataUtils, and read text from toasts, dialogs and view trees. Because the main looper is
 * paused, answers from the app's threads reach the screen only while waitFor or settle runs it.
 * Tests must therefore call one of them before asserting on anything loaded.
 */
package com.lorletia.zeaken.xian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lorletia.zeaken.bean.UserBean;
import com.lorletia.zeaken.netutils.NetDataUtils;
import com.lorletia.zeaken.utils.CallbackInterface;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Base of the app's tests: the backend stand-in runs with its seeded state, and the main looper
 * (paused under Robolectric) is run together with the app's own threads until an answer shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The seeded user, a merchant with members; password 123456. */
	protected static final String PHONE = "13800000000";

	@BeforeClass
	public static void startServer() {
		BackendServer.start();
	}

	@Before
	public void resetServer() {
		// Clearing the session id as well means each test starts signed out.
		BackendServer.reset();
		MyApplication.PHPSESSID = null;
		// Both payment flags start false, so no test inherits a paid state.
		PayTask.setPaidForTest(false);
		WXAPIFactory.setPaidForTest(false);
	}

	protected static MyApplication app() {
		return MyApplication.getMyApplication();
	}

	/** Runs the main looper and the app's threads until the condition holds; fails after 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		// 200 rounds of 50 ms idle plus 50 ms sleep give about 10 s. The condition is checked
		// right after each idle, so a met condition returns without the sleep.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt becomes a test failure instead of being swallowed.
				throw new AssertionError(e);
			}
		}
		Assert.fail("timed out waiting");
	}

	/** Lets the screen settle: runs the looper and the app's threads for the given time. */
	protected static void settle(long millis) {
		// Unlike waitFor, settle has no condition and always runs the full time, advancing the
		// looper in 50 ms steps against a wall-clock deadline.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup takes the screen through create, start and resume, so it is shown when returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		// The default intent names the screen and carries no extras.
		return open(screen, new Intent(app(), screen));
	}

	/** Signs in the way LoginActivity does after a successful answer. */
	protected static void signIn(String phone) {
		// The array lets the callback hand the user back. A login that never calls back with a
		// user ends in the 10 s timeout.
		final UserBean[] user = new UserBean[1];
		NetDataUtils.login(app(), phone, "123456", "", "", new CallbackInterface.CallbackBean<UserBean>() {
			@Override
			public void response(UserBean t) {
				user[0] = t;
			}
		});
		waitFor(() -> user[0] != null);
		// Only after the answer are the stored credentials, first-login flag 2 and the
		// application's user set.
		SharedPreferencesUtils.setParam(app(), "username", phone);
		SharedPreferencesUtils.setParam(app(), "password", "123456");
		SharedPreferencesUtils.saveIsFirstLogin(app(), 2);
		app().login(user[0]);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the latest dialog, or "" when none shows. */
	protected static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog that was dismissed counts as none.
		return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
	}

	/** The texts of the shown TextViews under a view, one per line. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	protected static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, StringBuilder out) {
		// A hidden view skips its whole subtree. The walk is depth-first, so texts appear in
		// view-tree order, and empty texts are left out.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
