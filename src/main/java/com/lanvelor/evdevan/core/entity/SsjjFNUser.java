/*
 * A signed-in account as given to the user listener, with ext holding extra data.
 */
package com.lanvelor.evdevan.core.entity;

/**
 * 登录用户
 */
public class SsjjFNUser {

	public String uid;
	public String name;
	public String ext;
}
