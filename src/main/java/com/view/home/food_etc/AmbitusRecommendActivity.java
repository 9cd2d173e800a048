/*
 * Shows a pull-to-refresh list of nearby shops built from two sources, agent shops and nuomi
 * shops, each fetched through ShopManager with its own success and error listener. Each listener,
 * on success or failure, posts a flag message to MainHandler, which calls refreshData only after
 * both flags have arrived. refreshData sorts each source list, appends it to shopList and hides
 * the loading overlay. The filter popup restarts both fetches with a chosen category, and the rank
 * popup re-sorts shopList. The static click_id carries the last sort choice into later refreshes.
 */
package com.view.home.food_etc;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorletia.zeaken.adapter.SecondCategoriesAdapter;
import com.lorletia.zeaken.adapter.SortedShopListAdapter;
import com.lorletia.zeaken.adapter.StringListAdapter;
import com.lorletia.zeaken.base.CommonActivity;
import com.lorletia.zeaken.base.Content;
import com.lorletia.zeaken.base.ParseJsonUtil;
import com.lorletia.zeaken.bean.Categories;
import com.lorletia.zeaken.bean.SecondCategory;
import com.lorletia.zeaken.bean.ShopBean;
import com.lorletia.zeaken.netutils.ShopManager;
import com.lorletia.zeaken.utils.CompareList;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.utils.StringUtils;
import com.lorletia.zeaken.utils.SystemUtils;
import com.lorletia.zeaken.widget.MyTwoListView;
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

public class AmbitusRecommendActivity extends CommonActivity {
	private PopupWindow pop;
	private View popView;
	private LinearLayout filtrate_ll;
	private LinearLayout rank_ll;
	private TextView rank_tv;
	private TextView filtrate_tv;
	private MyTwoListView lv_first;
	private MyTwoListView lv_second;
	private ListView lv_rank;
	/**
	 * 糯米店铺列表
	 */
	private List<ShopBean> nuomiShopList;
	/**
	 * 第三方代理店铺列表
	 */
	private List<ShopBean> agentShopList;
	private RelativeLayout anim;
	private ImageView mImageView;
	private AnimationDrawable mAnimation;
	private String nuomiSubcat;
	private String agentSubcat;
	private String nearByLatlng;
	private String cat;
	/**
	 * Static, so it is shared by every instance of this activity; only getCompareList writes it,
	 * and MainHandler reads it so that newly loaded pages use the last chosen sort.
	 */
	private static int click_id = 0;// 记录当前排序方式
	// 更新UI的常量
	private static final int GET_AGENT_DATA_OK = 1006;
	/**
	 * Changing either code must keep each one different from their OR, or a single message would
	 * trigger a refresh.
	 */
	private static final int GET_NUOMI_DATA_OK = 1003;
	@Override
	protected int getMainLayoutId() {
		return R.layout.home_food_etc_ambitusrecommend_activity;
	}

	@Override
	protected String getActivityTitle() {
		return "周边推荐";
	}
	private PullToRefreshListView mPullToRefreshListView;
	private SortedShopListAdapter mSortedShopListAdapter;
	private List<ShopBean> shopList;
	private List<String> typeslist;
	private List<Categories> mCategories;
	private List<String> mCategoriesNameList;

