/*
 * Builds FNShareItem values of type text, link or image. Each null argument becomes an empty
 * string, so the fields keep FNShareItem's non-null defaults.
 */
package com.lanvelor.evdevan.core.share;

public class FNShareFactory {

	private static String checkNull(String in) {
		return in == null ? "" : in;
	}

	public static FNShareItem createText(String text) {
		FNShareItem item = new FNShareItem();
		item.shareType = "text";
		// A text item carries its text in desc, and its title stays empty.
		item.desc = checkNull(text);
		return item;
	}

	public static FNShareItem createLink(String title, String desc, String link, String thumbPath) {
		FNShareItem item = new FNShareItem();
		item.shareType = "link";
		item.title = checkNull(title);
		item.desc = checkNull(desc);
		item.link = checkNull(link);
		item.thumbPath = checkNull(thumbPath);
		return item;
	}

	public static FNShareItem createImage(String imagePath) {
		FNShareItem item = new FNShareItem();
		item.shareType = "image";
		item.imagePath = checkNull(imagePath);
		return item;
	}
}
