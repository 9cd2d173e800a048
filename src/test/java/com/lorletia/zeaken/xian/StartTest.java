/*
 * Covers start-up and updates. A first run shows the guide, and later runs show the ad and then
 * the main window. Start-up sign-in works without phone-state permission. The tests also cover
 * switching main tabs, double-back exit, and the update offer. The last part downloads the package
 * and refuses it unless it is signed like the app. BackendServer's version and apk fields set what
 * the update check and download see.
 */
package com.lorletia.zeaken.xian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletia.zeaken.bean.UserBean;
import com.lorletia.zeaken.netutils.UserController;
import com.lorletia.zeaken.utils.MultipartThreadDownloador;
import com.lorletia.zeaken.utils.UpdateVersiom;
import com.view.mine.setting.SettingActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Assert;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class StartTest extends AppTest {

	/**
	 * Takes and removes the next intent started by the screen.
	 */
	private static Intent next(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void guideOnFirstRunThenAd() {
		// The first start goes to the guide.
		Intent guide = next(open(StartActivity.class));
		assertEquals(GuidanceActivity.class.getName(), guide.getComponent().getClassName());
		GuidanceActivity g = open(GuidanceActivity.class, guide);
		ViewPager pager = (ViewPager) g.findViewById(R.id.welcomgimg_vp);
		View start = g.findViewById(R.id.start_Button);
		assertEquals(3, pager.getAdapter().getCount());
		// The start button stays invisible on pages 0 and 1 and appears on page 2.
		for (int page = 1; page < 3; page++) {
			assertEquals(View.INVISIBLE, start.getVisibility());
			pager.setCurrentItem(page);
		}
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertEquals(FrameMain.class.getName(), next(g).getComponent().getClassName());
		// The guide finishes itself after starting FrameMain.
		assertTrue(g.isFinishing());

		// the next start shows the ad: the default picture, then the main window after 2 s
		Intent ad = next(open(StartActivity.class));
		// Once the guide is done, a start goes to the ad screen.
		assertEquals(AgentAdActivity.class.getName(), ad.getComponent().getClassName());
		ArrayList<String> images = new ArrayList<>(Arrays.asList("http://api.portal.example/ad1.png"));
		AgentAdActivity a = open(AgentAdActivity.class, ad.putStringArrayListExtra("imagelist", images));
		// Before any image is fetched, the ad shows its default picture.
		assertTrue(((ImageView) a.findViewById(R.id.HomeImageView)).getDrawable() instanceof BitmapDrawable);
		// Nothing is started at 1900 ms. By 2100 ms, FrameMain has started with the same
		// imagelist.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(next(a));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent main = next(a);
		assertEquals(FrameMain.class.getName(), main.getComponent().getClassName());
		assertEquals(images, main.getStringArrayListExtra("imagelist"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void startUpSignsInWithoutPhoneStatePermission() {
		// on sdk 35 an ordinary app may not read the phone's ids
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
		// Without phone-state permission, sign-in at start must still succeed.
		tm.setReadPhoneStatePermission(false);
		// long operator names: the device key keeps the first 35 characters
		tm.setNetworkOperatorName("China Mobile Communications");
		// The device key keeps the first 35 characters of these long names.
		tm.setSimOperatorName("China Mobile Communications");
		UserBean user = new UserBean();
		user.setUsername(PHONE);
		user.setPassword("123456");
		UserController.getInstance(app()).saveUserInfo(user);
		// initLoginStatus signs in with the saved user asynchronously, so the test waits until
		// isLogin holds.
		app().initLoginStatus();
		waitFor(() -> app().isLogin());
		assertTrue(MyApplication.PHPSESSID != null);
		assertEquals(35, app().getSharedPreferences("object_cache", Context.MODE_PRIVATE).getString("devicekey", "").length());
	}

	@Test
	public void tabsAndBack() throws Exception {
		FrameMain m = open(FrameMain.class);
		int[] labels = { R.id.tv_home, R.id.tv_fujin, R.id.tv_xiaoxi, R.id.tv_wode };
		String[] tabs = { "homeFragment", "nearbyFragment", "discoverFragment", "accountFramgent" };
		// Visiting tabs 1, 2, 3 and then 0 makes each tab appear after another was shown, and ends
		// on home.
		for (int t : new int[] { 1, 2, 3, 0 }) {
			m.findViewById(labels[t]).performClick();
			settle(300);
			for (int i = 0; i < 4; i++) {
				// The tab fields are read by reflection. A fragment never shown may be null, and
				// that counts as not visible.
				java.lang.reflect.Field f = FrameMain.class.getDeclaredField(tabs[i]);
				f.setAccessible(true);
				Fragment tab = (Fragment) f.get(m);
				assertEquals(tabs[i], i == t, tab != null && tab.isVisible());
				// The selected label is drawn in moccasin and the others in black_font.
				assertEquals(m.getResources().getColor(i == t ? R.color.moccasin : R.color.black_font),
						((TextView) m.findViewById(labels[i])).getCurrentTextColor());
			}
		}

		// back: the hint; again after 2 s: the hint again; again within 2 s: the app exits
		SecurityManager none = System.getSecurityManager();
		// System.exit now throws a SecurityException carrying the status, so the test JVM
		// survives. The empty checkPermission lets everything else, including restoring the
		// manager, go through.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			m.onBackPressed();
			assertEquals("再按一次退出程序", toast());
			// 2100 ms is past the 2 s window, so the next back shows the hint again instead of
			// exiting.
			settle(2100);
			// Clearing the toasts makes the next assertion see a new hint rather than the old one.
			ShadowToast.reset();
			m.onBackPressed();
			assertEquals("再按一次退出程序", toast());
			assertFalse(m.isFinishing());
			// A third back right after the second exits with status 0 and finishes the screen.
			assertEquals("exit 0", Assert.assertThrows(SecurityException.class, m::onBackPressed).getMessage());
			assertTrue(m.isFinishing());
		} finally {
			System.setSecurityManager(none);
		}
	}

	/** Takes the update the screen offers: the download runs to the end, then the install step. */
	private static void update(android.app.Activity m) {
		// Waits until the update dialog lists the changes.
		waitFor(() -> dialogText().contains("2.优化了使用体验"));
		assertTrue(dialogText().contains("1.修复了已知问题"));
		TextView yes = ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn);
		// the dialog at its width, each button's word on one line
		assertTrue(yes.getRootView().getWidth() >= 280 * m.getResources().getDisplayMetrics().density);
		assertEquals(1, yes.getLineCount());
		yes.performClick();
		// The progress dialog is now the latest dialog; waiting until it hides means the download
		// has ended.
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(pd.isShowing());
		waitFor(() -> !pd.isShowing());
		assertEquals(100, pd.getProgress());
		// the stand-in's package is no apk signed like the app: deleted, not installed
		assertFalse(new File(m.getCacheDir(), "test.apk").exists());
		assertNull(next(m));
	}

	@Test
	public void newerVersionDownloadsAndChecksTheSignature() {
		// Raising the version by one makes the server offer an update.
		BackendServer.version++;
		update(open(FrameMain.class));
		SettingActivity s = open(SettingActivity.class);
		// The settings check offers the same update again.
		s.findViewById(R.id.check_update).performClick();
		update(s);
	}

	@Test
	public void sameVersionSaysNothingAtStartButInSettings() {
		open(FrameMain.class);
		// At start, 1500 ms passes with no dialog and no toast when the versions match.
		settle(1500);
		assertEquals("", dialogText());
		assertNull(toast());
		open(SettingActivity.class).findViewById(R.id.check_update).performClick();
		waitFor(() -> "已是最新版本!".equals(toast()));
	}

	@Test
	public void downloadIsWholeAndAnUnsignedPackageIsRefused() throws Exception {
		Properties config = new Properties();
		// test_config gives the path of the resource apk, which is served in place of the usual
		// package.
		config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
		byte[] served = BackendServer.apk;
		// the app's own package name, but unsigned
		BackendServer.apk = Files.readAllBytes(Paths.get(config.getProperty("android_resource_apk")));
		// progress[0] holds the latest percentage and progress[1] counts complete messages.
		final int[] progress = { 0, 0 };
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MultipartThreadDownloador.WHAT_PROGRESS) {
					progress[0] = msg.arg1;
				} else if (msg.what == MultipartThreadDownloador.WHAT_COMPLETE) {
					progress[1]++;
				}
			}
		};
		UpdateVersiom uv = new UpdateVersiom(app(), h, null, 1, 1);
		uv.getFileFromServer("http://api.appserver.example/appclient/zeaken_xian.apk");
		// Exactly one complete message arrives, and the progress before it reaches 100.
		waitFor(() -> progress[1] == 1);
		assertEquals(100, progress[0]);
		File file = new File(app().getCacheDir(), "test.apk");
		// The saved file must equal the served bytes exactly.
		assertTrue(Arrays.equals(BackendServer.apk, Files.readAllBytes(file.toPath())));
		// Installing the unsigned package deletes the file and starts nothing.
		uv.installApk();
		assertFalse(file.exists());
		assertNull(shadowOf(app()).getNextStartedActivity());
		// Puts the usual package back for the tests that follow.
		BackendServer.apk = served;
	}
}
