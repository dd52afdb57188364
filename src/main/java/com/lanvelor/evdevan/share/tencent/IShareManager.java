/*
 * Declares the single unregister call a share manager must provide.
 */
package com.lanvelor.evdevan.share.tencent;

public interface IShareManager {
	void unregister();
}
