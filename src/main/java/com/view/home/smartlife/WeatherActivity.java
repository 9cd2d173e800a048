/*
 * Shows the weather for the city stored under "locCity" in preferences, or Beijing by default, by
 * chaining two Volley requests. setDates shortens the stored name and calls getCityCode. That
 * request asks the city-info service for a city code, and only on success calls getWeekweather
 * with it. The second request fills today's text views, the wind and index lines, and a grid made
 * of today plus each forecast day. The loading animation is started once in initViews, and each
 * response, parse failure or network error then stops it and hides its layout. onRestart repeats
 * the whole chain.
 */
package com.view.home.smartlife;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorletia.zeaken.adapter.WeekweatherAdapter;
import com.lorletia.zeaken.netutils.VolleyRequestQueueManager;
import com.lorletia.zeaken.utils.SharedPreferencesUtils;
import com.lorletia.zeaken.utils.StringUtils;
import com.lorletia.zeaken.xian.MyApplication;
import com.lorletia.zeaken.xian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherActivity extends Activity implements View.OnClickListener{
    private TextView title;
    private ImageView left_side;
    private RelativeLayout anim;
    private WeekweatherAdapter adapter;
    private List<Map<String, String>> weekweatherlist;
    /**
     * Entries are appended on each successful load and never removed, so the scan in
     * getWeekweather ends on the newest "fs" and "yd" values.
     */
    private List<Map<String, String>> argumentlist;
    private TextView type_tv,type1_tv,yd_tv,fs_tv,curtemp_tv,aqi_tv,temp_tv,windpower_tv,winddirection_tv;
    private ImageView mImageView;
    private AnimationDrawable mAnimation;
    private GridView weekweather_gv;
    /**
     * Both values are overwritten before any display: curcity by setDates, and cityid by the
     * city-info response.
     */
    private String curcity="北京";
    private String cityid="101010100";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_smartlife_weather_activity);
        initViews();
        setDates();
    }

    private void initViews(){
        title=(TextView) findViewById(R.id.title);
        left_side=(ImageView) findViewById(R.id.left_side);
        type_tv=(TextView) findViewById(R.id.type_tv);
        type1_tv=(TextView) findViewById(R.id.type1_tv);
        curtemp_tv=(TextView) findViewById(R.id.curtemp_tv);
        aqi_tv=(TextView) findViewById(R.id.aqi_tv);
        temp_tv=(TextView) findViewById(R.id.temp_tv);
        windpower_tv=(TextView) findViewById(R.id.windpower_tv);
        winddirection_tv=(TextView) findViewById(R.id.winddirection_tv);
        weekweather_gv=(GridView) findViewById(R.id.weekweather_gv);
        yd_tv=(TextView) findViewById(R.id.yd_tv);
        fs_tv=(TextView) findViewById(R.id.fs_tv);
        weekweatherlist=new ArrayList<Map<String, String>>();
        argumentlist=new ArrayList<Map<String, String>>();
        // The adapter holds weekweatherlist itself, so later loads refill that list rather than
        // replacing it.
        adapter=new WeekweatherAdapter(WeatherActivity.this, weekweatherlist);
        left_side.setOnClickListener(this);
        anim=(RelativeLayout) findViewById(R.id.anim_layout);
        mImageView = (ImageView) findViewById(R.id.loadingIv);
        mImageView.setBackgroundResource(R.anim.loading_anim);
        mAnimation = (AnimationDrawable) mImageView.getBackground();
        // The animation starts here once only; onRestart reruns setDates without starting it
        // again.
        mAnimation.start();
    }

    private void setDates(){
        title.setText("天气");
        // The stored value is cast to String and falls back to "北京" when the key has never been
        // written.
        String city=(String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "locCity", "北京");
        curcity=StringUtils.strConvertCityShort(city);
        getCityCode();
    }

    private void getCityCode(){
        Uri.Builder url=Uri.parse("http://apis.baidu.com/apistore/weatherservice/cityinfo").buildUpon()
                .appendQueryParameter("cityname", curcity);
        Log.i("curcity", curcity);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET, url.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.i("response", response +"");
                    // This service reports its status under "retMsg". A missing key throws
                    // JSONException, which shows the same "no weather" toast.
                    if(response.getString("retMsg").equals("success")){
                        JSONObject jsonObject=response.getJSONObject("retData");
                        cityid=jsonObject.getString("cityCode");
                        // The weather request is only sent once a city code is known, so the two
                        // calls always run in this order.
                        getWeekweather(cityid);
                        Log.i("curcity1", curcity);
                        Log.i("cityid", cityid);
                    }else{
                        stopAnimation();
                        Toast.makeText(getApplicationContext(), "该城市暂无天气信息", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stopAnimation();
                    Toast.makeText(getApplicationContext(), "该城市暂无天气信息", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopAnimation();
                Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
            }
        }){
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header=new HashMap<String, String>();
                header.put("apikey", "YOUR_API_KEY");
                return header;
            }
        };
        VolleyRequestQueueManager.addRequest(jsonObjectRequest, "cityCode");
    }

    private void getWeekweather(String citycode){
        Uri.Builder url1=Uri.parse("http://apis.baidu.com/apistore/weatherservice/recentweathers").buildUpon()
                .appendQueryParameter("cityname", curcity)
                .appendQueryParameter("cityid", citycode);
        JsonObjectRequest jsonObjectRequest1=new JsonObjectRequest(Request.Method.GET, url1.build().toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // This service reports its status under "errMsg", a different key from the
                    // city-info response.
                    if(response.getString("errMsg").equals("success")){
                        JSONObject object_retData=response.getJSONObject("retData");
                        JSONObject object_today=object_retData.getJSONObject("today");
                        String date=object_today.getString("date");
                        String week=object_today.getString("week");
                        String curTemp=object_today.getString("curTemp");
                        String aqi=object_today.getString("aqi");
                        String fengxiang=object_today.getString("fengxiang");
                        String fengli=object_today.getString("fengli");
                        String hightemp=object_today.getString("hightemp");
                        String lowtemp=object_today.getString("lowtemp");
                        String type=object_today.getString("type");
                        windpower_tv.setText(fengli);
                        winddirection_tv.setText(fengxiang);
                        type_tv.setText(type);
                        type1_tv.setText(type);
                        curtemp_tv.setText(curTemp);
                        aqi_tv.setText(aqi);
                        // The high and low are joined with a slash, so hightemp "30℃" and lowtemp
                        // "20℃" show as "30℃/20℃".
                        temp_tv.setText(hightemp+"/"+lowtemp);
                        // Each index entry carries a "code" and its "details"; only the codes "fs"
                        // and "yd" are shown, in fs_tv and yd_tv.
                        JSONArray array_index=object_today.getJSONArray("index");
                        List<Map<String, String>> list2=new ArrayList<Map<String,String>>();
                        for(int i=0;i<array_index.length();i++){
                            Map<String, String> map=new HashMap<String, String>();
                            JSONObject jsonObject=array_index.getJSONObject(i);
                            map.put("code", jsonObject.getString("code"));
                            map.put("details", jsonObject.getString("details"));
                            list2.add(map);
                        }
                        argumentlist.addAll(list2);
                        for(int i=0;i<argumentlist.size();i++){
                            // A missing "code" in any entry would make get return null and equals
                            // throw NullPointerException, which the JSONException catch does not
                            // handle.
                            if(argumentlist.get(i).get("code").equals("fs")){
                                fs_tv.setText(argumentlist.get(i).get("details"));
                            }
                            if(argumentlist.get(i).get("code").equals("yd")){
                                yd_tv.setText(argumentlist.get(i).get("details"));
                            }
                        }
                        JSONArray array_forecast=object_retData.getJSONArray("forecast");
                        List<Map<String, String>> list1=new ArrayList<Map<String, String>>();
                        // The loop runs once more than the forecast length: i=0 is today from the
                        // fields read above, and i≥1 reads forecast[i-1]. With 4 forecast entries
                        // the grid gets 5 cells.
                        for(int i=0;i<array_forecast.length()+1;i++){
                            Map<String, String> map=new HashMap<String, String>();
                            if(i==0){
                                map.put("date", date);
                                map.put("week", week);
                                map.put("hightemp", hightemp);
                                map.put("lowtemp", lowtemp);
                                map.put("type", type);
                            }else{
                                JSONObject jsonObject=array_forecast.getJSONObject(i-1);
                                map.put("date", jsonObject.getString("date"));
                                map.put("week", jsonObject.getString("week"));
                                map.put("hightemp", jsonObject.getString("hightemp"));
                                map.put("lowtemp", jsonObject.getString("lowtemp"));
                                map.put("type", jsonObject.getString("type"));
                            }
                            list1.add(map);
                        }
                        // Clearing and then adding keeps the list object the adapter was built
                        // with.
                        if(weekweatherlist.size()!=0){
                            weekweatherlist.clear();
                        }
                        weekweatherlist.addAll(list1);
                        // Setting the adapter again on each success makes the grid redraw from the
                        // refilled list.
                        weekweather_gv.setAdapter(adapter);
                        stopAnimation();
                    }else{
                        stopAnimation();
                        Toast.makeText(getApplicationContext(), "该城市暂无天气信息", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stopAnimation();
                    Toast.makeText(getApplicationContext(), "该城市暂无天气信息", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopAnimation();
                Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
            }
        }){
            // Volley asks for this header map when it sends the request, so each weather call
            // carries the apikey header.
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header=new HashMap<String, String>();
                header.put("apikey", "YOUR_API_KEY");
                return header;
            }
        };
        // "cityCode" and "cityWeather" are separate tags in the shared queue for the two chained
        // requests.
        VolleyRequestQueueManager.addRequest(jsonObjectRequest1, "cityWeather");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.left_side:
                finish();
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Every return to this screen re-reads the stored city and runs both requests again.
        setDates();
    }

    /**
     * The layout is hidden only while the animation runs; once stopped, later calls from other
     * paths do nothing.
     */
    private void stopAnimation() {
        if (mAnimation.isRunning()) {
            mAnimation.stop();
            anim.setVisibility(View.GONE);
        }
    }
}
