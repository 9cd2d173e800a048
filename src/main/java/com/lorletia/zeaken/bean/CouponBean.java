/*
 * Coupon data passed between components as a Parcelable. writeToParcel writes the eight string
 * fields, and the private Parcel constructor reads them back in the same order.
 */
package com.lorletia.zeaken.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 优惠券
 */
public class CouponBean implements Parcelable {

	private String id;
	private String price;
	private String total;
	private String starttime;
	private String endtime;
	private String info;
	private String storename;
	/** 剩余天数 */
	private String numday;

	/**
	 * Reflective creation with Class.newInstance needs this public no-arg constructor.
	 */
	public CouponBean() {
	}

	/**
	 * The read order must match writeToParcel exactly; a field added in one place but not the
	 * other shifts every later value.
	 */
	private CouponBean(Parcel in) {
		id = in.readString();
		price = in.readString();
		total = in.readString();
		starttime = in.readString();
		endtime = in.readString();
		info = in.readString();
		storename = in.readString();
		numday = in.readString();
	}

	/**
	 * The framework finds this public static CREATOR by name to rebuild single coupons and arrays
	 * of them.
	 */
	public static final Parcelable.Creator<CouponBean> CREATOR = new Parcelable.Creator<CouponBean>() {
		@Override
		public CouponBean createFromParcel(Parcel in) {
			return new CouponBean(in);
		}

		@Override
		public CouponBean[] newArray(int size) {
			return new CouponBean[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because the contents carry no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(price);
		dest.writeString(total);
		dest.writeString(starttime);
		dest.writeString(endtime);
		dest.writeString(info);
		dest.writeString(storename);
		dest.writeString(numday);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getStorename() {
		return storename;
	}

	public void setStorename(String storename) {
		this.storename = storename;
	}

	public String getNumday() {
		return numday;
	}

	public void setNumday(String numday) {
		this.numday = numday;
	}

	@Override
	public String toString() {
		// Leaves out the start and end times and the info.
		return "CouponBean [id=" + id + ", price=" + price + ", total=" + total
				+ ", storename=" + storename + ", numday=" + numday + "]";
	}
}
