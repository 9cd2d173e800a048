/*
 * Checks the profile screen's loading, editing and avatar upload, and the account tab of the main
 * screen whether signed out or signed in. Helpers read the profile's five fields as one "|"-joined
 * string and write blank PNG files where the camera, album or crop result is expected. The avatar
 * test feeds results back through the activity shadow in order: pick, then crop, then camera. The
 * account-tab tests click every row in ROWS and match the started screen against SCREENS at the
 * same index, with stored flags and the Wi-Fi shadow setting what the tab shows.
 */
package com.view.mine.person_info;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.*;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.lorletia.zeaken.netutils.NetDataUtils;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.xian.AppTest;
import com.lorletia.zeaken.xian.FrameMain;
import com.lorletia.zeaken.xian.R;
import com.view.mine.Network;
import com.view.message.MessageDetailActivity;
import com.view.mine.consume_history.*;
import com.view.mine.member.*;
import com.view.mine.setting.SettingActivity;

import java.awt.image.BufferedImage;
import java.io.*;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.*;

import backend.BackendServer;

public class ProfileTest extends AppTest {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** A picture file, as the camera, the album or the crop screen leaves it. */
	private static File picture(File file) throws IOException {
		// ImageIO.write needs the folder to exist, so the parents are made first; the image is a
		// blank 300 by 300 PNG.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	private static String fields(Activity p) {
		// Joins the five fields with "|", so an empty signature leaves a trailing "|", as in
		// "阿智|女|30|西安市雁塔区|".
		View v = p.getWindow().getDecorView();
		return text(v, R.id.name) + "|" + text(v, R.id.sex_tv) + "|" + text(v, R.id.age) + "|"
				+ text(v, R.id.community) + "|" + text(v, R.id.signature);
	}

	private static PersonalActivity profile() {
		PersonalActivity p = open(PersonalActivity.class);
		// The number field showing PHONE marks that the profile has loaded.
		waitFor(() -> PHONE.equals(text(p.getWindow().getDecorView(), R.id.number)));
		return p;
	}

	@Test
	public void editProfile() {
		signIn(PHONE);
		PersonalActivity p = profile();
		assertEquals("小智|男|28|西安市碑林区|爱吃火锅", fields(p));
		// Loading the profile again with http: requests refused shows that it comes over https.
		Network.refusing("http:", ProfileTest::profile);

		p.findViewById(R.id.sex_tv).performClick();
		Dialog sex = ShadowDialog.getLatestDialog();
		// Tapping nv_img closes the dialog, and the fields later read 女.
		sex.findViewById(R.id.nv_img).performClick();
		assertFalse(sex.isShowing());
		type(p, R.id.name, "阿智");
		type(p, R.id.age, "30");
		type(p, R.id.community, "西安市雁塔区");
		// An empty signature is sent as it is and comes back empty.
		type(p, R.id.signature, "");
		p.findViewById(R.id.commit).performClick();
		waitFor(p::isFinishing);
		assertTrue(dialogText().contains("提交成功"));

		assertEquals("阿智|女|30|西安市雁塔区|", fields(profile()));

		// signed out the server refuses
		app().loginOut();
		PersonalActivity out = open(PersonalActivity.class);
		out.findViewById(R.id.commit).performClick();
		waitFor(() -> dialogText().contains("更改个人信息失败"));
		assertFalse(out.isFinishing());
		// the network fails: the same answer, no endless wait
		BackendServer.status = 0;
		out.findViewById(R.id.commit).performClick();
		waitFor(() -> dialogText().contains("更改个人信息失败"));
	}

	@Test
	public void avatarFromAlbumOrCamera() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn(PHONE);
		PersonalActivity p = profile();
		ImageView head = p.findViewById(R.id.headimageview);

