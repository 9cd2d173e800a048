/*
 * Shows one shop's details screen from a ShopBean passed in the launch intent. For a shop with no
 * level, it loads details from a JSON cache or fetches them. For a shop with a level, it fetches
 * the store view and set meals, plus the category tree if none is saved. Each of the two results,
 * shop info and category data, is posted to MainHandler as a message, and the views are filled and
 * the loading animation stopped only after both OK messages arrive. Favourite, pay and order taps
 * need loginState 2 and open LoginActivity otherwise; a launcher shortcut can reopen this screen
 * with the shop in a Bundle.
 */
package com.lorletia.zeaken.xian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.view.home.food_etc.ShopFavorableDetailActivity;
import com.view.home.food_etc.ShopPictureDetailActivity;
import com.view.home.purchase.DishChooseActivity;
import com.view.home.purchase.GotoShopPayActivity;
import com.view.mine.person_info.LoginActivity;
import com.view.nearby.RouteActivity;
import com.lorletia.zeaken.adapter.FavorableAdapter;
import com.lorletia.zeaken.base.JsonCacheUtil;
import com.lorletia.zeaken.base.ParseJsonUtil;
import com.lorletia.zeaken.bean.Categories;
import com.lorletia.zeaken.bean.FavorableBean;
import com.lorletia.zeaken.bean.SecondCategory;
import com.lorletia.zeaken.bean.ShopBean;
import com.lorletia.zeaken.netutils.NetRequestUtils;
import com.lorletia.zeaken.netutils.ShopManager;
import com.lorletia.zeaken.netutils.VolleyRequestQueueManager;
import com.lorletia.zeaken.utils.DialogUtils;
import com.lorletia.zeaken.utils.ImageLoaderUtils;
import com.lorletia.zeaken.utils.JudgeStarCountByScore;
import com.lorletia.zeaken.utils.SetListViewHeight;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.utils.StringUtils;
import com.lorletia.zeaken.utils.SystemUtils;
import com.lorletia.zeaken.widget.RoundedImageView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every clickable view registered in initViews goes through
 * the one onClick switch on view id.
 */
public class ShopDetailActivity extends Activity implements View.OnClickListener{
	/**
	 * Replaced wholesale by the parsed store view in initAgentShopDetail; every method reads
	 * whichever bean is current when it runs.
	 */
	private ShopBean shop;

	private Context mContext;

	private JudgeStarCountByScore startcounts;
	private DisplayImageOptions options;
	private FavorableAdapter adpterFavorable;
	private AnimationDrawable loadingAnim;
	/**
	 * True only when launched with the shortcut Bundle; it makes onBackPressed open FrameMain.
	 */
	private boolean gotoHome = false;
	private ImageView logo,star1,star2, star3, star4,star5;

	private RoundedImageView detailImg1, detailImg2, detailImg3;
	private ImageView back, share, seeLine;
	private ImageView favourite;
	private TextView title,shopName,cost_person,tv_rate;
	private TextView phoneNumber,address;
	private TextView tv_return_number;

	private ListView favorableListView;
	private List<FavorableBean> favorableList;
	private RelativeLayout rl_gotoshoppay;//点击充值返利
	private Button btn_gotoShopPay;//充值返利
	private Button btn_orderFoodOnLine;//在线点菜
	private Button btn_saveicon;  //创建桌面图标
	
	private LinearLayout ll_phone;//电话
	private RelativeLayout loadingLayout, rl_favorable, rl_return;
	private ImageView animImageView;
	
	private int loginState;
	private String shopId;
	private String shopImgUrl;
	private String shopLevel;
	private String cost;//人均消费
	/**
	 * Picks between the delete and add requests on the next favourite tap, and flips only on a
	 * successful reply.
	 */
	private boolean isCollect = false;
	/**
	 * Top images of the launch bean, kept so the cached path can put them back on the bean.
	 */
	private String[] imgs;
	/**
	 * Category ids of a levelled shop; only the first is checked for being a food category, and an
	 * empty array checks "".
	 */
	private String[] cats;
	/**
	 * Loaded from SharedPreferences when the activity is constructed; null means no saved list,
	 * which makes initViews fetch it through RefrehCategory.
	 */
	private List<Categories> mCategories = SharedPreferencesUtils.getCategoryInfo(MyApplication.getMyApplication());

