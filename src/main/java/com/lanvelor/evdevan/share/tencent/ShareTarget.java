/*
 * Holds the two QQ destinations that FNShareImpl maps qq_friends and qq_zone onto.
 */
package com.lanvelor.evdevan.share.tencent;

public enum ShareTarget {
	QQ, QQZONE
}
