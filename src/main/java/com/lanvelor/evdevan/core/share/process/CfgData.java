/*
 * Plain position and style values for one compose item; only color has a non-zero default, so an
 * unset colour reads as opaque black rather than 0.
 */
package com.lanvelor.evdevan.core.share.process;

import android.graphics.Color;

/**
 * 合成项的位置与样式
 */
public class CfgData {
	public int x;
	public int y;
	public int w;
	public int h;
	public int size;
	public int color = Color.BLACK;
	public int strokeColor;
	public float rotation;
	public float strokeWidth;
	public String align;
	public String font;
	public String style;
	public String fixType;
}
