/*
 * Shows a launch ad for two seconds, then opens FrameMain and closes itself. The image comes from
 * the "Bitmap" byte-array extra, or a bundled drawable when there is none, and any "imagelist"
 * extra is passed on to FrameMain. initialized arms the delayed jump on a Handler and onDestroy
 * cancels it, so leaving early never opens the main screen.
 */
package com.lorletia.zeaken.xian;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.lorletia.zeaken.base.NetBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动广告页
 * 
 */
public class AgentAdActivity extends NetBaseActivity {

	private ImageView iv;
	private Handler handler;
	/**
	 * Kept as a field so onDestroy can remove the same Runnable that was posted.
	 */
	private OverlayThread overlayThread;
	private Bitmap bitmap = null;
	private byte[] bytes = null;
	private List<String> imagesList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views already exist for anything the
		// base class's onCreate does with them.
		setContentView(R.layout.home_food_etc_fragment);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		iv = (ImageView) findViewById(R.id.HomeImageView);
	}

	@Override
	protected void initialized() {
		handler = new Handler();
		overlayThread = new OverlayThread();
		//获取图片及图片url的list
		bytes = getIntent().getByteArrayExtra("Bitmap");
		imagesList = getIntent().getStringArrayListExtra("imagelist");
		//如果图片为空，设置默认广告页
		if (bytes != null) {
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			iv.setImageBitmap(bitmap);
		} else {
			iv.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.welcome1));
		}

		handler.postDelayed(overlayThread, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 提前离开广告页时不再跳转主界面
		handler.removeCallbacks(overlayThread);
	}

	@Override
	public void retry() {

	}

	@Override
	public void netError() {

	}

	@Override
	public void onClick(View v) {

	}

	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			//跳转主界面，有图片url的list时一并传递
			if (imagesList != null) {
				Bundle b = new Bundle();
				// getStringArrayListExtra returns an ArrayList, so this cast holds for any list
				// that came from the intent.
				b.putStringArrayList("imagelist", (ArrayList<String>) imagesList);
				startActivity(FrameMain.class, b);
				finish();
			} else {
				startActivity(FrameMain.class);
				finish();
			}
		}
	}
}
