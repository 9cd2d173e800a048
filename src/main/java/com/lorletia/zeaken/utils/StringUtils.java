/*
 * Static display helpers: distance text in kilometres, adding or trimming Chinese place-name
 * suffixes, rounding, number and mobile-number checks, time and discount strings, and a category
 * lookup. getDistanceShops feeds each shop through getDistance, which relies on unitConverter. The
 * other helpers stand alone and share no state.
 */
package com.lorletia.zeaken.utils;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lorletia.zeaken.bean.Categories;
import com.lorletia.zeaken.bean.SecondCategory;
import com.lorletia.zeaken.bean.ShopBean;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {


	/**
	 * A distance of -1 leaves the empty string; any other value becomes kilometre text through
	 * unitConverter.
	 */
	public static String getDistance(LatLng local,double latitude,double longitude){
		String result="";
		LatLng target=new LatLng(latitude,longitude);
		double distance=DistanceUtil.getDistance(local, target);
		if(distance!=-1) result=unitConverter(distance);
		return result;
	} 

	/**
	 * Only the element at index 2 of categories is searched, matching categoryID against each
	 * SecondCategory's s_id. An empty ID, a null list or an empty list gives false.
	 */
	public static boolean isFoodCate(String categoryID,List<Categories> categories){
		if(TextUtils.isEmpty(categoryID)||categories==null){
			return false;
		}
		if(categories!=null&&categories.size()>0){
			for(SecondCategory foodTitle: categories.get(2).getT()){
				if(TextUtils.equals(foodTitle.getS_id(), categoryID)){
					return true;
				}
			}
		
		}
		return false;
	}
	/**
	 * Mutates the same list and returns it, setting each shop's distance text in place.
	 */
	public static List<ShopBean> getDistanceShops(List<ShopBean> shops,LatLng local){
		for(int a=0;a<shops.size();a++){
			ShopBean bean=shops.get(a);
			bean.setDistance(StringUtils.getDistance(local,bean.getLatitude(),bean.getLongitude()));
		}
		return shops;
	}
	/**
	 * Truncates rather than rounds to one decimal: 1289 metres gives 1.289, which is cut after the
	 * first digit past the point to "1.2".
	 */
	public static String unitConverter(double distance){
		double dis=distance/1000;
		String temp=String.valueOf(dis);
		temp=temp.substring(0, temp.indexOf(".")+2);
		return temp;
	}
	public static String strConvert(String city){
		String temp=city;
		if(city.endsWith("区")){
			temp=city.substring(0, city.lastIndexOf("区"));
		}
		return temp;
	}
	public static String strConvertCityandDist(String city ,String dis){
		String temp1 = city.replace("市", "");
		return temp1+"-"+dis;
	}
	public static String strConvertCity(String city){
		return city+"市";
	}
	public static String strConvertCityShort(String city){
		return city.replace("市", "");
	}
	public static String strConvertProvinceShort(String province){
		return province.replace("省", "");
	}
	/**
	 * new BigDecimal(double) keeps the exact binary value. So 2.675, which is stored slightly
	 * below that, rounds HALF_UP to 2.67, not 2.68.
	 */
	public static Double doubleReserveTwo(Double temp){
		BigDecimal b = new BigDecimal(temp);
		return b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Matches digits, an optional dot and more digits: "12", "3." and "3.14" pass, while ".5" and
	 * "-1" fail.
	 */
	public static boolean isNumeric(String str) {
		return str.matches("[0-9]+\\.?[0-9]*");
	}
	/**
	 * Accepts exactly eleven digits: a prefix from the listed ranges, then eight more digits.
	 */
	public static boolean isMobileNO(String mobiles){
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-2,5-9])|147|170)\\d{8}$"); 

		Matcher m = p.matcher(mobiles);  

		return m.matches(); 
	}

	/**
	 * Takes characters 8–9 as hours and 10–11 as minutes. If those four characters are 1530, the
	 * result is "15:30". Null gives the empty string.
	 */
	public static String stringTotime(String time){
		String result = "";
		if(time==null){
			result="";
		}else{
			String temp=time.substring(8, 10);
			String temp2=time.substring(10, 12);
			result = temp+":"+temp2;
		}

		return result;
	}
	
	/**
	 * Exactly "100" returns a fixed label. Any other value is divided by 10, so "85" becomes "8.5"
	 * and "90" becomes "9.0".
	 */
	public static String str2discount(String value){
		String discount = "";
		if(TextUtils.equals(value, "100")){
			discount = "全价";
		}else{
			
			discount = String.valueOf(Double.valueOf(value)/10);
		}
		return discount;
	}
}
