/*
 * Outcome of a payment; FNAdapter reports an order not confirmed as paid through onCancel.
 */
package com.lanvelor.evdevan.core.listener;

public interface SsjjFNPayListener {

	void onSucceed();

	void onFailed(String msg);

	void onCancel();
}
