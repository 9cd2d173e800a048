/*
 * Checks the member, spending, rank, rebate and merchant screens against the test backend for a
 * signed-in account. Most checks go through shown, which opens a screen, waits for a text that
 * proves its data arrived, and returns all its texts. withdraw carries a screen through to a
 * submitted withdrawal form. The merchant test keeps an ActivityController so it can pause, resume
 * and recreate the same screen. The push test feeds notifications to the receiver and opens the
 * screen each one starts.
 */
package com.view.mine.member;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.lorletia.zeaken.xian.AppTest;
import com.lorletia.zeaken.xian.PushReceiver;
import com.lorletia.zeaken.xian.R;
import com.view.mine.Network;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MemberTest extends AppTest {
	@Before
	public void signInUser() {
		signIn(PHONE);
	}

	/**
	 * Returns a single snapshot taken after the awaited text appeared, so the caller's asserts see
	 * the loaded data.
	 */
	static String shown(Class<? extends Activity> screen, String awaited) {
		Activity a = open(screen);
		waitFor(() -> texts(a).contains(awaited));
		return texts(a);
	}

	/**
	 * Clicks the given button, opens the form it started, types the amount and submits; it returns
	 * without waiting, so the caller checks or waits for the answer.
	 */
	static WithDrawApplyActivity withdraw(Activity from, int button, String money) {
		from.findViewById(button).performClick();
		WithDrawApplyActivity w = open(WithDrawApplyActivity.class, shadowOf(from).getNextStartedActivity());
		((EditText) w.findViewById(R.id.withdrawmoney_et)).setText(money);
		w.findViewById(R.id.withdraw_btn).performClick();
		return w;
	}

	/** Waits for the first row's avatar: the member's picture from the server, not the fallback. */
	static void avatarShows(Class<? extends Activity> screen) {
		Activity a = open(screen);
		// findViewById returns the first match, the first row's avatar; it stays null until the
		// rows arrive, hence the null check before the cast.
		waitFor(() -> a.findViewById(R.id.avatar_img) != null
				&& ((ImageView) a.findViewById(R.id.avatar_img)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void membersAndTheirSpending() {
		avatarShows(DirectMemberActivity.class);
		avatarShows(DirectConsumptionActivity.class);
		assertTrue(shown(DirectMemberActivity.class, "当前共有2位直接会员").contains("13800000002"));
		assertTrue(shown(IndirectMemberActivity.class, "当前共有2位间接会员").contains("13800000004"));
		String direct = shown(DirectConsumptionActivity.class, "当前共有2单直接消费");
		assertTrue(direct.contains("消费：￥90") && direct.contains("返利：￥4.5"));
		String indirect = shown(IndirectConsumptionActivity.class, "当前共有2单间接消费");
		assertTrue(indirect.contains("消费：￥200") && indirect.contains("返利：￥4.0"));
		// they come over https: a network refusing cleartext shows them too
		Network.refusing("http:", () -> {
			shown(DirectMemberActivity.class, "当前共有2位直接会员");
			shown(IndirectConsumptionActivity.class, "当前共有2单间接消费");
		});
	}

	@Test
	public void rankExpansionAndOfflineSpending() {
		// The expected text is the first rank row's place, phone and member count, with adjacent
		// views separated by newlines.
		assertTrue(shown(MemberRankActivity.class, "第5名").contains("第1名\n13800000000\n4位会员"));
		String expand = shown(MyExpandActivity.class, "推广返利:  15.90元");
		assertTrue(expand.contains("直接会员:  2位") && expand.contains("间接会员:  2位") && expand.contains(PHONE));
		// only paid pay-at-shop orders: o009, not the unpaid o002 (蜀香川菜馆)
		String offline = shown(OfflineConsumptionActivity.class, "当前共有1单线下消费");
		assertTrue(offline.contains("回民街烤鱼\n消费金额:  45元") && !offline.contains("蜀香川菜馆"));
	}

	@Test
	public void rebateAndWithdrawal() {
		MyRebateAvtivity a = open(MyRebateAvtivity.class);
		waitFor(() -> texts(a).contains("50.00"));
		// 60 is more than the 50.00 available, so the form refuses it with a dialog.
		WithDrawApplyActivity w = withdraw(a, R.id.withdraw_btn, "60");
		assertTrue(texts(w).contains("可提现金额:  50.00元") && dialogText().contains("提现金额超出可提现金额"));
		((EditText) w.findViewById(R.id.withdrawmoney_et)).setText("");
		w.findViewById(R.id.withdraw_btn).performClick();
		assertTrue(dialogText().contains("请输入提现金额"));
		((EditText) w.findViewById(R.id.withdrawmoney_et)).setText("20");
		w.findViewById(R.id.withdraw_btn).performClick();
		assertTrue(dialogText().contains("请输入提现账号"));
		((EditText) w.findViewById(R.id.account_et)).setText("me@alipay");
		w.findViewById(R.id.withdraw_btn).performClick();
		waitFor(() -> dialogText().contains("提现申请已提交"));
		// After 20 is withdrawn the rebate screen reads 30.00, which is 50.00 minus 20.
		shown(MyRebateAvtivity.class, "30.00");
	}

	@Test
	public void merchantTabsAndWithdrawal() {
		// Built through a controller rather than open, so this same screen can later be paused,
		// resumed and recreated.
		ActivityController<ImBusinessActivity> screen = Robolectric.buildActivity(ImBusinessActivity.class).setup();
		ImBusinessActivity a = screen.get();
		waitFor(() -> texts(a).contains("收款金额:  150"));
		assertTrue(texts(a).contains("1280.50") && texts(a).contains("桌号:  1"));
		a.findViewById(R.id.orderdetail_ll).performClick();
		waitFor(() -> texts(a).contains("订单总额:  ￥120\n2024-06-01 00:00\n麻辣锅底 x1\n精品肥牛 x1"));
		assertFalse(texts(a).contains("收款金额"));
		a.findViewById(R.id.ordersetmeal_ll).performClick();
		waitFor(() -> texts(a).contains("团购码:  52810037  未使用"));
		// the balance, with the merchant's own account filled in
		WithDrawApplyActivity w = withdraw(a, R.id.withdraw_rv, "80.5");
		// The form shows the merchant's 1280.50 balance rather than the member rebate, and fills
		// in the merchant's account.
		assertTrue(texts(w).contains("可提现金额:  1280.50元") && texts(w).contains("13800000000@alipay"));
		waitFor(() -> dialogText().contains("提现申请已提交"));
		// back on the merchant screen: the backend's balance
		screen.pause().resume();
		waitFor(() -> texts(a).contains("1200.00"));
		// turned round, the orders tab shows no takings of the screen before
		ImBusinessActivity b = screen.recreate().get();
		b.findViewById(R.id.orderdetail_ll).performClick();
		waitFor(() -> texts(b).contains("订单总额:  ￥120"));
		assertFalse(texts(b).contains("收款金额"));
	}

	@Test
	public void merchantPushFillsTakingsOrOrder() {
		// The tag 2 push carries a takings row and the tag 3 push carries an order whose items are
		// joined by ";"; the expected texts show the items split into separate lines.
		String[] pushes = { "{\"tag\":2,\"time\":\"2024-06-01 12:00\",\"username\":\"13800000001\",\"actual_income\":\"81\","
				+ "\"actual_pay\":\"90\",\"desk\":\"8\",\"coupon\":\"\",\"point\":\"0.1\",\"total_price\":\"90\",\"avatar\":\"\"}",
				"{\"tag\":3,\"time\":\"2024-06-01 13:00\",\"username\":\"13800000002\",\"totalprice\":\"88\",\"avatar\":\"\","
				+ "\"goodinfo\":\"麻辣烤鱼 x1;米饭 x2\"}" };
		String[] shows = { "13800000001\n2024-06-01 12:00\n订单总额:  90\n桌号:  8\n—优惠券:  未使用优惠券\n实际支付:  90\n(返利点0.1)\n实际收入:  81",
				"13800000002\n2024-06-01 13:00\n订单总额:  ￥88\n麻辣烤鱼 x1\n米饭 x2" };
		for (int i = 0; i < 2; i++) {
			// Each opened notification starts the merchant screen; that push's row must show and
			// the other push's row must not, so each screen holds only its own push.
			new PushReceiver().onReceive(app(), new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
					.putExtra(JPushInterface.EXTRA_EXTRA, pushes[i]));
			ImBusinessActivity a = open(ImBusinessActivity.class, shadowOf(app()).getNextStartedActivity());
			waitFor(() -> texts(a).contains("1280.50"));
			assertTrue(texts(a).contains(shows[i]) && !texts(a).contains(shows[1 - i]));
		}
	}
}
