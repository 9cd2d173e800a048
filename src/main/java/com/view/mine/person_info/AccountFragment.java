/*
 * Shows the "mine" tab: the user's name, signature and avatar, the name of the connected Wi-Fi
 * network, and a set of entries that open member, consumption and order screens. onCreateView
 * inflates the layout, binds views and listeners, then loads the profile and the Wi-Fi name. The
 * shared field loginState, which getUserInfo reads from preferences, gates almost every entry. A
 * value of 2 fetches the profile from the server and lets clicks open their screens. Any other
 * value shows a guest header and sends clicks to LoginActivity, whose LOGGIN_SUCCESS result makes
 * onActivityResult reload the profile.
 */
package com.view.mine.person_info;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.view.message.MessageDetailActivity;
import com.view.mine.consume_history.MyCollectionActivity;
import com.view.mine.consume_history.MyCouponActivity;
import com.view.mine.consume_history.MyGroupbuyingActivity;
import com.view.mine.consume_history.MyOrderActivity;
import com.view.mine.member.DirectConsumptionActivity;
import com.view.mine.member.DirectMemberActivity;
import com.view.mine.member.ImBusinessActivity;
import com.view.mine.member.IndirectConsumptionActivity;
import com.view.mine.member.IndirectMemberActivity;
import com.view.mine.member.MemberRankActivity;
import com.view.mine.member.MyExpandActivity;
import com.view.mine.member.MyRebateAvtivity;
import com.view.mine.member.OfflineConsumptionActivity;
import com.view.mine.setting.SettingActivity;
import com.lorletia.zeaken.bean.UserBean;
import com.lorletia.zeaken.netutils.VolleyRequestQueueManager;
import com.lorletia.zeaken.utils.ImageLoaderUtils;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.xian.MyApplication;
import com.lorletia.zeaken.xian.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself is the click listener for every entry, so onClick tells the entries apart by
 * view id.
 */
