/*
 * Plain fields for a share link: url, icon url, title, description and qrcode.
 */
package com.lanvelor.evdevan.core.share.price;

/**
 * 砍价分享的链接信息
 */
public class SharePriceConfig {
	public String url;
	public String iconurl;
	public String title;
	public String desc;
	public String qrcode;
}
