/*
 * Receives the cart's new total price and item count from ConcreteSubject.
 */
package com.lorletia.zeaken.base;

/**
 * 购物车的观察者，收到新的总价和总数
 */
public interface ObserverState {
	void update(double totalPrice, int sum);
}
