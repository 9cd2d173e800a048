/*
 * Hosts the app's bottom-tab fragments in R.id.frame_layout and switches between them with hide
 * and show, creating each one the first time its tab is picked. initViews wires every tab icon and
 * label to onClick, which maps them to selectFragment indices. selectFragment resets all tabs to
 * their plain look, highlights one, and commits a fresh transaction. The same screen starts an
 * update check through newUpdate, whose MainHandler drives a progress dialog and installs the
 * download. A double back press within two seconds ends the process, and both exit paths clear the
 * saved city filter.
 */
package com.lorletia.zeaken.xian;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.view.discover.DiscoverFragment;
import com.view.home.food_etc.HomeFragmentMain;
import com.view.mine.person_info.AccountFragment;
import com.view.nearby.NearbyFragment;
import com.lorletia.zeaken.utils.MultipartThreadDownloador;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.utils.UpdateVersiom;

/**
 * 首页
 * 
 */
public class FrameMain extends FragmentActivity implements View.OnClickListener,
		HomeFragmentMain.CallBack {

	private DiscoverFragment discoverFragment;
	private NearbyFragment nearbyFragment;
	private AccountFragment accountFramgent;
	private FragmentManager mFragmentManger;
	private HomeFragmentMain homeFragment;
	/**
	 * Reassigned to a new transaction by selectFragment and Call, since a committed transaction
	 * cannot be reused.
	 */
	FragmentTransaction mTransaction;
	private ImageView home_view;// 首页
	private ImageView nearby_view;// 附近
	private ImageView message_view;// 发现
	private ImageView account_view;// 我的
	private ImageView navigation_view;// 地图导航
	private TextView tv_home, tv_fujin, tv_xiaoxi, tv_wode;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet.
	 */
	private long currentTime = 0;

	private MyApplication app;
	private UpdateVersiom uv;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_frame);
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Kept for the SharedPreferences writes in onDestroy.
		app = (MyApplication) MyApplication.getMyApplication().getApplicationContext();
		home_view = (ImageView) findViewById(R.id.home_view);
		nearby_view = (ImageView) findViewById(R.id.nearby_view);
		message_view = (ImageView) findViewById(R.id.message_view);
		account_view = (ImageView) findViewById(R.id.account_view);
		navigation_view = (ImageView) findViewById(R.id.navigate_view);
		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_fujin = (TextView) findViewById(R.id.tv_fujin);
		tv_xiaoxi = (TextView) findViewById(R.id.tv_xiaoxi);
		tv_wode = (TextView) findViewById(R.id.tv_wode);
		// 设置点击事件
		home_view.setOnClickListener(this);
		nearby_view.setOnClickListener(this);
		message_view.setOnClickListener(this);
		account_view.setOnClickListener(this);
		navigation_view.setOnClickListener(this);

		tv_home.setOnClickListener(this);
		tv_fujin.setOnClickListener(this);
		tv_xiaoxi.setOnClickListener(this);
		tv_wode.setOnClickListener(this);

		pd = new ProgressDialog(this);
		// Shares pd with the handler that newUpdate builds, so download progress and completion
		// land in this dialog.
		uv = newUpdate(FrameMain.this, pd, 1, 1);
		// Progress arriving through MainHandler as WHAT_PROGRESS is shown against this maximum of
		// 100.
		pd.setMax(100);
		pd.setCancelable(false);
		uv.getOldVersion();

		// 获取fragment管理者，并开启事务
		mFragmentManger = getSupportFragmentManager();
		mTransaction = mFragmentManger.beginTransaction();
		homeFragment = new HomeFragmentMain();
		// 向frame中添加fragmnet
		// The launch extras, including any imagelist from the ad screen, reach only this first
		// home fragment. HomeFragmentMain instances created later get no arguments.
		homeFragment.setArguments(getIntent().getExtras());
		mTransaction.add(R.id.frame_layout, homeFragment);
		mTransaction.commit();
		// 初始化显示全部颜色
		reset();
		// 设置初始化颜色切换
		home_view.setImageResource(R.drawable.shouye);
		tv_home.setTextColor(getResources().getColor(R.color.moccasin));
	}

	/**
	 * 重置底部导航的图标和文字颜色
	 */
	private void reset() {
		home_view.setImageResource(R.drawable.shouye1);
		nearby_view.setImageResource(R.drawable.fujin1);
		message_view.setImageResource(R.drawable.faxian1);
		account_view.setImageResource(R.drawable.wode1);
		tv_home.setTextColor(getResources().getColor(R.color.black_font));
		tv_fujin.setTextColor(getResources().getColor(R.color.black_font));
		tv_xiaoxi.setTextColor(getResources().getColor(R.color.black_font));
		tv_wode.setTextColor(getResources().getColor(R.color.black_font));
	}

	/**
	 * 隐藏fragment
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Hides every fragment created so far; a null field is a fragment not yet added, so it is
		// skipped.
		if (homeFragment != null) {
			mTransaction.hide(homeFragment);
		}
		if (accountFramgent != null) {
			mTransaction.hide(accountFramgent);
		}
		if (discoverFragment != null) {
			mTransaction.hide(discoverFragment);
		}
		if(nearbyFragment!=null)
		{
			mTransaction.hide(nearbyFragment);
		}
	}

	/**
	 * switch fragment on navigation click
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_view:
		case R.id.tv_home:
			selectFragment(0);
			break;
		case R.id.nearby_view:
		case R.id.tv_fujin:
			selectFragment(1);
			break;
		case R.id.navigate_view:
			selectFragment(4);
			break;
		case R.id.message_view:
		case R.id.tv_xiaoxi:
			selectFragment(2);
			break;
		case R.id.account_view:
		case R.id.tv_wode:
			selectFragment(3);
			break;
		default:
			break;
		}
	}

	/**
	 * select the fragment
	 */
	private void selectFragment(int type) {
		// Order matters: reset first puts every tab back to its plain icon and black text, so only
		// the chosen tab ends up highlighted.
		reset();
		mTransaction = mFragmentManger.beginTransaction();
		hideFragments(mTransaction);
		switch (type) {
		case 0:
			home_view.setImageResource(R.drawable.shouye);
			tv_home.setTextColor(getResources().getColor(R.color.moccasin));
			// The first selection adds the fragment and later ones only show it, so its state is
			// kept while other tabs are in use.
			if (homeFragment == null) {

				homeFragment = new HomeFragmentMain();
				mTransaction.add(R.id.frame_layout, homeFragment);
			} else {

				mTransaction.show(homeFragment);
			}
			break;
		case 1:
			nearby_view.setImageResource(R.drawable.fujin);
			tv_fujin.setTextColor(getResources().getColor(R.color.moccasin));
			if (nearbyFragment == null) {

				nearbyFragment = new NearbyFragment();
				mTransaction.add(R.id.frame_layout, nearbyFragment);
			} else {

				mTransaction.show(nearbyFragment);
			}
			break;
		case 2:
			message_view.setImageResource(R.drawable.faxian);
			tv_xiaoxi.setTextColor(getResources().getColor(R.color.moccasin));
			if (discoverFragment == null) {
				discoverFragment = new DiscoverFragment();
				mTransaction.add(R.id.frame_layout, discoverFragment);
			} else {
				mTransaction.show(discoverFragment);
			}
			break;
		case 3:
			account_view.setImageResource(R.drawable.wode);
			tv_wode.setTextColor(getResources().getColor(R.color.moccasin));
			if (accountFramgent == null) {
				accountFramgent = new AccountFragment();
				mTransaction.add(R.id.frame_layout, accountFramgent);
			} else {
				mTransaction.show(accountFramgent);
			}
			break;
		case 4:

			break;
		default:
			break;
		}
		// One commit per switch, so the hides and the add or show apply together.
		mTransaction.commit();
	}

	@Override
	public void onBackPressed() {
		// A press exits only when it comes within 2000 ms of the one that showed the toast: with a
		// toast at 10000, a press at 11500 exits, while one at 12001 shows the toast again and
		// restarts the window.
		if (System.currentTimeMillis() - currentTime > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			currentTime = System.currentTimeMillis();
		} else {
			// 关闭筛选项目
			SharedPreferencesUtils.clear(getApplicationContext(), "CityId");
			MyApplication.getMyApplication().onTerminate();
			finish();
			System.exit(0); // 正常退出App
		}
	}

	@Override
	protected void onDestroy() {
		// Resets the location filter on every destroy: CityId is removed, DistrictId goes back to
		// "0" and locDistrict to an empty string.
		SharedPreferencesUtils.clear(getApplicationContext(), "CityId");
		SharedPreferencesUtils.setParam(app, "DistrictId", "0");
		SharedPreferencesUtils.setParam(app, "locDistrict", "");
		super.onDestroy();
	}

	@Override
	public void Call() {
		mTransaction = mFragmentManger.beginTransaction();
		mTransaction.remove(homeFragment);
		homeFragment = null;
		homeFragment = new HomeFragmentMain();
		mTransaction.add(R.id.frame_layout, homeFragment);
		mTransaction.commit();
		selectFragment(0);
	}

	/**
	 * An update check whose download shows its progress in pd and installs when done; the
	 * settings screen's check uses it too.
	 */
	public static UpdateVersiom newUpdate(Context context, ProgressDialog pd, int checkUpdate, int showLatestToast) {
		// The updater and its handler point at each other: the handler is built first so it can be
		// passed in, then it gets uv so WHAT_COMPLETE can call installApk.
		MainHandler mainHandler = new MainHandler(pd);
		mainHandler.uv = new UpdateVersiom(context, mainHandler, pd, checkUpdate, showLatestToast);
		return mainHandler.uv;
	}

	/**
	 * Shows the download's progress in the dialog and installs the package once it is done.
	 */
	private static class MainHandler extends Handler {
		/**
		 * As a static nested class the handler holds only the dialog and the updater, not the
		 * activity.
		 */
		private ProgressDialog pd;
		private UpdateVersiom uv;

		public MainHandler(ProgressDialog pd) {
			this.pd = pd;
		}

		@Override
		public void handleMessage(Message msg) {
			// WHAT_PROGRESS carries progress in arg1. WHAT_COMPLETE closes the dialog and starts the
			// install.
			if (msg.what == MultipartThreadDownloador.WHAT_PROGRESS) {
				pd.setProgress(msg.arg1);
			}

			if (msg.what == MultipartThreadDownloador.WHAT_COMPLETE) {
				pd.dismiss();
				uv.installApk();
			}
		}

	}
}
