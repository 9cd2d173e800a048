/*
 * Fills beans from JSON by reflection. Each declared field that is neither static nor transient is
 * read from the key of the same name, and lists of beans are parsed recursively through the same
 * path. parseShop instead maps the fixed keys of a shop list into ShopBean by hand.
 */
package com.lorletia.zeaken.base;

import com.lorletia.zeaken.bean.ShopBean;
import com.lorletia.zeaken.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按字段名把 json 填进 bean：字段名就是 json 的键。没有的键或 null 值保留字段的默认值
 */
public class ParseJsonUtil {
	private static ParseJsonUtil instance;

	public static ParseJsonUtil getInstance() {
		if (instance == null) {
			instance = new ParseJsonUtil();
		}
		return instance;
	}

	/**
	 * 解析一个对象，出错时返回 null
	 */
	public static <T> T getInstance(Class<T> c, JSONObject obj) {
		try {
			T bean = c.newInstance();
			// Only fields declared on c itself are read; inherited fields keep their defaults.
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) {
					continue;
				}
				String key = field.getName();
				// isNull is true both for a missing key and for a JSON null, so either case leaves
				// the field at its default.
				if (obj.isNull(key)) {
					continue;
				}
				field.setAccessible(true);
				field.set(bean, getValue(field.getType(), field.getGenericType(), obj, key));
			}
			return bean;
		} catch (Exception e) {
			// Any failure, such as a missing public no-arg constructor or a value the field type
			// rejects, makes the whole object come back as null.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解析数组，列表与数组同序同长
	 */
	public static <T> List<T> getInstance(Class<T> c, JSONArray arr) {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < arr.length(); i++) {
			// An element that fails to parse is added as null, so positions still match the array.
			list.add(getInstance(c, arr.optJSONObject(i)));
		}
		return list;
	}

	private static Object getValue(Class<?> type, Type genericType, JSONObject obj, String key)
			throws JSONException {
		if (type == String.class) {
			// Any JSON value is turned into text, so the number 12 becomes "12".
			return String.valueOf(obj.get(key));
		} else if (type == int.class || type == Integer.class) {
			return obj.getInt(key);
		} else if (type == long.class || type == Long.class) {
			return obj.getLong(key);
		} else if (type == double.class || type == Double.class) {
			return obj.getDouble(key);
		} else if (type == boolean.class || type == Boolean.class) {
			return obj.getBoolean(key);
		} else if (type == String[].class) {
			JSONArray arr = obj.getJSONArray(key);
			String[] values = new String[arr.length()];
			for (int i = 0; i < arr.length(); i++) {
				values[i] = arr.getString(i);
			}
			return values;
		} else if (type == List.class) {
			// The element type comes from the field's generic argument. For example, Categories.t
			// is declared as List<SecondCategory>, so each element is parsed as a SecondCategory.
			Class<?> item = (Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[0];
			JSONArray arr = obj.getJSONArray(key);
			if (item == String.class) {
				List<String> values = new ArrayList<String>();
				for (int i = 0; i < arr.length(); i++) {
					values.add(arr.getString(i));
				}
				return values;
			}
			return getInstance(item, arr);
		}
		// Any other field type gets the raw JSON value, which field.set accepts only if it matches
		// that type.
		return obj.get(key);
	}

	/**
	 * 解析糯米店铺列表：data.shops
	 */
	public List<ShopBean> parseShop(JSONObject data) throws JSONException {
		List<ShopBean> shops = new ArrayList<ShopBean>();
		JSONArray arr = data.getJSONArray("shops");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			ShopBean shop = new ShopBean();
			// shop_id is required, because getString throws on a missing key and that fails the
			// whole list. The other keys use opt readers, which fall back to empty text, 0 or NaN.
			shop.set_id(obj.getString("shop_id"));
			shop.setName(obj.optString("shop_name"));
			shop.setAddress(obj.optString("address"));
			shop.setPhone(obj.optString("phone"));
			shop.setLatitude(obj.optDouble("latitude"));
			shop.setLongitude(obj.optDouble("longitude"));
			shop.setCategory_Id(obj.optString("subcat_id"));
			shop.setSales(obj.optInt("sales"));
			// A null score leaves rate null, and the list then shows 暂无评分.
			if (!obj.isNull("score")) {
				shop.setRate(obj.getDouble("score"));
			}
			// 距离以米给出，换成和代理店铺一样的公里数
			shop.setDistance(obj.isNull("distance") ? "" : StringUtils.unitConverter(obj.getDouble("distance")));
			if (!obj.isNull("images")) {
				JSONArray imgs = obj.getJSONArray("images");
				String[] topimgs = new String[imgs.length()];
				for (int j = 0; j < imgs.length(); j++) {
					topimgs[j] = imgs.getString(j);
				}
				shop.setTopimgs(topimgs);
				// The first image becomes the logo; without images the logo stays null and the
				// list shows the default image.
				if (topimgs.length > 0) {
					shop.setLogo(topimgs[0]);
				}
			}
			shops.add(shop);
		}
		return shops;
	}
}
