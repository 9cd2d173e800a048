package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat Pay SDK's payment answer.
 */
public class PayResp extends BaseResp {
}
