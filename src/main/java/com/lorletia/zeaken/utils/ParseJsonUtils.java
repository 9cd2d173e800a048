/*
 * Turns server JSON into a UserBean or into lists of string maps for orders, coupons and set
 * meals. Each parser except the coupon one first reads a top-level success flag, then walks the
 * data node. Fields are copied only after an isNull check, so absent or JSON-null fields are
 * skipped. A JSONException is printed and swallowed, so callers get null, a partly filled bean, or
 * the list built up to the failure instead of an exception.
 */
package com.lorletia.zeaken.utils;

import com.lorletia.zeaken.bean.UserBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJsonUtils {

	
	/**
	 * Returns null when success is false or the text is not valid JSON. Once success is true the
	 * bean already exists, so a JSONException on a later field returns a bean with only the
	 * earlier fields set. _id and username are read without an isNull check, so either one being
	 * missing causes this.
	 */
	public static UserBean parseUserObj(String response_result) {
		UserBean bean = null;
		try {
			JSONObject data_object = new JSONObject(response_result);
			boolean whethersuccess = data_object.getBoolean("success");
			if (whethersuccess) {
				bean = new UserBean();
				JSONObject json_object = data_object.getJSONObject("data");
				bean.set_id(json_object.getString("_id"));
				bean.setUsername(json_object.getString("username"));
				if (!json_object.isNull("nickname")) {
					bean.setNickname(json_object.getString("nickname"));
				}
				if (!json_object.isNull("avatar")) {
					bean.setAvatar(json_object.getString("avatar"));
				}
				if (!json_object.isNull("age")) {
					// Age goes through getString and Integer.parseInt, so 25 and "25" both become
					// 25. A non-integer such as "25.5" throws NumberFormatException, which the
					// JSONException catch does not handle.
					bean.setAge(Integer.parseInt(json_object.getString("age")));
				}
				if (!json_object.isNull("sex")) {
					bean.setSex(json_object.getString("sex"));
				}
				if (!json_object.isNull("address")) {
					bean.setAddress(json_object.getString("address"));
				}
				if (!json_object.isNull("summary")) {
					bean.setSummary(json_object.getString("summary"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	/**
	 * Builds one map per element of the data array. Unlike getSetMealList, every map holds all
	 * nine keys, with null for any field that is absent or JSON null, so callers test get(key) ==
	 * null rather than containsKey. A failure partway through keeps the maps already added.
	 */
	public static List<Map<String,String>> getOrderListjson(String jsonstr){
		List<Map<String,String>> resultList=new ArrayList<Map<String,String>>();
		try {
			JSONObject object=new JSONObject(jsonstr);
			boolean whethersuccess=object.getBoolean("success");
			if(whethersuccess){
				JSONArray array_data=object.getJSONArray("data");
				JSONObject object_list;
				for(int i=0;i<array_data.length();i++){
					object_list=array_data.getJSONObject(i);
					String categoryId=null,price = null,created_at = null,_id = null,state = null,type=null,storename=null,randcode = null,storelog = null;
					Map<String,String> map=new HashMap<String,String>();
					if(!object_list.isNull("categoryId")) categoryId=object_list.getString("categoryId");
					if(!object_list.isNull("price")) price=object_list.getString("price");
					if(!object_list.isNull("created_at")) created_at=object_list.getString("created_at");
					if(!object_list.isNull("_id")) _id=object_list.getString("_id");
					// state goes through get and String.valueOf, so a number 2 and a string "2"
					// both become "2".
					if(!object_list.isNull("state")) state=String.valueOf(object_list.get("state"));
					if(!object_list.isNull("storename")) storename=object_list.getString("storename");
					if(!object_list.isNull("storelog")) storelog=object_list.getString("storelog");
					if(!object_list.isNull("type")) type=object_list.getString("type");
					if(!object_list.isNull("randcode")) randcode=object_list.getString("randcode");
					map.put("categoryId", categoryId);
					map.put("_id", _id);
					map.put("state", state);
					map.put("price", price);
					map.put("type", type);
					map.put("storename", storename);
					map.put("created_at", created_at);
					map.put("storelog", storelog);
					map.put("randcode", randcode);
					resultList.add(map);
				}
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return resultList;
	}
	
	
	/**
	 * Reads a single coupon object rather than an array, with no success check, and flattens it
	 * and its nested couponid into one map, so the list holds at most one entry. The map is added
	 * last, so any JSONException leaves the list empty.
	 */
	public static List<Map<String,String>> getCouponList(String jsonstr){
		List<Map<String,String>> resultList=new ArrayList<Map<String,String>>();
				try {
					JSONObject jsonObject = new JSONObject(jsonstr);
					Map<String,String> map=new HashMap<String,String>();
					if(!jsonObject.isNull("storelogo")) map.put("storelogo", jsonObject.getString("storelogo"));
					if(!jsonObject.isNull("storename")) map.put("storename", jsonObject.getString("storename"));
					if(!jsonObject.isNull("tag")) map.put("tag", jsonObject.getString("tag"));
					if(!jsonObject.isNull("couponid")) {
						JSONObject object_coupon=jsonObject.getJSONObject("couponid");
						if(!object_coupon.isNull("total")) map.put("total", object_coupon.getString("total"));
						if(!object_coupon.isNull("price")) map.put("price", object_coupon.getString("price"));
						if(!object_coupon.isNull("endtime")) map.put("endtime", object_coupon.getString("endtime"));
						if(!object_coupon.isNull("starttime")) map.put("starttime", object_coupon.getString("starttime"));
						// storeid and _id are objects whose $id field holds the id; for example
						// {"_id":{"$id":"abc"}} yields coupon_id "abc".
						if(!object_coupon.isNull("storeid")) {
							JSONObject object_store_id=object_coupon.getJSONObject("storeid");
							// Unlike the _id branch, $id is read here without an isNull check, so
							// a storeid object lacking it throws and the whole coupon map is
							// dropped.
							map.put("storeid", object_store_id.getString("$id"));
						}
						if(!object_coupon.isNull("_id")) {
							JSONObject object_id=object_coupon.getJSONObject("_id");
							if(!object_id.isNull("$id")) map.put("coupon_id", object_id.getString("$id"));
						}
					}
					resultList.add(map);
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
		
		return resultList;
	}
	
	/**
	 * Takes an already parsed object and reads data.order. Only present, non-null keys are put, so
	 * a missing field gives null from get.
	 */
	public static List<Map<String,String>> getSetMealList(JSONObject jsonObject){
		List<Map<String,String>> resultList=new ArrayList<Map<String,String>>();
		try {
			if(jsonObject.getBoolean("success")){
				JSONArray array_order=jsonObject.getJSONObject("data").getJSONArray("order");
				JSONObject object_order;
				Map<String,String> map;
				for(int i=0;i<array_order.length();i++){
					object_order=array_order.getJSONObject(i);
					map=new HashMap<String, String>();
					if(!object_order.isNull("categoryId")) map.put("categoryId", object_order.getString("categoryId"));
					if(!object_order.isNull("price")) map.put("price", object_order.getString("price"));
					if(!object_order.isNull("creator")) map.put("creator", object_order.getString("creator"));
					if(!object_order.isNull("created_at")) map.put("created_at", object_order.getString("created_at"));
					if(!object_order.isNull("storename")) map.put("storename", object_order.getString("storename"));
					if(!object_order.isNull("storelog")) map.put("storelog", object_order.getString("storelog"));
					// state is read with getInt and turned back into text, so 3 becomes "3". A
					// value getInt cannot convert throws and ends the loop, keeping the orders
					// already added.
					if(!object_order.isNull("state")) map.put("state", object_order.getInt("state")+"");
					if(!object_order.isNull("_id")) map.put("_id", object_order.getString("_id"));
					if(!object_order.isNull("username")) map.put("username", object_order.getString("username"));
					if(!object_order.isNull("randcode")) map.put("randcode", object_order.getString("randcode"));
					if(!object_order.isNull("goodinfo")) map.put("goodinfo", object_order.getString("goodinfo"));
					if(!object_order.isNull("type")) map.put("type", object_order.getString("type"));
					if(!object_order.isNull("desk")) map.put("desk", object_order.getString("desk"));
					resultList.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultList;
	}
	
}
