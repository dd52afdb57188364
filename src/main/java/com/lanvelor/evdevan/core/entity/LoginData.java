/*
 * Plain holder with public fields. Nothing here fills or checks them.
 */
package com.lanvelor.evdevan.core.entity;

/**
 * 进入游戏时的角色信息
 */
public class LoginData {

	public String uid;
	public String roleId;
	public String roleName;
	public String roleLevel;
	public String serverId;
	public String serverName;
}