		head.performClick();
		// Item 1 of the avatar dialog is the album; the started intent wraps an ACTION_PICK intent
		// under EXTRA_INTENT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		File album = picture(new File(p.getCacheDir(), "album.png"));
		// Returning the album picture as a file Uri makes the screen start the crop on that same
		// Uri.
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
		Intent crop = shadowOf(p).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(album), crop.getData());

		// the crop screen gives up without a picture, then with one
		Uri out = crop.getParcelableExtra("output");
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null);
		assertTrue(dialogText().contains("图像不存在，上传失败"));
		picture(new File(out.getPath()));
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null);
		waitFor(() -> dialogText().contains("修改头像成功"));
		// A successful upload also puts the picture into the head view.
		assertTrue(head.getDrawable() instanceof BitmapDrawable);

		// the camera's picture goes to the crop screen as well
		head.performClick();
		// Item 0 is the camera; its EXTRA_OUTPUT file is written before the result, so the crop
		// that follows gets that same Uri.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(p).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(shot.getPath()));
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(shot, shadowOf(p).getNextStartedActivity().getData());
	}

	private static View accountTab(FrameMain f) {
		// Opens the account tab, gives it settle(200) to load, and returns the root view where its
		// rows and fields are found.
		f.findViewById(R.id.tv_wode).performClick();
		settle(200);
		return f.findViewById(R.id.account_name).getRootView();
	}

	/**
	 * ROWS and SCREENS are parallel: the row at an index opens the screen at the same index, so
	 * both arrays must change together.
	 */
	private static final int[] ROWS = { R.id.portrait, R.id.layout_my_coupon, R.id.layout_my_collect,
			R.id.layout_my_order, R.id.layout_my_group_buying, R.id.layout_imbusiness, R.id.layout_myrebate,
			R.id.layout_consume_type, R.id.layout_directmember, R.id.layout_direct_consume,
			R.id.layout_indirectmember, R.id.layout_indirect_consume, R.id.layout_member_rank,
			R.id.layout_system_expand, R.id.message_img, R.id.layout_system_setting };
	private static final Class<?>[] SCREENS = { PersonalActivity.class, MyCouponActivity.class,
			MyCollectionActivity.class, MyOrderActivity.class, MyGroupbuyingActivity.class,
			ImBusinessActivity.class, MyRebateAvtivity.class, OfflineConsumptionActivity.class,
			DirectMemberActivity.class, DirectConsumptionActivity.class, IndirectMemberActivity.class,
			IndirectConsumptionActivity.class, MemberRankActivity.class, MyExpandActivity.class,
			MessageDetailActivity.class, SettingActivity.class };

	@Test
	public void accountTabSignedOut() {
		FrameMain f = open(FrameMain.class);
		View tab = accountTab(f);
		assertEquals("智慧城", text(tab, R.id.account_name));
		assertEquals("当前未连接wifi", text(tab, R.id.wifi_name));
		assertEquals(View.GONE, tab.findViewById(R.id.layout_imbusiness).getVisibility());
		for (int i = 0; i < ROWS.length; i++) {
			tab.findViewById(ROWS[i]).performClick();
			Intent next = shadowOf(f).getNextStartedActivity();
			// Signed out, only the last two rows open their own screens; every other row starts
			// sign-in marked FROM_ME.
			boolean open = i >= ROWS.length - 2;
			assertEquals((open ? SCREENS[i] : LoginActivity.class).getName(), next.getComponent().getClassName());
			if (!open) {
				assertEquals(LoginActivity.FROM_ME, next.getStringExtra("whereFrom"));
			}
		}
		// signing in from the tab shows the account when it comes back
		tab.findViewById(R.id.portrait).performClick();
		Intent login = shadowOf(f).getNextStartedActivity();
		signIn(PHONE);
		// Delivering LOGGIN_SUCCESS for the sign-in intent makes the tab show the account that
		// signIn stored.
		shadowOf(f).receiveResult(login, LoginActivity.LOGGIN_SUCCESS, new Intent());
		waitFor(() -> PHONE.equals(text(tab, R.id.account_name)));
	}

	@Test
	public void accountTabSignedIn() throws IOException {
		signIn(PHONE);
		boolean[] uploaded = new boolean[1];
		// An avatar is uploaded first so the tab has a server picture; the callback sets a flag in
		// an array because the lambda cannot assign to a local.
		NetDataUtils.changeHead(picture(new File(app().getCacheDir(), "head.png")).getPath(), ok -> uploaded[0] = ok);
		waitFor(() -> uploaded[0]);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		// The SSID is set with quotes and the tab shows it without them.
		shadowOf(wifi).setSSID("\"CityWifi\"");
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		SharedPreferencesUtils.setParam(app(), "isCoupon", true);
		// These stored flags show the coupon dot and the merchant row; with both false, the dot
		// becomes INVISIBLE but the row GONE.
		SharedPreferencesUtils.setParam(app(), "isBusiness", true);

		FrameMain f = open(FrameMain.class);
		View tab = accountTab(f);
		ImageView head = tab.findViewById(R.id.portrait);
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
		assertEquals(PHONE, text(tab, R.id.account_name));
		assertEquals("爱吃火锅", text(tab, R.id.signature));
		assertEquals("已连接：CityWifi", text(tab, R.id.wifi_name));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.couponpoint_img).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_imbusiness).getVisibility());
		for (int i = 0; i < ROWS.length; i++) {
			tab.findViewById(ROWS[i]).performClick();
			// Signed in, every row, the merchant row included, opens its own screen.
			assertEquals(SCREENS[i].getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
		}

		SharedPreferencesUtils.setParam(app(), "isCoupon", false);
		SharedPreferencesUtils.setParam(app(), "isBusiness", false);
		View other = accountTab(open(FrameMain.class));
		waitFor(() -> PHONE.equals(text(other, R.id.account_name)));
		assertEquals(View.INVISIBLE, other.findViewById(R.id.couponpoint_img).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.layout_imbusiness).getVisibility());
		// the account comes over https: a network refusing cleartext shows it too
		Network.refusing("http:", () -> {
			View tab2 = accountTab(open(FrameMain.class));
			waitFor(() -> PHONE.equals(text(tab2, R.id.account_name)));
		});
	}
}
