package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat SDK's answer base class.
 */
public class BaseResp {
	public int errCode;
	public String errStr;
}
