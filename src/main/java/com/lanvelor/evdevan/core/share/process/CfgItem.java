package com.lanvelor.evdevan.core.share.process;

/**
 * 图片合成项：key 对应传入参数，type 为 text 或 image
 */
public class CfgItem {
	public String key;
	public String type;
	public String defval;
	public boolean forceShow;
	public CfgData data;
}
