/*
 * Top-level category with an id, a name and its second-level list t. The field names match the
 * JSON keys, so ParseJsonUtil can fill t element by element as SecondCategory objects.
 */
package com.lorletia.zeaken.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一级分类，t 为其二级分类
 */
public class Categories implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private List<SecondCategory> t;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<SecondCategory> getT() {
		return t;
	}

	public void setT(List<SecondCategory> t) {
		this.t = t;
	}
}
