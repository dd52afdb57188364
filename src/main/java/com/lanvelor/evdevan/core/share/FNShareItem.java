package com.lanvelor.evdevan.core.share;

/**
 * What is shared. Every field starts as "" (the share plugins read them without null checks);
 * shareTo is the target picked in FNShare's chooser.
 */
public class FNShareItem {
	/**
	 * FNShare overwrites this with the clicked target before calling the plugin's share.
	 */
	public String shareTo = "";
	public String shareType = "";
	public String title = "";
	public String desc = "";
	public String link = "";
	public String thumbPath = "";
	public String imagePath = "";
	/**
	 * No factory method sets imageUrl, so callers fill it directly.
	 */
	public String imageUrl = "";

	@Override
	public String toString() {
		return "shareTo: " + shareTo + ", shareType: " + shareType + ", title: " + title + ", desc: " + desc
				+ ", link: " + link + ", thumbPath: " + thumbPath + ", imagePath: " + imagePath + ", imageUrl: "
				+ imageUrl;
	}
}
