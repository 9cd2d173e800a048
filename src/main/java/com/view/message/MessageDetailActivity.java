/*
 * Shows a list of messages that is fetched from the server once, when the screen is created.
 * onCreate binds the views and attaches the adapter to historymessage. It then starts the loading
 * animation and sends a GET request with the session cookie taken from MyApplication.PHPSESSID.
 * The success listener turns each item into a map with three string keys, appends the maps to the
 * list the adapter reads, and notifies the adapter. Either listener stops the animation and hides
 * the loading overlay.
 */
package com.view.message;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorletia.zeaken.adapter.MessageAdapter;
import com.lorletia.zeaken.netutils.VolleyRequestQueueManager;
import com.lorletia.zeaken.xian.MyApplication;
import com.lorletia.zeaken.xian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends Activity implements View.OnClickListener{
	private TextView storename_tv,couponprice_tv,validity_tv,title;
	private ImageView back,mImageView,storelogo_img;
	private AnimationDrawable mAnimation;
	private RelativeLayout anim;
	private ListView messagelist_lv;
	private MessageAdapter adapter;
	/**
	 * The adapter reads this list, and the response handler appends to the same list in place, so
	 * it must not be reassigned after initViews.
	 */
	private List<Map<String, String>> historymessage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		// initViews must run before setDates, because setDates starts mAnimation and sends the
		// request whose handlers use adapter and anim.
		initViews();
		setDates();
	}
	private void initViews(){
		title = (TextView)findViewById(R.id.title);
		messagelist_lv = (ListView)findViewById(R.id.messagelist_lv);
		historymessage = new ArrayList<Map<String,String>>();
		adapter = new MessageAdapter(this, historymessage);
		messagelist_lv.setAdapter(adapter);
		back = (ImageView)findViewById(R.id.left_side);
		back.setOnClickListener(this);
		anim = (RelativeLayout)findViewById(R.id.anim_layout);
		mImageView = (ImageView)findViewById(R.id.loadingIv);
		mImageView.setBackgroundResource(R.anim.loading_anim);
		// The cast needs the background set just above to be an animation-list drawable, and
		// mAnimation must be assigned here before setDates calls start().
		mAnimation = (AnimationDrawable) mImageView.getBackground();
	}
	private void setDates(){
		title.setText("消息");
		mAnimation.start();
		getMessageDates();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_side:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void getMessageDates(){
		String url  = "https://api.appserver.example/api/message";
		JsonObjectRequest jr = new JsonObjectRequest(Method.GET, url, null, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					List<Map<String,String>> list = new ArrayList<Map<String,String>>();
					// When "success" is false, the list stays empty. getString throws if any item
					// lacks storename, storelogo or info, and then no item from the response is shown.
					if(response.getBoolean("success")){
						JSONArray array_data = response.getJSONArray("data");
						for(int i=0;i<array_data.length();i++){
							Map<String, String> map = new HashMap<String, String>();
							JSONObject object_data  = array_data.getJSONObject(i);
							map.put("storename", object_data.getString("storename"));
							map.put("storelogo", object_data.getString("storelogo"));
							map.put("info", object_data.getString("info"));
							list.add(map);
						}
						// Items are appended, not replaced; getMessageDates is reached only
						// through onCreate, so the list is filled once for each screen.
						historymessage.addAll(list);
						adapter.notifyDataSetChanged();	
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				// Any answer ends the loading. The overlay is hidden only while the animation is
				// still running, so this happens once, on the first answer.
				if(mAnimation.isRunning()){
					mAnimation.stop();
					anim.setVisibility(View.GONE);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// As on the success path, the overlay is hidden and the toast shown only while the
				// animation is still running.
				if(mAnimation.isRunning()){
					mAnimation.stop();
					anim.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "网络异常，加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}){
			@Override
		    public Map<String, String> getHeaders() throws AuthFailureError {  
		        Map<String, String> header = new HashMap<String, String>();
		        header.put("Cookie", "PHPSESSID="+MyApplication.PHPSESSID);  
		        return header;
		    }
		};
		// Hands the request to the shared queue under the tag message; the listeners run later,
		// when the answer is delivered.
		VolleyRequestQueueManager.addRequest(jr, "message");
	}
}
