/*
 * Holds one purchase request: the product, its price, count and rate, the buyer's uid, server and
 * role, and callbackInfo. Fields are public and unchecked. Every value is a string except rate.
 */
package com.lanvelor.evdevan.core.entity;

/**
 * 计费点信息
 */
public class SsjjFNProduct {

	public String uid;
	public String productName;
	public String productDesc;
	public String price;
	public String productCount;
	public int rate;
	public String productId;
	public String coinName;
	public String serverId;
	public String roleName;
	public String roleId;
	public String level;
	public String callbackInfo;

	public SsjjFNProduct() {
	}

	public SsjjFNProduct(SsjjFNProduct src) {
		// Copies each field one by one. A null source throws NullPointerException.
		uid = src.uid;
		productName = src.productName;
		productDesc = src.productDesc;
		price = src.price;
		productCount = src.productCount;
		rate = src.rate;
		productId = src.productId;
		coinName = src.coinName;
		serverId = src.serverId;
		roleName = src.roleName;
		roleId = src.roleId;
		level = src.level;
		callbackInfo = src.callbackInfo;
	}

	@Override
	public String toString() {
		// Lists every field in declaration order, and null fields print as null.
		return "uid=" + uid + ", productName=" + productName + ", productDesc=" + productDesc + ", price=" + price
				+ ", productCount=" + productCount + ", rate=" + rate + ", productId=" + productId + ", coinName="
				+ coinName + ", serverId=" + serverId + ", roleName=" + roleName + ", roleId=" + roleId + ", level="
				+ level + ", callbackInfo=" + callbackInfo;
	}
}