public class AccountFragment extends Fragment implements View.OnClickListener {
	private View view;
	private LinearLayout layout_imbusiness, layout_myrebate,
			layout_system_expand, layout_system_setting;
	private LinearLayout layout_my_coupon, layout_my_collect, layout_my_order,
			layout_my_group_buying;
	private LinearLayout layout_consume_type, layout_directmember,
			layout_direct_consume, layout_indirectmember,
			layout_indirect_consume, layout_member_rank;
	/**
	 * Starts as an empty UserBean in initViews and is replaced only when a profile response
	 * reports success; the portrait click hands it to PersonalActivity.
	 */
	private UserBean loginUser;
	private ImageView head, message_img, couponpoint_img;
	private TextView name, wifi_name;
	private TextView summary;
	/**
	 * Copied from the "LoginTimes" preference each time getUserInfo runs; 2 is the value
	 * LoginActivity saves after a successful login, and anything else is treated as a guest.
	 */
	private int loginState;
	/**
	 * Request code for the login screen; onActivityResult never compares it and reacts to the
	 * result code alone.
	 */
	public final static int LOGIN_REQUEST = 101;
	private DisplayImageOptions options;
	/**
	 * Both flags are read from preferences in setData on every successful profile load, and are
	 * false when the keys are missing.
	 */
	private boolean isBusiness = false;
	private boolean isCoupon = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The third argument is false because the fragment's container attaches the returned view
		// itself; initViews must run before getUserInfo and getWifiInfo, which write into the
		// views it binds.
		view = inflater.inflate(R.layout.fragment_layout_mine, container, false);
		initViews();
		getUserInfo();
		getWifiInfo();
		return view;
	}

	private void initViews() {
		// An empty bean keeps loginUser non-null before any profile arrives, so a portrait click
		// during the request still passes an object.
		loginUser = new UserBean();
		head = (ImageView) view.findViewById(R.id.portrait);
		message_img = (ImageView) view.findViewById(R.id.message_img);
		couponpoint_img = (ImageView) view.findViewById(R.id.couponpoint_img);
		name = (TextView) view.findViewById(R.id.account_name);
		layout_system_setting = (LinearLayout) view
				.findViewById(R.id.layout_system_setting);
		summary = (TextView) view.findViewById(R.id.signature);
		// One set of display options is built once and reused for every avatar load.
		options = ImageLoaderUtils.bulidOptions();
		wifi_name = (TextView) view.findViewById(R.id.wifi_name);
		//个人/企业切换入口
		layout_imbusiness = (LinearLayout) view
				.findViewById(R.id.layout_imbusiness);
		layout_myrebate = (LinearLayout) view.findViewById(R.id.layout_myrebate);
		layout_system_expand = (LinearLayout) view
				.findViewById(R.id.layout_system_expand);

		layout_consume_type = (LinearLayout) view
				.findViewById(R.id.layout_consume_type);
		layout_directmember = (LinearLayout) view
				.findViewById(R.id.layout_directmember);
		layout_direct_consume = (LinearLayout) view
				.findViewById(R.id.layout_direct_consume);
		layout_indirectmember = (LinearLayout) view
				.findViewById(R.id.layout_indirectmember);
		layout_indirect_consume = (LinearLayout) view
				.findViewById(R.id.layout_indirect_consume);
		layout_member_rank = (LinearLayout) view
				.findViewById(R.id.layout_member_rank);

		layout_my_coupon = (LinearLayout) view
				.findViewById(R.id.layout_my_coupon);
		layout_my_collect = (LinearLayout) view
				.findViewById(R.id.layout_my_collect);
		layout_my_order = (LinearLayout) view.findViewById(R.id.layout_my_order);
		layout_my_group_buying = (LinearLayout) view
				.findViewById(R.id.layout_my_group_buying);
		
		// All entries share this fragment as listener; onClick decides per id whether a login is
		// required.
		layout_imbusiness.setOnClickListener(this);//个人/企业切换入口
		layout_my_coupon.setOnClickListener(this);//我的优惠券
		layout_my_collect.setOnClickListener(this);//我的收藏
		layout_my_order.setOnClickListener(this);//我的订单
		layout_myrebate.setOnClickListener(this);//我的返利
		layout_my_group_buying.setOnClickListener(this);//我的团购
		layout_consume_type.setOnClickListener(this);//消费分类
		layout_directmember.setOnClickListener(this);//直接会员
		layout_direct_consume.setOnClickListener(this);//直接消费
		layout_indirectmember.setOnClickListener(this);//间接会员
		layout_indirect_consume.setOnClickListener(this);//间接消费
		layout_system_expand.setOnClickListener(this);//系统扩展
		layout_member_rank.setOnClickListener(this);//会员排行
		head.setOnClickListener(this);
		message_img.setOnClickListener(this);
		layout_system_setting.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/* 获取当前连接的Wifi名 */
	private void getWifiInfo() {
		String wifiname = getConnectWifiSsid();
		// Android reports the literal "<unknown ssid>" when no Wi-Fi network is connected or its
		// name cannot be read.
		if (wifiname.equals("<unknown ssid>")) {
			wifi_name.setText("当前未连接wifi");
		} else {
			// Android wraps readable network names in double quotes, so a reported "Home" with
			// quotes is shown as Home.
			String real_wifiname = wifiname.replace("\"", "");
			wifi_name.setText("已连接：" + real_wifiname);
		}
	}

	/* 未登陆状态点击每个功能将跳到登陆界面 */
	private void redirectionLogin() {
		// FROM_ME makes LoginActivity finish with a result instead of restarting the main screen,
		// so control comes back to onActivityResult here.
		Intent lognIntent = new Intent(getActivity(), LoginActivity.class);
		lognIntent.putExtra("whereFrom", LoginActivity.FROM_ME);
		startActivityForResult(lognIntent, LOGIN_REQUEST);
	}

	// 登陆成功后返回并刷新界面
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked. LoginActivity returns LOGGIN_SUCCESS after saving login
		// state 2, so getUserInfo now takes the server branch; a back press returns LOGGIN_FAIL
		// and nothing is reloaded.
		if (resultCode == LoginActivity.LOGGIN_SUCCESS) {
			getUserInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// Re-reading the preference on every call keeps loginState current for onClick and
		// onResume after a login made on another screen.
		loginState = SharedPreferencesUtils.getIsFirstLogin(getActivity(),
				"LoginTimes");
		if(loginState==2){
			// The request is asynchronous, so the header keeps its current content until
			// onResponse fills it through setData.
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					com.android.volley.Request.Method.GET,
					"https://api.portal.example/api/user/info", null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							UserBean user = new UserBean();
							if (response != null) {
								try {
									// If success is false, the view and loginUser stay as they
									// were. If _id or username is missing, getString throws a
									// JSONException, which is only logged.
									if (response.getBoolean("success")) {
										JSONObject userObj = response
												.getJSONObject("data");
										user.set_id(userObj.getString("_id"));
										user.setUsername(userObj
												.getString("username"));
										// Optional fields are copied only when present and not
										// JSON null, so absent ones keep the bean's defaults,
										// which setData then filters.
										if (!userObj.isNull("nickname")) {
											user.setNickname(userObj
													.getString("nickname"));
										}
										if (!userObj.isNull("avatar")) {
											user.setAvatar(userObj
													.getString("avatar"));
										}
										if (!userObj.isNull("age")) {
											// optInt yields 0 when the age value cannot be read as
											// a number.
											user.setAge(userObj.optInt("age"));
										}
										if (!userObj.isNull("sex")) {
											user.setSex(userObj
													.getString("sex"));
										}
										if (!userObj.isNull("address")) {
											user.setAddress(userObj
													.getString("address"));
										}
										if (!userObj.isNull("summary")) {
											user.setSummary(userObj
													.getString("summary"));
										}
										// The field is updated before setData, so the portrait
										// click passes the freshly loaded user.
										loginUser = user;
										setData(loginUser);
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}) {
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					// The user is identified only by this session cookie taken from
					// MyApplication.PHPSESSID; the URL carries no user parameter.
					Map<String, String> header = new HashMap<String, String>();
					header.put("Cookie", "PHPSESSID="
							+ MyApplication.PHPSESSID);
					return header;
				}
	
			};
			// The request is queued under the tag "userinfo".
			VolleyRequestQueueManager.addRequest(jsonRequest,"userinfo");	
		}else{
			// Guest header: a fixed name, the default portrait and an empty signature. This also
			// overwrites a profile shown earlier if the saved login state has changed since.
			name.setText("智慧城");
			head.setImageResource(R.drawable.default_image);
			summary.setText("");
		}
	}

	private void setData(UserBean loginUser) {
		// Read on each successful load, so the coupon dot and the business entry follow the
		// current preferences. GONE removes the business row from the layout, while INVISIBLE
		// keeps the dot's space.
		isBusiness = (Boolean) SharedPreferencesUtils.getParam(getActivity(), "isBusiness", false);
		isCoupon = (Boolean) SharedPreferencesUtils.getParam(
				getActivity(),
				"isCoupon", false);
		if (isCoupon) {
			couponpoint_img.setVisibility(View.VISIBLE);
		}else{
			couponpoint_img.setVisibility(View.INVISIBLE);
		}
		if (isBusiness) {
			layout_imbusiness.setVisibility(View.VISIBLE);
		}else {
			layout_imbusiness.setVisibility(View.GONE);
		}
		name.setText(loginUser.getUsername());
		String mSummary = loginUser.getSummary();
		// The text "null" counts as missing, like null or empty; in those cases the signature
		// keeps whatever it showed before.
		if (mSummary != null && !mSummary.equals("null")
				&& !TextUtils.isEmpty(mSummary)) {
			summary.setText(mSummary);
		}
		String mAvatar = loginUser.getAvatar();
		if (mAvatar != null && !mAvatar.equals("null")
				&& !TextUtils.isEmpty(mAvatar)) {
			// The stored avatar is appended to a fixed host prefix, so a value such as /img/a.png
			// is loaded from that host; an empty or "null" value leaves the current portrait.
			mAvatar = "http://api.portal.example" + mAvatar;
			ImageLoader.getInstance().displayImage(mAvatar, head, options);
		}
	}

	/**
	 * 获取连接的wifi的ssid
	 * 
	 * @return
	 */
	private String getConnectWifiSsid() {
		WifiManager wifiManager = null;
		if (getActivity().getSystemService(Context.WIFI_SERVICE) != null) {
			wifiManager = (WifiManager) getActivity().getSystemService(
					Context.WIFI_SERVICE);
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getSSID();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Push alias and tags are set only for a logged-in user. The alias is the saved username
		// and the only tag is the device tag from MyApplication; resumePush comes first so the
		// push service is running when they are set.
		if(loginState==2){
			String phoneTag = MyApplication.getMyApplication().getPhoneTags();
			JPushInterface.resumePush(getActivity());
			String username = (String) SharedPreferencesUtils.getParam(getActivity(), "username", "");
			Set<String> tags = new HashSet<String>();
			tags.add(phoneTag);
			JPushInterface.setAliasAndTags(getActivity(), username, tags);
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reloads the login state and profile on every pause, so loginState is current again
		// before the next onResume and the next clicks.
		getUserInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Each case sets the target class. Guarded cases return early after redirectionLogin, so
		// the final startActivity runs only for a chosen screen.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.portrait:
			// Only this entry passes data: loginUser goes to PersonalActivity under the key
			// "user".
			if (loginState == 2) {
				intent.setClass(getActivity(), PersonalActivity.class);
				intent.putExtra("user", loginUser);
			} else {
				redirectionLogin();
				return;
			}
			break;
		case R.id.message_img:
			// Messages and settings open without a login check.
			intent.setClass(getActivity(), MessageDetailActivity.class);
			break;
		case R.id.layout_my_coupon:
			if (loginState == 2) {
				intent.setClass(getActivity(), MyCouponActivity.class);
			} else {
				redirectionLogin();
				return;
			}
			break;
		case R.id.layout_my_collect:
			if (loginState == 2) {
				intent.setClass(getActivity(), MyCollectionActivity.class);
			} else {
				redirectionLogin();
				return;
			}
			break;
		case R.id.layout_my_order:
			if (loginState == 2) {
				intent.setClass(getActivity(), MyOrderActivity.class);
			} else {
				redirectionLogin();
				return;
			}
			break;
		case R.id.layout_my_group_buying:
			if (loginState == 2) {
				intent.setClass(getActivity(), MyGroupbuyingActivity.class);
			} else {
				redirectionLogin();
				return;
			}
			break;
		case R.id.layout_imbusiness:
			if (loginState == 2) {
				intent.setClass(getActivity(), ImBusinessActivity.class);
			} else {
				redirectionLogin();
				return;
			}
			break;
		case R.id.layout_myrebate:
			if (loginState == 2) {
				intent.setClass(getActivity(), MyRebateAvtivity.class);
			} else {
				redirectionLogin();
				return;
			}
			break;
		case R.id.layout_consume_type:
			if (loginState == 2) {
				intent.setClass(getActivity(),
						OfflineConsumptionActivity.class);
			} else {
				redirectionLogin();
				return;
			}
			break;
		case R.id.layout_directmember:
			if (loginState == 2) {
				intent.setClass(getActivity(), DirectMemberActivity.class);
			} else {
				redirectionLogin();
				return;
			}
			break;
		case R.id.layout_direct_consume:
			if (loginState == 2) {
				intent.setClass(getActivity(),
						DirectConsumptionActivity.class);
			} else {
				redirectionLogin();
				return;
			}
			break;
		case R.id.layout_indirectmember:
			if (loginState == 2) {
				intent.setClass(getActivity(), IndirectMemberActivity.class);
			} else {
				redirectionLogin();
				return;
			}
			break;
		case R.id.layout_indirect_consume:
			if (loginState == 2) {
				intent.setClass(getActivity(),
						IndirectConsumptionActivity.class);
			} else {
				redirectionLogin();
				return;
			}
			break;
		case R.id.layout_member_rank:
			if (loginState == 2) {
				intent.setClass(getActivity(), MemberRankActivity.class);
			} else {
				redirectionLogin();
				return;
			}
			break;
		case R.id.layout_system_expand:
			if (loginState == 2) {
				intent.setClass(getActivity(), MyExpandActivity.class);
			} else {
				redirectionLogin();
				return;
			}
			break;
		case R.id.layout_system_setting:
			intent.setClass(getActivity(), SettingActivity.class);
			break;
		}
		// Started through the host activity, so these screens return no result to this fragment,
		// unlike the login request.
		getActivity().startActivity(intent);
	}
}
