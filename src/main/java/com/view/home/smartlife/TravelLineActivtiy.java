/*
 * Lets the user pick a trip length of 1 to 6 days from a popup, type a destination, and fetch a
 * travel itinerary that fills a list. It plugs into CommonActivity through the layout id, title,
 * initViews and initialized hooks, and initViews must run before initialized because it creates
 * the adapter that initialized binds. A query sends a Volley GET carrying the city, the day count
 * and an apikey header. The response is parsed into one map per itinerary day, with description,
 * dining, accommodation and a joined path. Those maps replace the contents of lineinfolist, the
 * list the adapter holds. A loading animation runs while the request is pending and is stopped on
 * each response, parse failure or network error.
 */
package com.view.home.smartlife;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorletia.zeaken.adapter.StringListAdapter;
import com.lorletia.zeaken.adapter.TravelLineAdapter;
import com.lorletia.zeaken.base.CommonActivity;
import com.lorletia.zeaken.netutils.VolleyRequestQueueManager;
import com.lorletia.zeaken.xian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelLineActivtiy extends CommonActivity{
    private EditText whichcity_ed;
    private PopupWindow pop;
    private Button query_btn;
    private LinearLayout countdays_ll;
    private TextView countdays_tv;
    private ListView lv;  //弹出窗口中的天数列表
    /**
     * This list is rebuilt on every click, so it always holds the six labels "1天" to "6天" that the
     * popup shows.
     */
    private List<String> dayslist=new ArrayList<String>();
    private RelativeLayout anim;
    private ImageView mImageView;
    private AnimationDrawable mAnimation;
    private ListView detaillineinfo_lv;
    private TravelLineAdapter adapter;
    /**
     * This same list object is handed to the adapter, so it is only ever cleared and refilled,
     * never reassigned.
     */
    private List<Map<String, String>> lineinfolist=new ArrayList<Map<String, String>>();
    /**
     * The value stays 0 until a day count is picked, so a query made before that sends day=0.
     */
    private int days;

    @Override
    protected int getMainLayoutId() {
        return R.layout.home_smartlife_travelline_activity;
    }

    @Override
    protected String getActivityTitle() {
        return "旅游路线";
    }

    @Override
    protected void initViews() {
        countdays_tv=(TextView) findViewById(R.id.countdays_tv);
        countdays_ll=(LinearLayout) findViewById(R.id.countdays_ll);
        query_btn=(Button) findViewById(R.id.query_btn);
        whichcity_ed=(EditText) findViewById(R.id.whichcity_ed);
        detaillineinfo_lv=(ListView) findViewById(R.id.detaillineinfo_lv);
        detaillineinfo_lv.setDividerHeight(0);
        adapter=new TravelLineAdapter(TravelLineActivtiy.this,lineinfolist);
        countdays_ll.setOnClickListener(this);
        query_btn.setOnClickListener(this);
        anim=(RelativeLayout) findViewById(R.id.anim_layout);
        mImageView = (ImageView) findViewById(R.id.loadingIv);
        mImageView.setBackgroundResource(R.anim.loading_anim);
        mAnimation = (AnimationDrawable) mImageView.getBackground();
        anim.setVisibility(View.GONE);
    }

    @Override
    protected void initialized() {
        detaillineinfo_lv.setAdapter(adapter);
    }


    //获取旅游天数列表
    private void getCountdaysList(){
        for(int i=0;i<6;i++){
            dayslist.add((i+1)+"天");
        }
    }

    @Override
    public void onClick(View v) {
        // A new popup is inflated and shown below countdays_ll on every click, for either view;
        // the query branch dismisses it again straight away.
        View view= LayoutInflater.from(TravelLineActivtiy.this).inflate(R.layout.pop_translation, null);
        pop=new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        pop.setFocusable(true);
        pop.showAsDropDown(countdays_ll);
        pop.setBackgroundDrawable(new BitmapDrawable());  //点击popWindow外自动关闭
        pop.setOutsideTouchable(true);
        lv=(ListView) view.findViewById(R.id.lv_rank);
        // Clearing before refilling stops repeated clicks from piling up duplicate day labels.
        if(dayslist.size()!=0){
            dayslist.clear();
        }
        getCountdaysList();
        switch(v.getId()){
            case R.id.query_btn:
                // The request is only queued here, and Volley delivers its callbacks later on the
                // main thread, so the animation has started before stopAnimation can run.
                getQueryResurt();  //获取结果
                mAnimation.start();
                anim.setVisibility(View.VISIBLE);
                pop.dismiss();
                break;
            case R.id.countdays_ll:
                lv.setAdapter(new StringListAdapter(TravelLineActivtiy.this,dayslist, R.layout.pop_rank));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        countdays_tv.setText(dayslist.get(position));
                        // The list position is zero-based: tapping the third row shows "3天" and
                        // sets days to 3.
                        days=position+1;
                        pop.dismiss();
                    }
                });
                break;
        }
    }

    private void getQueryResurt(){
        // This builds a URL such as ...?location=<typed text>&day=3&output=json, and
        // appendQueryParameter URL-encodes each value.
        Uri.Builder builder=Uri.parse("http://apis.baidu.com/apistore/travel/line").buildUpon()
                .appendQueryParameter("location", whichcity_ed.getText().toString())  // 目的地
                .appendQueryParameter("day", days+"")  // 行程天数
                .appendQueryParameter("output", "json"); // 输出
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET, builder.build().toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getInt throws JSONException if "error" is missing, which sends control to
                    // the catch block below.
                    int error=response.getInt("error");
                    if(error==0){
                        JSONObject object_result=response.getJSONObject("result");
                        // isNull is true both for a missing key and for a JSON null, and both lead
                        // to the "no route found" toast.
                        if(!object_result.isNull("itineraries")){
                            // Only the first itinerary is used. An empty array makes getJSONObject
                            // throw, which ends in the catch block with the animation stopped and
                            // no toast.
                            JSONObject object_itinerarie=object_result.getJSONArray("itineraries").getJSONObject(0);  //1个
                            if(object_itinerarie==null){
                                Toast.makeText(TravelLineActivtiy.this.getApplicationContext(), "抱歉,您可以切换其他天数试试....", Toast.LENGTH_SHORT).show();
                            }
                            // The first itinerary holds its own nested "itineraries" array, and
                            // each element of it becomes one row in the list.
                            JSONArray array_itinerary=object_itinerarie.getJSONArray("itineraries");
                            List<Map<String, String>> list=new ArrayList<Map<String, String>>();
                            for(int i=0;i<array_itinerary.length();i++){
                                JSONObject object_itin=array_itinerary.getJSONObject(i);
                                Map<String, String> map=new HashMap<String, String>();
                                // Optional fields are left out of the map when they are absent or
                                // null, so the adapter can find those keys missing.
                                if(!object_itin.isNull("description")){
                                    map.put("description", object_itin.getString("description"));
                                }
                                if(!object_itin.isNull("dinning")){
                                    map.put("dinning", object_itin.getString("dinning"));
                                }
                                if(!object_itin.isNull("accommodation")){
                                    map.put("accommodation", object_itin.getString("accommodation"));
                                }
                                // "path" is required; if it or any element's "name" is missing,
                                // the JSONException discards the whole response.
                                JSONArray array_path=object_itin.getJSONArray("path");
                                StringBuffer sb=new StringBuffer();
                                // The separator is skipped after the last element, so the stops A,
                                // B and C become "A  -->  B  -->  C", and an empty path gives "".
                                for(int j=0;j<array_path.length();j++){
                                    JSONObject object_path=array_path.getJSONObject(j);
                                    sb.append(object_path.getString("name"));
                                    if(j!=array_path.length()-1){
                                        sb.append("  -->  ");
                                    }
                                }
                                map.put("path", sb.toString());
                                list.add(map);
                            }
                            // Clearing and then adding keeps the list instance the adapter holds,
                            // so notifyDataSetChanged is enough to redraw the rows.
                            if(lineinfolist.size()!=0){
                                lineinfolist.clear();
                            }
                            lineinfolist.addAll(list);
                            adapter.notifyDataSetChanged();
                            stopAnimation();
                        }else{
                            stopAnimation();
                            Toast.makeText(TravelLineActivtiy.this.getApplicationContext(), "抱歉，未搜索到相关路线", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        stopAnimation();
                        Toast.makeText(TravelLineActivtiy.this.getApplicationContext(), "抱歉，未搜索到相关路线", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stopAnimation();
                    Log.e("eeeee", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopAnimation();
                Log.e("err", error.toString());
            }
        }){
            // Volley asks for this header map when it sends the request, so each request carries
            // the apikey header.
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header=new HashMap<String, String>();
                header.put("apikey", "YOUR_API_KEY");
                return header;
            }
        };
        // The tag groups this request in the shared queue under "travelline".
        VolleyRequestQueueManager.addRequest(jsonObjectRequest, "travelline");
    }

    /**
     * The layout is hidden only when the animation is still running, so a second call does
     * nothing.
     */
    private void stopAnimation(){
        if (mAnimation.isRunning()) {
            mAnimation.stop();
            anim.setVisibility(View.GONE);
        }
    }
}
