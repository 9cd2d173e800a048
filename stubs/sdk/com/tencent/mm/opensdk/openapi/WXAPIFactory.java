package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat SDK's factory: there is no WeChat here, so every payment sent is
 * answered unpaid (errCode -1), unless a test called setPaidForTest(true), handed over by the
 * next handleIntent.
 */
public class WXAPIFactory {
	private static BaseResp pending;
	private static boolean paid = false;

	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				PayResp resp = new PayResp();
				resp.errCode = paid ? 0 : -1;
				resp.errStr = paid ? "" : "支付失败";
				pending = resp;
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (pending == null) {
					return false;
				}
				BaseResp resp = pending;
				pending = null;
				handler.onResp(resp);
				return true;
			}
		};
	}
}
