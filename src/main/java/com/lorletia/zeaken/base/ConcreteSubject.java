/*
 * Keeps a list of cart observers and pushes the new total price and count to each one, in the
 * order they were attached; an observer attached twice is updated twice.
 */
package com.lorletia.zeaken.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车变化的通知者
 */
public class ConcreteSubject {
	private List<ObserverState> observers = new ArrayList<ObserverState>();

	public void attach(ObserverState observer) {
		observers.add(observer);
	}

	/**
	 * 把购物车的总价和总数告诉每个观察者
	 */
	public void change(double totalPrice, int sum) {
		for (ObserverState observer : observers) {
			observer.update(totalPrice, sum);
		}
	}
}
