/*
 * Lists the shops of one category by merging two sources: a store API queried by city, category
 * and sort type, and pages of shops from ShopManager queried by city, district, category ids and
 * location. getAllshopData starts both loads together. Each load reports back by posting a message
 * to MainHandler, and only when both have arrived does refreshData sort each batch, append it to
 * shopList and re-sort the whole list with the chosen order. Pulling the list loads the next
 * ShopManager page and marks the store side done at once, so only the new page is appended. The
 * filter popup clears the list and reloads it, while the sort popup re-sorts it in place.
 */
package com.view.home.food_etc;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorletia.zeaken.adapter.ShopRankPopAdapter;
import com.lorletia.zeaken.adapter.SortedShopListAdapter;
import com.lorletia.zeaken.adapter.StringListAdapter;
import com.lorletia.zeaken.base.Content;
import com.lorletia.zeaken.base.NetBaseActivity;
import com.lorletia.zeaken.base.ParseJsonUtil;
import com.lorletia.zeaken.bean.Categories;
import com.lorletia.zeaken.bean.SecondCategory;
import com.lorletia.zeaken.bean.ShopBean;
import com.lorletia.zeaken.netutils.NetRequestUtils;
import com.lorletia.zeaken.netutils.ShopManager;
import com.lorletia.zeaken.netutils.VolleyRequestQueueManager;
import com.lorletia.zeaken.utils.CompareList;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.utils.StringUtils;
import com.lorletia.zeaken.xian.MyApplication;
import com.lorletia.zeaken.xian.R;
import com.lorletia.zeaken.xian.ShopDetailActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CotegoryShopActivity extends NetBaseActivity {

	private LinearLayout filtrate_ll, rank_ll;
	private TextView filtrate_tv, title, rank_tv;
	private ImageView back, searchBtn, LoadingAnim;
	private ListView lv;
	private PullToRefreshListView mPullToRefreshListView;
	private PopupWindow pop;
	private View popView;
	private RelativeLayout loadingLayout;
	private SortedShopListAdapter mSortedShopListAdapter;
	private Categories mCategories;
	private List<ShopBean> shopList;
	private List<ShopBean> nuomiShopList;
	private List<ShopBean> agentShopList;
	private List<SecondCategory> mSecondCategoryList;
	private List<String> typeslist;
	/**
	 * Next ShopManager page to ask for; getAllshopData resets it to 1 and each load passes it and
	 * then increments it, so the first load asks for page 1 and the first pull asks for page 2.
	 */
	private int page = 1;
	private long districtId = 0l;
	private String subcat_id;
	private int _id;
	/**
	 * This is static, so the chosen sort order is shared by every instance. onDestroy resets it to 0.
	 */
	private static int click_id = 0;
	private String cotegoryId;
	private String cat_id;
	private String netCityName;
	private Long cityId;
	private String type;
	private String name;
	private LatLng local = null;
	private String nearByLatlng;
	private MainHandler mainHandler;//消息队列
	private static final int GET_NUOMI_DATA_OK = 1003;
	private static final int GET_AGENT_DATA_OK = 1006;
	private AnimationDrawable loading;
	boolean isVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sorted_shop_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		mainHandler = new MainHandler(this);
		back = (ImageView) findViewById(R.id.left_side);
		title = (TextView) findViewById(R.id.title);
		searchBtn = (ImageView) findViewById(R.id.search_btn);
		filtrate_ll = (LinearLayout) findViewById(R.id.filtrate_ll);
		rank_ll = (LinearLayout) findViewById(R.id.rank_ll);
		rank_tv = (TextView) findViewById(R.id.rank_tv);
		filtrate_tv = (TextView) findViewById(R.id.filtrate_tv);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ptrlistview_sorted);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		loadingLayout = (RelativeLayout) this.findViewById(R.id.anim_layout);
		LoadingAnim = (ImageView) this.findViewById(R.id.loadingIv);

		back.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		filtrate_ll.setOnClickListener(this);
		rank_ll.setOnClickListener(this);
		loading = (AnimationDrawable) LoadingAnim.getBackground();
	}

	@Override
	protected void initialized() {
		// Saved coordinates are stored as strings; when none are saved, the fixed defaults are
		// parsed instead, and a saved value that is not numeric makes Double.valueOf throw.
		local = new LatLng(Double.valueOf((String) SharedPreferencesUtils
				.getParam(getApplicationContext(), "lat", "39.929983")),
				Double.valueOf((String) SharedPreferencesUtils.getParam(
						getApplicationContext(), "lng", "116.395636")));
		// Longitude comes first, so the defaults give "116.395636,39.929983".
		nearByLatlng = local.longitude + "," + local.latitude;
		Intent intent = getIntent();
		mCategories = (Categories) intent.getSerializableExtra("category");
		mContext = this;
		// The category's own list is modified, and the entry inserted at index 0 becomes the row
		// that the filter popup handles as its reset case.
		mSecondCategoryList = mCategories.getT();
		// 增加全部
		mSecondCategoryList.add(0, new SecondCategory("", "全部"));
		agentShopList = new ArrayList<ShopBean>();
		nuomiShopList = new ArrayList<ShopBean>();
		typeslist = new ArrayList<String>();
		typeslist.add("距离最近");
		typeslist.add("销量最佳");
		typeslist.add("好评如潮");
		cotegoryId = mCategories.getId();
		name = mCategories.getName();
		cityId = intent.getLongExtra("cityId", 100010000l);
		_id = intent.getIntExtra("cat_id", 0);
		// The intent's integer is used as an index into a static table; it defaults to 0, and an
		// index outside the table throws.
		cat_id = Content.cat_id[_id];

		netCityName = intent.getStringExtra("netCityName");
		districtId = intent.getLongExtra("districtId", 0l);
		title.setText(name);

		shopList = new ArrayList<ShopBean>();
		mSortedShopListAdapter = new SortedShopListAdapter(this, shopList);
		mPullToRefreshListView.setAdapter(mSortedShopListAdapter);
		mPullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// the pull-to-refresh header occupies position 0
						ShopBean shop = shopList.get(position - 1);
						Intent shopDetailIntent = new Intent(
								CotegoryShopActivity.this,
								ShopDetailActivity.class);
						shopDetailIntent.putExtra("shop", shop);
						shopDetailIntent.putExtra("position", position);
						startActivity(shopDetailIntent);
					}
				});
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						MyApplication.getMyApplication(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				loadNuomiShopsData(cityId, districtId, cat_id, subcat_id, 10,
						page++);
				// The store list is not reloaded on a pull, so posting its message here lets the
				// handler merge as soon as the ShopManager page arrives.
				mainHandler.sendEmptyMessage(GET_AGENT_DATA_OK);
				loading.start();
			}
		});
		type = "1";//距离最近
		getAllshopData(netCityName, cotegoryId, type, cat_id, "");
	}

	/**
	 * Shows the loading overlay, restarts paging at 1 and fires both loads; nothing reaches the
	 * screen until both handler messages have arrived.
	 */
	private void getAllshopData(String netCityName, String cotegoryId,
			String type, String cat_id, String subcat_id) {
		loadingLayout.setVisibility(View.VISIBLE);
		loading.start();
		page = 1;
		loadAgentShopsData(netCityName, cotegoryId, type);
		loadNuomiShopsData(cityId, districtId, cat_id,
				subcat_id, 10, page++);
	}

	/**
	 * 网络加载自家数据
	 * 
	 * @param cityname
	 * @param cotegoryId
	 * @param type
	 */
	public void loadAgentShopsData(String cityname, String cotegoryId,
			String type) {
		Uri.Builder uriBuilder = Uri.parse("http://api.citystore.example/api/store/bycity").buildUpon()
				.appendQueryParameter("city", cityname)
				.appendQueryParameter("status", "1")
				.appendQueryParameter("category", cotegoryId)
				.appendQueryParameter("type", type);
		final String uri = uriBuilder.build().toString();
		NetRequestUtils.get(uri, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					// Every outcome (success with or without data, success false, bad JSON or a
					// network error) posts GET_AGENT_DATA_OK, so a failed store load never blocks
					// the merge, and agentShopList keeps whatever it last held.
					if (obj.getBoolean("success")) {
						if (!obj.isNull("data")) {
							JSONArray shopArray = obj.getJSONArray("data");
							agentShopList = ParseJsonUtil.getInstance(
									ShopBean.class, shopArray);
							agentShopList = StringUtils.getDistanceShops(
									agentShopList, local);

						}
						mainHandler
								.sendEmptyMessage(GET_AGENT_DATA_OK);
					} else {
						mainHandler
								.sendEmptyMessage(GET_AGENT_DATA_OK);
					}
				} catch (JSONException e) {
					mainHandler
							.sendEmptyMessage(GET_AGENT_DATA_OK);
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mainHandler
						.sendEmptyMessage(GET_AGENT_DATA_OK);
			}
		});
	}

	public void loadNuomiShopsData(long city, long dis, String cat,
			String subcat, int pageSize, int page) {
		ShopManager.getInstance().getShops(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONObject data = response.getJSONObject("data");
					// Success and a parse error both send only GET_NUOMI_DATA_OK.
					nuomiShopList = ParseJsonUtil.getInstance().parseShop(data);
					Log.d("my", nuomiShopList.size() + "");
					mainHandler
							.sendEmptyMessage(GET_NUOMI_DATA_OK);
					// Ends the pull gesture's spinner whether or not a pull started this load.
					mPullToRefreshListView.onRefreshComplete();
				} catch (JSONException e) {
					mainHandler
							.sendEmptyMessage(GET_NUOMI_DATA_OK);
					mPullToRefreshListView.onRefreshComplete();
					e.printStackTrace();
				}
			}
		}, createMyReqErrorListener(), city, dis, cat, subcat, pageSize, page,
				nearByLatlng);
	}

	/**
	 * Stops the overlay and the pull spinner but posts no handler message, so a store result that
	 * has already arrived stays flagged in isWaiting until a later ShopManager page completes the
	 * pair.
	 */
	private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopAnim();
				mPullToRefreshListView.onRefreshComplete();
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.filtrate_ll:
			// The type is set as soon as the filter popup opens, so every row except the first
			// reloads with type "2"; the first row sets it back to "1".
			type = "2";
			popView = LayoutInflater.from(this).inflate(
					R.layout.pop_translation, null);
			pop = getPopWindow(popView);
			lv = (ListView) popView.findViewById(R.id.lv_rank);
			lv.setAdapter(new ShopRankPopAdapter(this, mSecondCategoryList,
					R.layout.pop_rank));
			pop.showAsDropDown(filtrate_ll, 30, 20);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					cat_id = Content.cat_id[_id];
					// The row of the static table is the category index from the intent, and the
					// column is the clicked popup position.
					subcat_id = Content.subcat_id[_id][position];
					cotegoryId = mSecondCategoryList.get(position).getS_id();
					// The list is emptied before reloading, so the merged results replace the old
					// shops instead of extending them.
					shopList.clear();
					if (position == 0) {
						type = "1";
						subcat_id = "0";
						cotegoryId = mCategories.getId();
					}
					getAllshopData(netCityName, cotegoryId, type, cat_id,
							subcat_id);
					filtrate_tv
							.setText(mSecondCategoryList.get(position).getS_name());
					pop.dismiss();
				}
			});
			break;
		case R.id.rank_ll:
			popView = LayoutInflater.from(this).inflate(
					R.layout.pop_translation, null);
			pop = getPopWindow(popView);
			lv = (ListView) popView.findViewById(R.id.lv_rank);
			pop.showAsDropDown(rank_ll, 30, 20);
			lv.setAdapter(new StringListAdapter(mContext, typeslist,
					R.layout.pop_rank));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The chosen order goes into the static click_id, which every later merge
					// uses, so new pages are sorted the same way.
					click_id = position;
					sortShop(click_id, shopList);
					mSortedShopListAdapter.notifyDataSetChanged();
					rank_tv.setText(typeslist.get(position));
					pop.dismiss();
				}
			});
			break;
		case R.id.search_btn:
			search();
			break;
		case R.id.left_side:
			onBackPressed();
			break;
		}
	}

	private void search() {
		Intent searchIntent = new Intent(this, SearchActivity.class);
		startActivity(searchIntent);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A page still loading when a shop is opened lands on return; it is cancelled only here.
		VolleyRequestQueueManager
				.cancelRequest("getShop");
		click_id = 0;
		stopAnim();
	}

	/**
	 * The overlay is hidden only while the animation is running; if the animation is already
	 * stopped, the call does nothing.
	 */
	private void stopAnim() {
		if (loading != null && loading.isRunning()) {
			loading.stop();
			loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Setting a background drawable is what allows a touch outside the popup to dismiss it, and
	 * focusable lets its list take the clicks.
	 */
	private PopupWindow getPopWindow(View config_view) {
		PopupWindow pop = new PopupWindow(config_view,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		return pop;
	}

	@Override
	public void retry() {

	}

	@Override
	public void netError() {

	}

	/**
	 * Each source is sorted, appended and then emptied, and the whole list is sorted again; with 3
	 * store shops and 10 from ShopManager, shopList grows by 13. The emptying matters because a
	 * pull posts the store message without reloading, which would otherwise append the same store
	 * shops again.
	 */
	public void refreshData(int pos) {
		sortShop(pos, agentShopList);
		shopList.addAll(agentShopList);
		agentShopList.clear();// 一定记住清除集合
		sortShop(pos, nuomiShopList);
		shopList.addAll(nuomiShopList);
		Log.d("my", shopList.size() + "");
		nuomiShopList.clear();
		sortShop(pos, shopList);
		mSortedShopListAdapter.notifyDataSetChanged();
		stopAnim();
	}

	/**
	 * Position 0 maps to CompareList(3), position 1 to CompareList(1), and any other position to
	 * CompareList(2). The method also writes click_id, so every sortShop call records its position
	 * as the current order.
	 */
	protected CompareList getCompareList(int position) {
		CompareList compareList = null;
		if (position == 0) {
			click_id = 0;
			compareList = new CompareList(3);
		} else if (position == 1) {
			click_id = 1;
			compareList = new CompareList(1);
		} else {
			click_id = 2;
			compareList = new CompareList(2);
		}
		return compareList;
	}

	public void sortShop(int pos, List<ShopBean> shops) {
		CompareList compareList = getCompareList(pos);
		Collections.sort(shops, compareList);
	}

	/**
	 * 消息队列
	 */
	private static class MainHandler extends Handler {

		/**
		 * A weak reference, so the handler does not keep the activity alive.
		 */
		private WeakReference<CotegoryShopActivity> mainHandlerActivity;// 弱引用
		private int isWaiting = 0;

		public MainHandler(CotegoryShopActivity activity) {
			mainHandlerActivity = new WeakReference<CotegoryShopActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_NUOMI_DATA_OK:
			case GET_AGENT_DATA_OK:
				// The two codes are ORed together: 1003 alone gives 1003, 1006 alone gives 1006,
				// both give 1007, and a repeated code changes nothing. So refreshData runs once
				// per pair of arrivals, and the flags are then reset.
				isWaiting |= msg.what;
				if (isWaiting == (GET_NUOMI_DATA_OK | GET_AGENT_DATA_OK)) {
					mainHandlerActivity.get().refreshData(click_id);
					isWaiting = 0;
				}
				break;
			}
		}
	}
}
