package com.lanvelor.evdevan.lang;

public class SsjjFNLangEN extends SsjjFNLang{
	
	public SsjjFNLangEN(){
		
	    TAG							="English";

		MSG_NEW_UPDATE				="There's a new version to update. Please update.";
		MSG_FORCE_UPDATE			="A new version with new features is needed. Please download it.";
		MSG_VERSION_UPDATE			="Version update";
	    MSG_FOUND_NEW_VERSION		="New version found";
	    MSG_UID_IS_INVAILID 		="Invalid UID";
	    MSG_UPDATING				="Updating";
	    MSG_DOWNLOAD_FINISH			="Download complete";
	    MSG_UPDATING2				="Updating";
	    MSG_DOWNLOAD_FINISH_AND_INSTALL	="Download complete, please install";
	    MSG_INSTALL_NOW				="Install now";
	    MSG_CLICK_TO_INSTALL		="Tap to install";
	    MSG_PLEASE_INSTALL			="The latest version has been downloaded. Please install it.";
		MSG_LOGIN_FAIL				="Login failed";
		MSG_I_KNOW  				="OK";
		MSG_NEXT_TIME				="Later";
	    MSG_INSTALL   				="Install";
		MSG_UPDATE  				="Update";
		MSG_EXIT					="Exit";
		MSG_CANCEL					="Cancel";
		MSG_NET_ERROR				="Network connection failed. Please reconnect.";
		MSG_NET_BREAK				="Network interrupted. Please check your network!";
		MSG_NOT_FOUND_SDCARD		="No usable storage card found";
		
	}

}
