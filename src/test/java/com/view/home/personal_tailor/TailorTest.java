/*
 * Tests booking a nail package and a massage: choosing the package, filling address and time
 * through picker screens, paying at the backend, and seeing the booking among paid orders. pick
 * opens the picker a row starts, fills it, confirms, and hands the picker's result to the opener
 * with receiveResult, because Robolectric does not deliver activity results between screens on its
 * own. click and next come from OrderingTest, so each tap settles and each started intent is
 * waited for.
 */
package com.view.home.personal_tailor;

import static com.view.home.purchase.OrderingTest.click;
import static com.view.home.purchase.OrderingTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorletia.zeaken.xian.AppTest;
import com.lorletia.zeaken.xian.R;
import com.view.home.food_etc.SelectedServerLocalActivity;
import com.view.home.food_etc.SelectedServerTimeActivity;
import com.view.home.purchase.PayCheckActivity;
import com.view.home.purchase.PaymentTest;
import com.view.mine.consume_history.MyOrderActivity;

import org.junit.Test;

public class TailorTest extends AppTest {
	/** Opens the picker the row starts, lets it fill in, and hands its result back. */
	static void pick(Activity from, int row, Class<? extends Activity> picker) {
		click(from, row);
		// The same intent is used for receiveResult so the result is matched to the request that
		// started the picker.
		Intent in = next(from);
		Activity p = open(picker, in);
		if (p instanceof SelectedServerLocalActivity) {
			((EditText) p.findViewById(R.id.et_city)).setText("西安市");
			((EditText) p.findViewById(R.id.et_county)).setText("碑林区");
			((EditText) p.findViewById(R.id.et_local_info)).setText("南大街1号");
		} else {
			((DatePicker) p.findViewById(R.id.dp_date)).updateDate(2030, 4, 1);
			((TimePicker) p.findViewById(R.id.tp_time)).setHour(14);
			((TimePicker) p.findViewById(R.id.tp_time)).setMinute(30);
		}
		// Confirming sets the picker's result code and intent, which the next line reads back.
		click(p, R.id.btn_ensure);
		shadowOf(from).receiveResult(in, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	@Test
	public void bookNailsAndMassage() {
		// A signed-in user is needed for the rebate and order calls below.
		signIn(PHONE);
		MeiJiaActivity m = open(MeiJiaActivity.class);
		click(m, R.id.basejiaquan_tv);
		assertEquals("139", ((TextView) m.findViewById(R.id.taocanjiage_tv)).getText().toString());
		assertTrue(texts(m).contains("包含基础护手，卸甲油胶。不含卸光疗甲，延长甲，因拍摄差异"));
		click(m, R.id.yuyue_img);
		TailorPayCheckActivity t = open(TailorPayCheckActivity.class, next(m));
		assertTrue(texts(t).contains("基础套餐+全贴片\n金额\n￥\n139\n服务地址\n请选择服务地址\n"));
		pick(t, R.id.fuwuaddress_ll, SelectedServerLocalActivity.class);
		pick(t, R.id.fuwutime_ll, SelectedServerTimeActivity.class);
		String when = "服务地址\n西安市碑林区南大街1号\n服务时间\n2030年5月1日14:30\n";
		assertTrue(texts(t).contains(when));
		click(t, R.id.ensurepay_img);
		PayCheckActivity p = open(PayCheckActivity.class, next(t));
		assertTrue(texts(p).contains("基础套餐+全贴片\n订单金额（元）\n139.0\n"));
		// the booking is an order at the backend: paid there at its price
		waitFor(() -> texts(p).contains("账户返利（元）\n50.0"));
		click(p, R.id.cb_select_ali);
		PaymentTest.payPaid(p);
		MyOrderActivity o = open(MyOrderActivity.class);
		waitFor(() -> texts(o).contains("蜀香川菜馆"));
		// The pending tab shows the existing unpaid order but not the booking, which only appears
		// after switching to the paid tab.
		assertFalse(texts(o).contains("基础套餐+全贴片"));
		click(o, R.id.already_pay_tv);
		assertTrue(texts(o).contains("基础套餐+全贴片\n￥139\n"));

		// massage: the screen's own package; the address and time are kept from last time
		TuinaActivity tuina = open(TuinaActivity.class);
		click(tuina, R.id.btn_booking_order);
		TailorPayCheckActivity t2 = open(TailorPayCheckActivity.class, next(tuina));
		// The massage screen books its own package at 99, and the address and time read earlier
		// are shown again without picking.
		assertTrue(texts(t2).contains("推拿按摩\n金额\n￥\n99\n" + when));
	}
}
