package com.lorletia.zeaken.base;

/**
 * 分类 id 对照表。第 i 行对应服务器分类列表(api/category)的第 i 个分类，
 * subcat_id 每行第 j 个(j>0)对应该分类 t 列表的第 j-1 个二级分类，其 s_id 与此相同；
 * 每行第 0 个是“全部”。
 */
public class Content {

	/** 糯米的一级分类 id */
	public static String[] cat_id = { "320", "377", "326", "380" };

	/** 糯米的二级分类 id */
	public static String[][] subcat_id = {
			{ "0", "321", "322", "323" }, // 休闲娱乐：全部、KTV、电影院、足疗按摩
			{ "0", "378", "379" }, // 丽人：全部、美发、美甲
			{ "0", "962", "963", "964", "965" }, // 美食：全部、火锅、川菜、烤鱼、西餐
			{ "0", "381", "382" } // 酒店：全部、经济型酒店、主题酒店
	};

	/** 代理店铺的一级分类 id，即服务器分类的 id */
	public static String[] agent_cat_id = { "1", "2", "3", "4" };
}