	/**
	 * Request URLs kept so onDestroy can cancel the matching requests; each stays null until its
	 * request is built.
	 */
	private String url1, url2, url3, url4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as Android rejects window features requested after the
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_food_etc_shop_detail_activity);
		mContext = this;
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so that coming back from LoginActivity updates the login state.
		// loginState == 2 is what every login-gated action below checks.
		loginState = SharedPreferencesUtils.getIsFirstLogin(mContext, "LoginTimes");
	}

	/**
	 * Binds views and listeners, starts the loading animation, reads the shop from the intent,
	 * then starts the requests for the shop's branch; the screen is filled later by refreshData.
	 */
	private void initViews() {

		options=ImageLoaderUtils.bulidOptions();

		back = (ImageView) findViewById(R.id.location);
		title = (TextView) findViewById(R.id.title);
		share = (ImageView) findViewById(R.id.pop_menu);
		seeLine = (ImageView) findViewById(R.id.see_routining);
		//收藏按钮
		favourite = (ImageView) findViewById(R.id.set_favourite);
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		favourite.setOnClickListener(this);
		seeLine.setOnClickListener(this);
		title.setText("店铺详情");
		logo=(ImageView) findViewById(R.id.logo);
		shopName=(TextView) findViewById(R.id.shop_name);
		cost_person=(TextView) findViewById(R.id.cost_person);
		tv_rate=(TextView) findViewById(R.id.tv_rate);
		star1=(ImageView) findViewById(R.id.star1);
		star2=(ImageView) findViewById(R.id.star2);
		star3=(ImageView) findViewById(R.id.star3);
		star4=(ImageView) findViewById(R.id.star4);
		star5=(ImageView) findViewById(R.id.star5);
		detailImg1 = (RoundedImageView) findViewById(R.id.detailimg1);
		detailImg2 = (RoundedImageView) findViewById(R.id.detailimg2);
		detailImg3 = (RoundedImageView) findViewById(R.id.detailimg3);
		
		detailImg1.setOnClickListener(this);
		detailImg2.setOnClickListener(this);
		detailImg3.setOnClickListener(this);
		ll_phone = (LinearLayout) findViewById(R.id.telphone_ll);
		address = (TextView) findViewById(R.id.address_detail);
		phoneNumber = (TextView) findViewById(R.id.phone_detail);
		tv_return_number = (TextView) findViewById(R.id.tv_return_number);
		rl_gotoshoppay = (RelativeLayout) findViewById(R.id.rl_gotoshoppay);
		btn_saveicon=(Button) findViewById(R.id.btn_saveicon);
		btn_gotoShopPay=(Button) findViewById(R.id.btn_gotoShopPay);

		btn_saveicon.setOnClickListener(this);
		btn_gotoShopPay.setOnClickListener(this);
		rl_return=(RelativeLayout) findViewById(R.id.rl_return);

		btn_orderFoodOnLine = (Button)findViewById(R.id.btn_orderFoodOnLine);
		btn_orderFoodOnLine.setOnClickListener(this);

		phoneNumber.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
		address.setOnClickListener(this);

		animImageView = (ImageView) findViewById(R.id.loadingIv);
		loadingLayout = (RelativeLayout) findViewById(R.id.anim_layout);
		// The loading animation is the ImageView's background drawable; it runs until stopAimn
		// stops it and hides its layout.
		loadingAnim = (AnimationDrawable) animImageView.getBackground();
		loadingAnim.start();
		//团购
		rl_favorable = (RelativeLayout) findViewById(R.id.rl_favorable);
		// The adapter holds this same list, so initAgentShopDetail appends to it and refreshData
		// only needs notifyDataSetChanged.
		favorableList = new ArrayList<FavorableBean>();
		favorableListView = (ListView) findViewById(R.id.mylv_favorable);
		adpterFavorable = new FavorableAdapter(mContext, favorableList, R.layout.item_home_food_etc_shop_detail_favorable_layout);
		favorableListView.setAdapter(adpterFavorable);
		favorableListView.setFocusable(false);
		favorableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, ShopFavorableDetailActivity.class);
				// position maps straight to favorableList, since this list view gets no header
				// rows here.
				intent.putExtra("favorable", favorableList.get(position));
				startActivity(intent);
			}
		});

		loginState = SharedPreferencesUtils.getIsFirstLogin(mContext, "LoginTimes");
		
		// Created before any request starts, so every callback has a handler to post to; its
		// messages are handled on the main thread after initViews returns.
		mainHandler = new MainHandler(this);
		Intent i = getIntent();
		// A shortcut launch carries the bean in a Bundle under "bshop"; when that Bundle exists,
		// it overrides this extra and sets gotoHome.
		shop = (ShopBean) i.getSerializableExtra("shop");
		Bundle b = i.getBundleExtra("bundle");//通过Bundle传递数据
		if(b != null){
			shop = (ShopBean) b.getSerializable("bshop");
			gotoHome = true;
		}

		// shop must come from one of the two extras; with neither, these calls throw.
		shopId = shop.get_id();
		shopLevel = shop.getLevel();
		shopImgUrl = shop.getLogo();
		imgs = shop.getTopimgs();

		if (TextUtils.isEmpty(shopLevel)) {//如果shopLevel为空，那么它是糯米的店铺
			// Both messages land in the queue and MainHandler acts on them only after initViews
			// returns. So the order of these calls does not matter, even when the cache path sends
			// GET_INFO_OK at once.
			initNuomiShopDetail(shopId);
			// 糯米店铺不用分类
			mainHandler.sendEmptyMessage(GET_CATE_DATA_OK);
			//糯米店铺不能进行在线点餐和充值返利
			btn_orderFoodOnLine.setVisibility(View.GONE);
			rl_return.setVisibility(View.GONE);
			rl_gotoshoppay.setVisibility(View.GONE);
			favourite.setVisibility(View.GONE);
		} else {//是代有的店铺，还需联网获取团购数据
			cats = shop.getCategoryId();
			// When the list is null, RefrehCategory sends the category message and hides the order
			// button itself once the data arrives.
			if (mCategories == null) {
				RefrehCategory();
			} else {
				mainHandler.sendEmptyMessage(GET_CATE_DATA_OK);
				boolean isFoodForm = StringUtils.isFoodCate(cats.length >0? cats[0]:"", mCategories);
				if (!isFoodForm) {
					btn_orderFoodOnLine.setVisibility(View.GONE);
				}
			}
			
			// Runs in both category cases, so the shop info request overlaps the category request.
			initAgentShopDetail(shopId);
		}

		// The favourite state is queried only when loginState == 2. Otherwise the default icon stays and
		// isCollect stays false.
		if (loginState == 2) {
			Uri.Builder uriBuilder = Uri.parse("https://api.shop.example/api/collect/query").buildUpon()
					.appendQueryParameter("storeId", shopId);
			url1 = uriBuilder.build().toString();
			NetRequestUtils.getWithUserHeader(url1, new Response.Listener<String>() {
				//监听网络回复
				@Override
				public void onResponse(String response) {
					// A parse failure or an error reply leaves isCollect false and the default
					// icon, so the next tap sends an add request.
					try {
						JSONObject obj = new JSONObject(response);
						boolean success = obj.getBoolean("success");
						if (!success) {
							favourite.setImageResource(R.drawable.shoucang_2);//已经收藏过了
							isCollect = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
		}
	}

	/**
	 * 获取糯米分店数据
	 * @param shopId
	 */
	private void initNuomiShopDetail(final String shopId) {
		// A JSON object cached under the shop id is used first. Only when none is cached is the
		// shop fetched, and the reply's "shop" object is then cached for the next visit.
		String shopJson = JsonCacheUtil.getInstance().getJson(shopId);
		if (!TextUtils.isEmpty(shopJson)) {
			try {
				JSONObject obj = new JSONObject(shopJson);
				try {
					// Fields absent or null in the cache keep the values already on the bean from
					// the intent.
					if (!obj.isNull("shop_name")) {
						shop.setName(obj.getString("shop_name"));
					}
					if (!obj.isNull("address")) {
						shop.setAddress(obj.getString("address"));
					}
					if (!obj.isNull("phone")) {
						shop.setPhone(obj.getString("phone"));
					}
					// Puts back the top images saved from the launch bean before the views are
					// filled.
					shop.setTopimgs(imgs);
					// The cache path fills the views here and again in refreshData once both
					// messages are in.
					showShopDetailDatas();
					mainHandler.sendEmptyMessage(GET_INFO_OK);
				} catch (JSONException e) {
					mainHandler.sendEmptyMessage(GET_INFO_ERROR);
					e.printStackTrace();
				}
			} catch (JSONException e) {
				mainHandler.sendEmptyMessage(GET_INFO_ERROR);
				e.printStackTrace();
			}
		} else {
			ShopManager.getInstance().getShopById(new Response.Listener<String>() {
				//监听网络回复

				@Override
				public void onResponse(String response) {
					try {
						JSONObject obj = new JSONObject(response);
						String msg=obj.getString("msg");
						// Any msg other than "success" counts as an info error, which stops the
						// loading animation and shows a toast.
						if(msg.equals("success")){
							JSONObject result=obj.getJSONObject("shop");
							// The whole "shop" object is cached, though only address and phone are
							// copied here; a later cache hit also reads shop_name from it.
							JsonCacheUtil.getInstance().putJson(shopId, result.toString());
							if (!result.isNull("address")) {
								shop.setAddress(result.getString("address"));
							}
							if (!result.isNull("phone")) {
								shop.setPhone(result.getString("phone"));
							}
							mainHandler.sendEmptyMessage(GET_INFO_OK);
						}else {
							mainHandler.sendEmptyMessage(GET_INFO_ERROR);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mainHandler.sendEmptyMessage(GET_INFO_ERROR);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mainHandler.sendEmptyMessage(GET_INFO_ERROR);
				}
			}, shopId);
		}
	}

	/**
	 * 获取代有分店数据
	 * @param shopId
	 */
	private void initAgentShopDetail(String shopId) {
		// Fetches the store view for levelled shops; the parsed bean replaces shop, and any
		// "setmeal" entries are added to favorableList.
		Uri.Builder uriBuilder = Uri.parse("https://api.shop.example/api/store/View").buildUpon()
				.appendQueryParameter("storeid", shopId);
		url2 = uriBuilder.build().toString();
		NetRequestUtils.getWithUserHeader(url2, new Response.Listener<String>() {
			//监听网络回复

			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					boolean success = obj.getBoolean("success");
					if (success) {
						JSONObject data = obj.getJSONObject("data");
						// From here on, shop is the server's bean; shopImgUrl, shopId and imgs
						// still hold the launch bean's values.
						shop = ParseJsonUtil.getInstance(ShopBean.class, data); 
						if (!data.isNull("setmeal")) {
							JSONArray favorableArr = data.getJSONArray("setmeal");
							List<FavorableBean> favorable = ParseJsonUtil.getInstance(FavorableBean.class, favorableArr);
							if (favorable != null) {
								favorableList.addAll(favorable);
							}
						}
					}
					// Sent whether or not success is true; when it is false, shop stays the intent
					// bean and the set-meal list stays empty.
					mainHandler.sendEmptyMessage(GET_INFO_OK);
				} catch (JSONException e) {
					mainHandler.sendEmptyMessage(GET_INFO_ERROR);
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mainHandler.sendEmptyMessage(GET_INFO_ERROR);
			}
		});
	}

	/**
	 * Each call overwrites the views from the current shop bean, except the logo, which comes from
	 * shopImgUrl read from the launch bean.
	 */
	private void showShopDetailDatas() {
		if(!TextUtils.isEmpty(shopImgUrl)){
			ImageLoader.getInstance().displayImage(shopImgUrl, logo,options);
		}else{
			logo.setImageResource(R.drawable.load_fail_default);
		}
		
		
		// A null rate shows the no-score text and five xingxing icons; otherwise
		// JudgeStarCountByScore is given the rate and the five star views.
		if(shop.getRate()!=null){
			tv_rate.setText(shop.getRate()+"");
			startcounts=new JudgeStarCountByScore(shop.getRate(), star1, star2, star3, star4, star5);
			startcounts.getStarcount();
		}else{
			tv_rate.setText("暂无评分");
			star1.setImageResource(R.drawable.xingxing);
			star2.setImageResource(R.drawable.xingxing);
			star3.setImageResource(R.drawable.xingxing);
			star4.setImageResource(R.drawable.xingxing);
			star5.setImageResource(R.drawable.xingxing);
		}

		shopName.setText(TextUtils.isEmpty(shop.getName())?"暂无名称":shop.getName());
		cost_person.setText("人均消费："+(TextUtils.isEmpty(cost) ? "暂无" : cost));
		address.setText(TextUtils.isEmpty(shop.getAddress()) ? "暂无地址" : shop.getAddress());

		String phone = shop.getPhone();

		// With no phone, the whole phone row is hidden, so its click case cannot be reached.
		if (!TextUtils.isEmpty(phone)) {
			phoneNumber.setText(phone);
		} else {
			ll_phone.setVisibility(View.GONE);
		}

		if(shop.getRebate_point()!=null){
			// The rebate is a fraction turned into a percent by moving the decimal point two
			// places: 0.05 becomes 5.0 and shows as "5.0%". BigDecimal keeps out the binary error
			// that double times 100 gives, for example 0.07 turning into 7.000000000000001.
			String point=String.valueOf(BigDecimal.valueOf(shop.getRebate_point()).movePointRight(2).doubleValue());

			tv_return_number.setText(point+"%");
		}else{
			tv_return_number.setText("0%");
		}

		// A null array shows three default images; an empty array changes none of the three views.
		String[] s = shop.getTopimgs();

		if(s==null){
			detailImg1.setImageResource(R.drawable.shopdetaildefault);
			detailImg2.setImageResource(R.drawable.shopdetaildefault);
			detailImg3.setImageResource(R.drawable.shopdetaildefault);
		}

		if (s != null) {
			int size = s.length;

			// Image views beyond the array's length are hidden; with more than three entries, only
			// the first three are shown.
			if (size == 1) {
				String imgUrl = shop.getTopimgs()[0];
				ImageLoader.getInstance().displayImage(imgUrl, detailImg1,options);
				detailImg2.setVisibility(View.GONE);
				detailImg3.setVisibility(View.GONE);
			} else if (size == 2) {
				String imgUrl = shop.getTopimgs()[0];
				ImageLoader.getInstance().displayImage(imgUrl, detailImg1,options);
				
				imgUrl = shop.getTopimgs()[1];
				ImageLoader.getInstance().displayImage(imgUrl, detailImg2, options);
				detailImg3.setVisibility(View.GONE);
			} else if (size > 2) {
				String imgUrl = shop.getTopimgs()[0];
				ImageLoader.getInstance().displayImage(imgUrl, detailImg1,options);

				imgUrl = shop.getTopimgs()[1];
				ImageLoader.getInstance().displayImage(imgUrl, detailImg2, options);

				imgUrl = shop.getTopimgs()[2];
				ImageLoader.getInstance().displayImage(imgUrl, detailImg3, options);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location:
			// 返回按钮
			onBackPressed();
			break;
		case R.id.set_favourite:// 收藏
			if (loginState == 2) {
				// A loading dialog opens before the request, and every reply path replaces it with
				// a result dialog through the same DialogUtils call.
				DialogUtils.showDialogLoading(mContext, "", 5, 1, "", null);
				// isCollect picks the request: delStore when collected, addStore when not; both
				// post the shop id as "store".
				if (isCollect) {
					Uri.Builder uriBuilder = Uri.parse("https://api.shop.example/api/collect/delStore").buildUpon();
					url3 = uriBuilder.build().toString();
					Map<String, String> map = new HashMap<String, String>();
					map.put("store", shopId);
					
					NetRequestUtils.postWithUserHeader(url3, map, new Response.Listener<String>() {
						//监听网络回复
						
						@Override
						public void onResponse(String response) {
							try {
								JSONObject obj = new JSONObject(response);
								boolean success = obj.getBoolean("success");
								if (success) {
									favourite.setImageResource(R.drawable.shoucang_1);
									DialogUtils.showDialogLoading(mContext, "取消收藏成功", 2, 2, "OK", null);
									// The flag and icon change only after a successful reply, so a
									// failure keeps the old state.
									isCollect = false;
								} else {
									DialogUtils.showDialogLoading(mContext, "取消收藏失败", 1, 2, "OK", null);
								}
							} catch (JSONException e) {
								DialogUtils.showDialogLoading(mContext, "取消收藏失败", 1, 2, "OK", null);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							DialogUtils.showDialogLoading(mContext, "取消收藏失败", 1, 2, "OK", null);
						}
					});
					
				} else {
					Uri.Builder uriBuilder = Uri.parse("https://api.shop.example/api/collect/addStore").buildUpon();
					url4 = uriBuilder.build().toString();
					Map<String, String> map = new HashMap<String, String>();
					map.put("store", shopId);
					NetRequestUtils.postWithUserHeader(url4, map, new Response.Listener<String>() {
						//监听网络回复
						@Override
						public void onResponse(String response) {
							try {
								JSONObject obj = new JSONObject(response);
								boolean success = obj.getBoolean("success");
								if (success) {
									favourite.setImageResource(R.drawable.shoucang_2);
									DialogUtils.showDialogLoading(mContext, "收藏成功", 2, 2, "OK", null);
									isCollect = true;
								} else {
									DialogUtils.showDialogLoading(mContext, "收藏失败", 1, 2, "OK", null);
								}
							} catch (JSONException e) {
								DialogUtils.showDialogLoading(mContext, "收藏失败", 1, 2, "OK", null);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							DialogUtils.showDialogLoading(mContext, "收藏失败", 1, 2, "OK", null);
						}
					});
					 
				}
			} else {
				// 收藏未登录，跳转到登录页面
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
		case R.id.see_routining:
		// Tapping the address does the same as the route icon: RouteActivity gets the shop's
		// latitude and longitude.
		case R.id.address_detail:
			//查看路线：导航
			Intent i = new Intent();
			i.setClass(this.getApplicationContext(), RouteActivity.class);
			i.putExtra("en_latitude", shop.getLatitude());
			i.putExtra("en_longitude",shop.getLongitude() );
			startActivity(i);
			break;
		case R.id.telphone_ll:{
			// Reads the number back from the TextView, not from the bean.
			String phoneNum = phoneNumber.getText().toString();
			if (!TextUtils.isEmpty(phoneNum)) {
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneNum));
				startActivity(phoneIntent);
			}else{
				DialogUtils.showDialog(mContext, "电话号码错误", 1);
			}
			break;
		}
		case R.id.btn_gotoShopPay:{
			if (loginState == 2) {
				Intent gotoShopPayIntent = new Intent(this, GotoShopPayActivity.class);
				gotoShopPayIntent.putExtra("gotoShopPayShop", shop);
				startActivity(gotoShopPayIntent);
			} else {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
		}
		case R.id.detailimg1:
		{
		// Each image tap opens the picture viewer at its own index (0, 1 or 2) with the whole
		// image array; a null array makes the tap do nothing.
		Intent pictureIntent = new Intent(this, ShopPictureDetailActivity.class);
		pictureIntent.putExtra("pictureId", 0);
		String[] s = shop.getTopimgs();
		if (s != null) {
			pictureIntent.putExtra("sURL", s);
			pictureIntent.putExtra("nuomi", true);
			startActivity(pictureIntent);
			overridePendingTransition(R.anim.into, R.anim.out);
		}
		break;
		}
		case R.id.detailimg2:
		{
			Intent pictureIntent = new Intent(this, ShopPictureDetailActivity.class);
			pictureIntent.putExtra("pictureId", 1);
			String[] s = shop.getTopimgs();
			if (s != null) {
				pictureIntent.putExtra("sURL", s);
				pictureIntent.putExtra("nuomi", true);
				startActivity(pictureIntent);
				overridePendingTransition(R.anim.into, R.anim.out);
			}
			break;
		}
		case R.id.detailimg3:
		{
			Intent pictureIntent = new Intent(this, ShopPictureDetailActivity.class);
			pictureIntent.putExtra("pictureId", 2);
			String[] s = shop.getTopimgs();
			if (s != null) {
				pictureIntent.putExtra("sURL", s);
				pictureIntent.putExtra("nuomi", true);
				startActivity(pictureIntent);
				overridePendingTransition(R.anim.into, R.anim.out);
			}
		}
		break;
		case R.id.btn_saveicon: {
			// The shop name is both the shortcut title and the key for the existing-shortcut
			// check.
			if (!SystemUtils.hasShortcut(shop.getName(), getApplicationContext())) {
				addShortCut(shop.getName(), shop);
				DialogUtils.showDialog(mContext, "轻APP已生成", 2);
			} else {
				DialogUtils.showDialog(mContext, "轻APP已存在", 1);
			}
			break;
		}
		case R.id.btn_orderFoodOnLine:
			if (loginState == 2) {
				// DishChooseActivity gets the id from the launch bean and the name from the
				// current bean.
				Intent payIntent = new Intent(this, DishChooseActivity.class);
				payIntent.putExtra("shopId", shopId);
				payIntent.putExtra("shopName", shop.getName());
				startActivity(payIntent);
			} else {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		DialogUtils.hideDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.hideDialog();
		// Cancels the requests kept by URL.
		VolleyRequestQueueManager.cancelRequest(url1);
		VolleyRequestQueueManager.cancelRequest(url2);
		VolleyRequestQueueManager.cancelRequest(url3);
		VolleyRequestQueueManager.cancelRequest(url4);
		stopAimn();
		// Drops messages already queued, so none of them calls back into this finished activity.
		mainHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Stops the loading animation and hides its layout; once stopped, later calls do nothing
	 * because isRunning is false.
	 */
	private void stopAimn() {
		if (loadingAnim != null && loadingAnim.isRunning()) {
			loadingAnim.stop();
			loadingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// When opened from the shortcut, FrameMain is started before this activity finishes;
		// super.onBackPressed still runs afterwards.
		if(gotoHome){
			Intent home = new Intent(this,FrameMain.class);
			startActivity(home);
			finish();
		}
		super.onBackPressed();
	}

	/**
	 * Broadcasts the launcher's install-shortcut intent. The shortcut reopens this activity with
	 * the bean in a Bundle under "bshop", the key initViews reads to set gotoHome.
	 */
	private void addShortCut(String tName,ShopBean s){
		Intent shortcut=new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, tName);//快捷方式的标题
		// duplicate false asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		Intent shortcutintent = new Intent(Intent.ACTION_MAIN);
		shortcutintent.setClassName("com.lorletia.zeaken.xian", "com.lorletia.zeaken.xian.ShopDetailActivity");//设置跳转的activity
		Bundle b = new Bundle();
		b.putSerializable("bshop", s);
		shortcutintent.putExtra("bundle", b);
		// NEW_TASK is needed because the launcher starts this intent from outside the app's task.
		shortcutintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutintent);

		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this,
				R.drawable.ic_launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		sendBroadcast(shortcut);//发送广播
	}

	/**
	 * Each code is ORed into MainHandler.isWaiting: 0x0d2 (210) | 0x3f5 (1013) gives 1015, the
	 * value that triggers refreshData, in either arrival order.
	 */
	private static final int GET_CATE_DATA_OK = 0x0d2;
	private static final int GET_CATE_DATA_ERROR = 0x003;
	private static final int GET_INFO_OK = 0x3f5;
	private static final int GET_INFO_ERROR = 0x3f6;
	private MainHandler mainHandler;

	/**
	 * Fetches the category tree and saves it. It hides the order button when the first category id
	 * is not a food category, then reports to MainHandler.
	 */
	private void RefrehCategory() {
		NetRequestUtils.get("http://api.shop.example/api/category?state=1", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj;
					obj = new JSONObject(response);

					boolean success = obj.getBoolean("success");
					if (success) {
						JSONArray objarr = obj.getJSONArray("data");
						mCategories = ParseJsonUtil.getInstance(Categories.class, objarr);
						// Second-level lists are read from the same JSON by index, so entry i of
						// mCategories gets the "t" array of the i-th data object.
						for (int i = 0; i < mCategories.size(); i++) {
							JSONArray secondCat = objarr.getJSONObject(i).getJSONArray("t");
							List<SecondCategory> mSecondCategory = ParseJsonUtil.getInstance(SecondCategory.class,
									secondCat);
							mCategories.get(i).setT(mSecondCategory);
						}

						// Saved so later opens find the list at construction and skip this
						// request.
						SharedPreferencesUtils.saveCategoryInfo(MyApplication.getMyApplication(),mCategories);
						if (!StringUtils.isFoodCate(cats.length >0? cats[0]:"", mCategories)) {
							btn_orderFoodOnLine.setVisibility(View.GONE);
						}

						mainHandler.sendEmptyMessage(GET_CATE_DATA_OK);
					} else {
						mainHandler.sendEmptyMessage(GET_CATE_DATA_ERROR);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mainHandler.sendEmptyMessage(GET_CATE_DATA_ERROR);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mainHandler.sendEmptyMessage(GET_CATE_DATA_ERROR);
			}
		});
	}

	/**
	 * 收到店铺信息和分类信息后才刷新界面
	 */
	private static class MainHandler extends Handler {
		/**
		 * Running OR of the message codes received since the last refresh.
		 */
		private int isWaiting = 0;
		/**
		 * Weak reference, so queued messages do not keep the activity alive.
		 */
		private WeakReference<ShopDetailActivity> mainHandlerActivity;

		public MainHandler(ShopDetailActivity activity) {
			mainHandlerActivity = new WeakReference<ShopDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			isWaiting |= msg.what;
			// Fires on the second of the two OK messages; isWaiting is cleared, so a later refresh
			// has to build up 1015 again.
			if ((msg.what == GET_INFO_OK || msg.what == GET_CATE_DATA_OK) && isWaiting == 1015) {
				isWaiting = 0;
				mainHandlerActivity.get().refreshData();
			}
			// GET_INFO_ERROR never adds up to 1015, so a failed shop request ends the loading here.
			if (msg.what == GET_INFO_ERROR) {
				mainHandlerActivity.get().stopAimn();
				Toast.makeText(mainHandlerActivity.get(), "网络异常，加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fills the views, hides the set-meal section when the list is empty, and stops the loading
	 * animation last.
	 */
	private void refreshData() {
		showShopDetailDatas();
		if (favorableList.size() == 0) {
			rl_favorable.setVisibility(View.GONE);
		} else {
			adpterFavorable.notifyDataSetChanged();
			// Called after notifyDataSetChanged, so it works on the current rows.
			SetListViewHeight.setListViewHeightBasedOnChildren(favorableListView);
		}
		stopAimn();
	}

	

	@Override
	protected void onPause() {
		// The dialog is hidden on pause, stop and destroy alike, so a dialog opened by a favourite
		// tap closes when the screen leaves the foreground.
		DialogUtils.hideDialog();
		super.onPause();
	}
}
