package com.view.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lorletia.zeaken.netutils.NetDataUtils;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.xian.AppTest;
import com.lorletia.zeaken.xian.MyApplication;
import com.lorletia.zeaken.xian.R;
import com.view.message.MessageDetailActivity;
import com.view.mine.person_info.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

public class SettingTest extends AppTest {

	/** Clicks the row: the screen it starts. */
	private static Intent click(Activity from, int row, Class<?> screen) {
		from.findViewById(row).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingsRows() {
		SettingActivity s = open(SettingActivity.class);
		assertEquals("1.0", ((TextView) s.findViewById(R.id.versionname_tv)).getText().toString());
		assertEquals(View.GONE, s.findViewById(R.id.logout).getVisibility());

		// message reminders: both off at first; a change is kept for the next visit
		ActivityController<MessageSettingActivity> reminders = Robolectric.buildActivity(MessageSettingActivity.class,
				click(s, R.id.message_reminder, MessageSettingActivity.class)).setup();
		MessageSettingActivity m = reminders.get();
		assertEquals(R.drawable.select_close, icon(m, R.id.message_audio));
		assertEquals(R.drawable.select_close, icon(m, R.id.message_vibration));
		m.findViewById(R.id.message_vibration).performClick();
		assertEquals(R.drawable.select_open, icon(m, R.id.message_vibration));
		m.findViewById(R.id.left_side).performClick();
		reminders.pause().stop().destroy();
		m = open(MessageSettingActivity.class);
		assertEquals(R.drawable.select_close, icon(m, R.id.message_audio));
		assertEquals(R.drawable.select_open, icon(m, R.id.message_vibration));

		assertTrue(texts(open(SystemHelpActivity.class, click(s, R.id.system_help, SystemHelpActivity.class))).contains("1. 登录与注册"));
		assertTrue(texts(open(AboutUsActivity.class, click(s, R.id.about_us, AboutUsActivity.class))).contains("版本号：1.0"));

		FeedBackActivity f = open(FeedBackActivity.class, click(s, R.id.feedback, FeedBackActivity.class));
		f.findViewById(R.id.feedback_btn).performClick();
		assertTrue(dialogText().contains("请输入反馈内容"));
		((EditText) f.findViewById(R.id.feedback_et)).setText("希望增加夜宵分类");
		f.findViewById(R.id.feedback_btn).performClick();
		waitFor(() -> dialogText().contains("提交成功，感谢您的反馈"));
		ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_button).performClick();
		waitFor(() -> f.isFinishing());
	}

	@Test
	public void logout() {
		signIn(PHONE);
		JPushInterface.resumePush(app());
		String session = MyApplication.PHPSESSID;
		SettingActivity s = open(SettingActivity.class);
		View logout = s.findViewById(R.id.logout);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		waitFor(() -> "注销成功".equals(toast()));
		assertTrue(JPushInterface.isPushStopped(app()));
		assertEquals(3, SharedPreferencesUtils.getIsFirstLogin(app(), "LoginTimes"));
		assertFalse(app().isLogin());
		assertNull(MyApplication.PHPSESSID);
		Intent login = shadowOf(s).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("logout", login.getStringExtra("whereFrom"));
		assertTrue(s.isFinishing());
		// the server ended the session too
		MyApplication.PHPSESSID = session;
		final String[] coupon = new String[1];
		NetDataUtils.addCoupon("NEWUSER", (ok, text) -> coupon[0] = text);
		waitFor(() -> coupon[0] != null);
		assertEquals("请先登录", coupon[0]);
	}

	@Test
	public void messagesFromTheServer() {
		signIn(PHONE);
		MessageDetailActivity m = open(MessageDetailActivity.class);
		waitFor(() -> m.findViewById(R.id.anim_layout).getVisibility() == View.GONE);
		String shown = texts(m);
		assertTrue(shown.startsWith("消息\n"));
		assertTrue(shown.contains("长安火锅城\n您的订单已支付成功，欢迎再次光临"));
		assertTrue(shown.contains("钟楼西餐厅\n钟楼西餐厅周末双人牛排套餐八折"));
		assertTrue(shown.contains("蜀香川菜馆\n蜀香川菜馆送您一张满30减5优惠券"));
		// no network, or signed out: the loading ends all the same
		BackendServer.status = 0;
		MessageDetailActivity n = open(MessageDetailActivity.class);
		waitFor(() -> n.findViewById(R.id.anim_layout).getVisibility() == View.GONE);
		assertEquals("网络异常，加载失败", toast());
		BackendServer.status = 200;
		app().loginOut();
		MessageDetailActivity out = open(MessageDetailActivity.class);
		waitFor(() -> out.findViewById(R.id.anim_layout).getVisibility() == View.GONE);
	}
}
