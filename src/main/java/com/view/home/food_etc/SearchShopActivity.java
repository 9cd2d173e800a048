/*
 * Fetches shops that match a keyword from a remote API and lists them in a pull-to-refresh list.
 * initViews builds the shared shop list, the adapter that displays it, and the loading animation.
 * initialized reads the stored location and the keyword, then calls search. The network callbacks
 * append the parsed shops to the same list the adapter holds, and stop the animation on success,
 * parse failure and network error alike. Tapping a row opens ShopDetailActivity with that shop.
 */
package com.view.home.food_etc;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorletia.zeaken.adapter.SortedShopListAdapter;
import com.lorletia.zeaken.base.CommonActivity;
import com.lorletia.zeaken.base.ParseJsonUtil;
import com.lorletia.zeaken.bean.ShopBean;
import com.lorletia.zeaken.netutils.NetRequestUtils;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.utils.StringUtils;
import com.lorletia.zeaken.xian.MyApplication;
import com.lorletia.zeaken.xian.R;
import com.lorletia.zeaken.xian.ShopDetailActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchShopActivity extends CommonActivity {
	
	private PullToRefreshListView mPullToRefreshListView;
	private SortedShopListAdapter mSortedShopListAdapter;
	/**
	 * This is the same instance handed to SortedShopListAdapter, so appending to it and calling
	 * notifyDataSetChanged is all the refresh the list needs.
	 */
	private List<ShopBean> shopList;
	private String keyWord;
	private RelativeLayout loadingLayout;
	private ImageView LoadingAnim;// 加载动画
	private AnimationDrawable loading;
	
	/**
	 * Stays null until initialized fills it from preferences. It is passed into the distance step
	 * when a response is parsed.
	 */
	private LatLng local = null;
	
	/**
	 * 搜索
	 */
	private void search() {
		try {
			// The keyword is URL-encoded as UTF-8 before it is appended. For example, a keyword of
			// "hot pot" is sent as keyword=hot+pot. Characters outside ASCII become
			// percent-escaped bytes.
			NetRequestUtils.get("http://api.shopfinder.example/api/store?keyword="
					+ URLEncoder.encode(keyWord, "UTF-8"),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d("my", response);
							try {
								JSONObject obj = new JSONObject(response);
								// Only a true success flag adds rows. If the flag is false, the
								// list stays unchanged and the finally block still hides the
								// loading overlay. A missing field makes getBoolean throw a
								// JSONException, which the catch below absorbs.
								if (obj.getBoolean("success")) {
									List<ShopBean> list = StringUtils
											.getDistanceShops(ParseJsonUtil
													.getInstance(
															ShopBean.class,
															obj.getJSONObject(
																	"data")
																	.getJSONArray(
																			"list")),
													local);

									// Results are appended rather than replacing earlier ones, so
									// the list grows if search runs more than once.
									shopList.addAll(list);
									mSortedShopListAdapter
											.notifyDataSetChanged();
									Log.d("my", shopList.toString());
								}
							} catch (JSONException e1) {
								Log.d("my", e1.toString());
								e1.printStackTrace();
							} finally {
								// The cleanup is in finally so the animation stops and the overlay
								// disappears even when parsing throws.
								if (loading.isRunning())
									loading.stop();
								loadingLayout.setVisibility(View.GONE);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d("my", error.toString());
							// A network failure does the same cleanup as a response, then tells
							// the user with a short toast.
							if (loading.isRunning())
								loading.stop();
							loadingLayout.setVisibility(View.GONE);
							Toast.makeText(SearchShopActivity.this, "网络错误，搜索失败", Toast.LENGTH_SHORT).show();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// loading is only assigned in initViews, so the null check protects against a destroy that
		// happens before the views were set up.
		if(loading!=null&&loading.isRunning())
			loading.stop();
	}
	
	@Override
	protected int getMainLayoutId() {
		return R.layout.activity_search_shop;
	}

	@Override
	protected String getActivityTitle() {
		return "搜索结果";
	}

	@Override
	protected void initViews() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ptrlistview_sorted);
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent shopDetailIntent = new Intent(SearchShopActivity.this,
						ShopDetailActivity.class);
				// the pull-to-refresh header occupies the first list position
				ShopBean shop = shopList.get(position - 1);
				// The raw list position is passed on, header offset included, so the first shop
				// arrives with position 1.
				shopDetailIntent.putExtra("shop", shop);
				shopDetailIntent.putExtra("position", position);
				startActivity(shopDetailIntent);
			}
			
		});
		loadingLayout = (RelativeLayout) findViewById(R.id.anim_layout);
		LoadingAnim = (ImageView) findViewById(R.id.loadingIv);
		// The loading image's background in the layout must be an animation drawable, or this cast
		// throws a ClassCastException.
		loading = (AnimationDrawable) LoadingAnim.getBackground();
		// The animation starts right away and runs until a search callback or onDestroy stops it.
		loading.start();
		
		// The search callbacks write into shopList and read loading, so both have to exist before
		// search() runs.
		shopList = new ArrayList<ShopBean>();
		mSortedShopListAdapter = new SortedShopListAdapter(this, shopList);
		mPullToRefreshListView.setAdapter(mSortedShopListAdapter);
	}

	@Override
	protected void initialized() {
		// The coordinates are stored as strings and parsed with Double.valueOf. With nothing
		// saved, local becomes LatLng(39.929983, 116.395636) from the defaults. A non-numeric
		// stored value would throw a NumberFormatException here.
		local = new LatLng(Double.valueOf((String) SharedPreferencesUtils
				.getParam(MyApplication.getMyApplication(), "lat", "39.929983")),
				Double.valueOf((String) SharedPreferencesUtils.getParam(
						MyApplication.getMyApplication(), "lng", "116.395636")));
		// The keyword comes from the "keyWord" extra set by SearchActivity and must be read before
		// search() builds the URL.
		keyWord = getIntent().getStringExtra("keyWord");
		search();
	}

	@Override
	public void onClick(View v) {
	}

}
