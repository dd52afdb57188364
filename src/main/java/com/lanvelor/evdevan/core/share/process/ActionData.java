/*
 * Plain data with no logic of its own; all fields are public and stay null or zero until filled.
 */
package com.lanvelor.evdevan.core.share.process;

import com.lanvelor.evdevan.core.share.page.SharePageConfig;

import java.util.List;

/**
 * 一项分享图片配置：画布大小、合成项和文案
 */
public class ActionData {
	public String action;
	public int bgw;
	public int bgh;
	public List<CfgItem> list;
	public List<SharePageConfig> pageConfigs;
}
