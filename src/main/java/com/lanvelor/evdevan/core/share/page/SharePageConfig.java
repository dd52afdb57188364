/*
 * Holds the text, colour, size, font and style of one caption drawn on the share image; the
 * strings start empty rather than null, and the numbers start at 0.
 */
package com.lanvelor.evdevan.core.share.page;

/**
 * 打在图片上的文字配置项
 */
public class SharePageConfig {
	
	public SharePageConfig() {
		this.text = "";
		this.font = "";
		this.style = "";
	}
	
	public int color;
	public int size;
	
	public String font;
	public String style;
	public String text;
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("color:").append(color).append(", size:").append(size)
			.append(", font:").append(font).append(", style:").append(style)
			.append(" text:").append(text);
		return sb.toString();
	}
}
