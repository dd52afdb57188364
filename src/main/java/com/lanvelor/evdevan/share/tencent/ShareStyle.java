/*
 * Lists the four content kinds FNShareImpl can pick for a QQ share.
 */
package com.lanvelor.evdevan.share.tencent;

public enum ShareStyle {
	TEXT, IMAGE, IMAGEURL, LINK
}
