package com.lanvelor.evdevan.lang;

public class SsjjFNLangEN extends SsjjFNLang{
	
	public SsjjFNLangEN(){
		
	    TAG							="English";

		MSG_NEW_UPDATE				="There's a new version to update. Please update.";
		MSG_FORCE_UPDATE			="亲，由于添加了新的功能，需要下载新的包才能使用哦~";
		MSG_VERSION_UPDATE			="版本更新";
	    MSG_FOUND_NEW_VERSION		="发现新版本";
	    MSG_UID_IS_INVAILID 		="用户ID为空";
	    MSG_UPDATING				="正在更新";
	    MSG_DOWNLOAD_FINISH			="下载完成";
	    MSG_PLEASE_INSTALL			="您已下载完最新版本，请安装。";
		MSG_LOGIN_FAIL				="登录失败";
		MSG_I_KNOW  				="知道了";
		MSG_NEXT_TIME				="以后再说";
	    MSG_INSTALL   				="安装";
		MSG_UPDATE  				="更新";
		MSG_EXIT					="退出";
		MSG_CANCEL					="取消";
		MSG_NET_ERROR				="网络链接失败，请重新链接网络";
		MSG_NET_BREAK				="网络中断，请检查网络！";
		MSG_NOT_FOUND_SDCARD		="没有找到可用的存储卡";
		
	}

}