	@Override
	protected void initViews() {
		rank_tv = (TextView) findViewById(R.id.rank_tv);
		filtrate_tv = (TextView) findViewById(R.id.filtrate_tv);
		anim = (RelativeLayout) findViewById(R.id.anim_layout);
		mImageView = (ImageView) findViewById(R.id.loadingIv);
		mImageView.setBackgroundResource(R.anim.loading_anim);
		mAnimation = (AnimationDrawable) mImageView.getBackground();
		mAnimation.start();
		filtrate_ll = (LinearLayout) findViewById(R.id.filtrate_ll);
		rank_ll = (LinearLayout) findViewById(R.id.rank_ll);
		typeslist=new ArrayList<String>();
		// The order of these labels must match the position mapping in getCompareList, since the
		// rank popup passes its row position straight through.
		typeslist.add("距离最近");
		typeslist.add("销量最佳");
		typeslist.add("好评如潮");
		// 初始化分类名称列表
		mCategoriesNameList = new ArrayList<String>();
		/**
		 * 下拉刷新
		 */
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_nearby);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent shopDetailIntent = new Intent(mContext, ShopDetailActivity.class);
				// Positions are offset by one, with position 0 treated as the pull-to-refresh
				// header row; the raw position is still passed as the "position" extra.
				ShopBean shop = shopList.get(position - 1);
				shopDetailIntent.putExtra("isFood", SystemUtils.isFoodCate(shop.getCategory_Id(), mCategories));
				shopDetailIntent.putExtra("shop", shop);
				shopDetailIntent.putExtra("position", position);
				startActivity(shopDetailIntent);
            }
		});
		
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(app, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				getNuomiShopListDataTask(cat, nuomiSubcat, cityId, page++,
				        pagesize, nearByLatlng);
				// A pull asks only for the next nuomi page, so the agent flag is posted here
				// directly and the handler waits only for the nuomi reply. agentShopList was
				// emptied by the last refresh, and shopList is not cleared, so pages accumulate.
				// Mode BOTH makes pulls at either end load the next page.
				mainHandler.sendEmptyMessage(GET_AGENT_DATA_OK);
			}
		});
		filtrate_ll.setOnClickListener(this);
		rank_ll.setOnClickListener(this);
	}

	/**
	 * Needs mCategoriesNameList and mPullToRefreshListView, which initViews creates.
	 * Long.parseLong throws if the stored CityId is not numeric.
	 */
	private void initData() {
		app = MyApplication.getMyApplication();
		mainHandler = new MainHandler(this);
		String cityid = (String) SharedPreferencesUtils.getParam(MyApplication
				.getMyApplication(), "CityId", "100010000");
		cityId = Long.parseLong(cityid);
		locatoion = new LatLng(Double.valueOf((String) SharedPreferencesUtils
				.getParam(app, "lat",
						"39.929983")), Double
				.valueOf((String) SharedPreferencesUtils.getParam(app,
						"lng", "116.395636")));
		// Longitude comes first in this string; initialized overwrites it with the intent extra,
		// which is null when the extra is absent.
		nearByLatlng=locatoion.longitude+","+locatoion.latitude;
		mCategories=SharedPreferencesUtils.getCategoryInfo(app); 
		// With this entry at index 0, a name at list index i belongs to mCategories.get(i - 1);
		// the first-level click handler relies on that offset.
		mCategoriesNameList.add("全部");
		for (int i = 0; i < mCategories.size(); i++) {
			mCategoriesNameList.add(mCategories.get(i).getName());
		}
		// shopList is changed in place and the adapter is then notified; it is never reassigned
		// after this.
		shopList=new ArrayList<ShopBean>();
		mSortedShopListAdapter=new SortedShopListAdapter(mContext, shopList);
		mPullToRefreshListView.setAdapter(mSortedShopListAdapter);
		agentShopList=new ArrayList<ShopBean>();
		nuomiShopList=new ArrayList<ShopBean>();
	}

	/**
	 * Holds the next page to request: getShopListData resets it to 1 and sends page 1, leaving 2
	 * for the first pull.
	 */
	private int page = 1;
	private int pagesize = 10;
	private long cityId;
	private LatLng locatoion;

	private MainHandler mainHandler;
	private MyApplication app;
	/**
	 * currectPosition is the selected first-level category row; currentPosition is the first
	 * visible row recorded when a nuomi request is sent and restored by refreshData.
	 */
	private int currectPosition;
	private int currentPosition;
	@Override
	protected void initialized() {
		initData();
		nearByLatlng = getIntent().getStringExtra("nearByLatlng");
		// These empty values match what the first-level entry at index 0 sends, so the first load
		// is unfiltered.
		getShopListData("", "", "");
	}
	
	/**根据选中的分类设置请求条件，从而获取相应的店铺信息。*/
	private void getShopListData(String cat,String subcatId,String agentId){
		page = 1;
		// Both requests are in flight together; MainHandler makes the order of their replies
		// irrelevant.
		getAgentShopListDataTask(agentId);
		getNuomiShopListDataTask(cat, subcatId, cityId, page++,
				pagesize, nearByLatlng);
		// The overlay stays visible until refreshData calls stopAnimation.
		anim.setVisibility(View.VISIBLE);
		mAnimation.start();
	}
	
	private void getAgentShopListDataTask(String category) {
		ShopManager.getInstance().getNearbyAgentShops(new AgentShopListGetListener(),
		        new AgentShopListErrorListener(), String.valueOf(locatoion.latitude),
		        String.valueOf(locatoion.longitude), category);
	}

	private class AgentShopListGetListener implements
	        Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			try {
				// A missing key or bad array throws JSONException. The catch still posts the flag
				// so the handler is not left waiting, and agentShopList then keeps its previous
				// contents, empty after the last refresh.
				JSONObject data = response.getJSONObject("data");
				final JSONArray array = data.getJSONArray("list");
					agentShopList = StringUtils.getDistanceShops(ParseJsonUtil
		                            .getInstance(ShopBean.class, array), locatoion);
					mainHandler.sendEmptyMessage(GET_AGENT_DATA_OK);
			} catch (JSONException e) {
				mainHandler.sendEmptyMessage(GET_AGENT_DATA_OK);
				e.printStackTrace();
			}
		}
	}

	private class AgentShopListErrorListener implements
	        Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed agent request is silent and only completes the handshake.
			mainHandler.sendEmptyMessage(GET_AGENT_DATA_OK);
		}
	}

	private void getNuomiShopListDataTask(String cat, String subCat, long cityId,
	        int page, int pagesize, String latlng) {
		ShopManager.getInstance().getNeatbyShops(new NuomiShopListGetListener(),
		        new NuomiShopListErrorListener(), cat, subCat, cityId,
		        pagesize, page, latlng);
		// Captured when the request is sent, not when it returns, so refreshData restores the
		// position the user had before loading.
		currentPosition = mPullToRefreshListView.getRefreshableView().getFirstVisiblePosition();
	}

	private class NuomiShopListGetListener implements
	        Response.Listener<JSONObject> {
		@Override
        public void onResponse(JSONObject response) {

			try {
				// getString throws JSONException when "msg" is missing, and that exception is
				// caught below.
				String status = response.getString("msg");
				// Any other msg, bad JSON (below) and a failed request still complete the pull and
				// send the nuomi flag, so the list refreshes without nuomi shops and the overlay stops.
				if ("success".equals(status)) {
					JSONObject data = response.getJSONObject("data");
					nuomiShopList = (ArrayList<ShopBean>) ParseJsonUtil
					        .getInstance().parseShop(data);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Ends the pull indicator before the list is merged.
			mPullToRefreshListView.onRefreshComplete();
			mainHandler.sendEmptyMessage(GET_NUOMI_DATA_OK);
		}
	}

	private class NuomiShopListErrorListener implements
	        Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			mPullToRefreshListView.onRefreshComplete();
			mainHandler.sendEmptyMessage(GET_NUOMI_DATA_OK);
			Toast.makeText(mContext, "网络错误，附近店铺加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Collects the two "data ready" messages by OR-ing their codes together: 1003 | 1006 = 1007,
	 * so the list refreshes once both have arrived, in either order.
	 */
	private static class MainHandler extends Handler {
		/**
		 * The weak reference lets the activity be collected while messages are still queued.
		 */
		private WeakReference<AmbitusRecommendActivity> mainHandlerActivity;
		public MainHandler(AmbitusRecommendActivity activity) {
			mainHandlerActivity = new WeakReference<AmbitusRecommendActivity>(activity);
		}

		/**
		 * Accumulates flag bits. A repeated flag ORs the same bits again, so it cannot trigger a
		 * refresh alone; the value returns to 0 after each refresh.
		 */
		private int isWaiting = 0;
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_NUOMI_DATA_OK || msg.what == GET_AGENT_DATA_OK) {				
				isWaiting |= msg.what;
				Log.d("my",msg.what+"");
				if (isWaiting == (GET_NUOMI_DATA_OK | GET_AGENT_DATA_OK)) {
					mainHandlerActivity.get().refreshData(click_id);
					isWaiting = 0;
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    stopAnimation();
	}	
	/**
	 * 重置筛选和排序标签字体颜色
	 * */
	private void resetColor() {
		rank_tv.setTextColor(getResources().getColor(R.color.black_font));
		filtrate_tv.setTextColor(getResources().getColor(
		        R.color.black_font));
	}
	
	/**
	 * 刷新列表界面
	 */
	public void refreshData(int pos){
		// 对第三方数据进行排序
		sortShop(pos, agentShopList);		
		// Each source is sorted separately, so within each new batch all agent shops come before
		// the nuomi shops. Clearing the source lists stops a later pull from re-adding them.
		shopList.addAll(agentShopList);
		agentShopList.clear();
		// 对糯米数据进行排序
		sortShop(pos, nuomiShopList);
		shopList.addAll(nuomiShopList);
		nuomiShopList.clear();
		mSortedShopListAdapter.notifyDataSetChanged();
		mPullToRefreshListView.getRefreshableView().setSelection(currentPosition);
		resetColor();
	    stopAnimation();
    }
	
	public void  sortShop(int pos,List<ShopBean> shops){
		// Besides sorting in place, this updates click_id through getCompareList.
		CompareList compareList =getCompareList(pos);
		Collections.sort(shops,compareList);
		mSortedShopListAdapter.notifyDataSetChanged();
	}
	
	/** 创建PopupWindow */
    private PopupWindow getPopWindow(View view) {
		PopupWindow pop = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
		// 需要设置一下此参数，点击外边可消失
		pop.setFocusable(true);
		// 设置点击窗口外边窗口消失
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		return pop;
	}
    
    /**
     * Position 0 builds CompareList(3), 1 builds CompareList(1), and any other value builds
     * CompareList(2); for example, picking the third rank label (position 2) sets click_id to 2.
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

	/**
	 * 暂停动画
	 */
	private void stopAnimation() {
		// When the animation is not running, the overlay's visibility is left unchanged.
		if (mAnimation != null && mAnimation.isRunning()) {
			mAnimation.stop();
			anim.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.filtrate_ll:
			// Every click inflates a fresh popup and list views and replaces the pop, lv_first and
			// lv_second fields.
			popView = LayoutInflater.from(mContext).inflate(
			        R.layout.pop_translation2, null);
			pop = getPopWindow(popView);
			lv_first=(MyTwoListView) popView.findViewById(R.id.lv_first);
			lv_second=(MyTwoListView) popView.findViewById(R.id.lv_second);
			resetColor();
			filtrate_tv.setTextColor(getResources().getColor(
			        R.color.orderline));
			pop.showAsDropDown(filtrate_ll, 30,
			        20);
			lv_first.setAdapter(new StringListAdapter(mContext,mCategoriesNameList,R.layout.pop_rank));
			lv_first.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					// shopList is emptied on any first-level tap, even before a second-level
					// choice is made.
					shopList.clear();
					currectPosition = position;
					if(currectPosition==0){
						cat = nuomiSubcat = "";
						getShopListData(cat, nuomiSubcat, "");
						filtrate_tv.setText(mCategoriesNameList.get(position));// 切换分类文本显示改变
						pop.dismiss();
					}else{
						final List<SecondCategory> secList = new ArrayList<SecondCategory>();
						secList.clear();
						// Row 0 of the second list is an "all" entry whose id comes from
						// Content.agent_cat_id. Both lookups subtract one for the leading "全部"
						// row, so tapping row 2 uses agent_cat_id[1] and mCategories.get(1).
						secList.add(0, new SecondCategory(Content.agent_cat_id[currectPosition-1], "全部"));
						secList.addAll(mCategories.get(position-1).getT());
						lv_second.setAdapter(new SecondCategoriesAdapter(mContext, secList, R.layout.pop_rank));
						lv_second.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {	
								// Content.subcat_id is indexed by category and then by
								// second-level row, including the "all" row at 0. The agent id
								// instead comes from secList's own entry, and cat comes from
								// Content.cat_id.
								nuomiSubcat = Content.subcat_id[currectPosition-1][position];
								agentSubcat = secList.get(position).getS_id();
								cat = Content.cat_id[currectPosition-1];
								getShopListData(cat, nuomiSubcat, agentSubcat);// 根据分类获取数据
								filtrate_tv.setText(secList.get(position).getS_name());// 切换分类文本显示改变
								pop.dismiss();
							}
						});
					}
				}
			});
			break;
		case R.id.rank_ll:
			popView = LayoutInflater.from(mContext).inflate(
			        R.layout.pop_translation, null);
			pop = getPopWindow(popView);
			lv_rank=(ListView) popView.findViewById(R.id.lv_rank);
			resetColor();
			rank_tv.setTextColor(getResources().getColor(
			        R.color.orderline));
			pop.showAsDropDown(rank_ll, 0,
			        20);
			lv_rank.setAdapter(new StringListAdapter(mContext,typeslist,R.layout.pop_rank));
			lv_rank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					// This sorts the whole merged shopList, so agent and nuomi shops are ordered
					// together here. Pages loaded later are sorted and appended with the same
					// click_id.
					sortShop(position, shopList);
					rank_tv.setText(typeslist.get(position));
					pop.dismiss();
				}
			});
			break;
		}
	}	
}
