package com.lanvelor.evdevan.lang;

import android.util.Log;

import com.lanvelor.evdevan.core.SsjjFNUtility;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class SsjjFNLang
{
    public static String LANG_ZH_CN = "SsjjFNLang";
    public static String LANG_ZH_TW = "SsjjFNLangZH_TW";
    public static String LANG_ZH_HK = "SsjjFNLangZH_HK";
    public static String LANG_EN = "SsjjFNLangEN";

    public static String URL_LOG			= SsjjFNUtility.dd("");
    public static String URL_ORDER			= SsjjFNUtility.dd("");
    public static String URL_ORDER_SPECIAL	= SsjjFNUtility.dd("");
    public static String URL_UPDATE			= SsjjFNUtility.dd("");
    public static String URL_GET_SHARE		= SsjjFNUtility.dd("");
    public static String URL_GET_INVITE		= SsjjFNUtility.dd("");
    public static String URL_GET_INVITE_TEST= SsjjFNUtility.dd("");
    public static String URL_GET_SHARE_CFG	= SsjjFNUtility.dd("");
    public static String URL_GET_SHARE_PRICE_CFG	= SsjjFNUtility.dd("");
    public static String URL_INIT_SHARE_PRICE 	= SsjjFNUtility.dd("");
    public static String URL_SHARE_STAT		= SsjjFNUtility.dd("");
    public static String URL_UP_FCODE		= SsjjFNUtility.dd("");
    public static String URL_TEMPLOGIN		= SsjjFNUtility.dd("");
    public static String URL_TEMPBIND		= SsjjFNUtility.dd("");
    public static String URL_UP				= SsjjFNUtility.dd("");
    public static String URL_POST_LINK_TEST = SsjjFNUtility.dd("");
    public static String URL_POST_LINK		= SsjjFNUtility.dd("");
    public static String EVENT_LOG_URL 		= SsjjFNUtility.dd("");

    public static String TAG					= "中文";

    public static String MSG_NEW_UPDATE			= "有最新的软件包哦，亲快下载吧~";
    public static String MSG_FORCE_UPDATE		= "亲，由于添加了新的功能，需要下载新的包才能使用哦~";
    public static String MSG_VERSION_UPDATE		= "版本更新";
    public static String MSG_FOUND_NEW_VERSION	= "发现新版本";
    public static String MSG_UID_IS_INVAILID  	= "UID有误";
    public static String MSG_UPDATING			= "正在更新";
    public static String MSG_UPDATING2			= "更新中";
    public static String MSG_DOWNLOAD_FINISH	= "下载完成";
    public static String MSG_DOWNLOAD_FINISH_AND_INSTALL	= "下载完成，请安装";
    public static String MSG_INSTALL_NOW		= "立即安装";
    public static String MSG_PLEASE_INSTALL		= "您已下载完最新版本，请安装。";
    public static String MSG_LOGIN_FAIL			= "登录失败";
    public static String MSG_I_KNOW				= "知道了";
    public static String MSG_NEXT_TIME			= "以后再说";
    public static String MSG_INSTALL   			= "安装";
    public static String MSG_CLICK_TO_INSTALL	= "点击安装";
    public static String MSG_UPDATE  			= "更新";
    public static String MSG_EXIT				= "退出";
    public static String MSG_CANCEL				= "取消";
    public static String MSG_NET_ERROR			= "网络链接失败，请重新链接网络";
    public static String MSG_NET_BREAK			= "网络中断，请检查网络！";
    public static String MSG_NOT_FOUND_SDCARD	= "没有找到可用的存储卡";

    // The texts above, which every language starts from.
    private static final Map<Field, Object> TEXTS = new HashMap<Field, Object>();
    static {
        for (Field f : SsjjFNLang.class.getFields()) {
            if (f.getName().equals("TAG") || f.getName().startsWith("MSG_")) {
                try { TEXTS.put(f, f.get(null)); } catch (IllegalAccessException e) { }
            }
        }
    }

    public SsjjFNLang()
    {
        for (Map.Entry<Field, Object> e : TEXTS.entrySet()) {
            try { e.getKey().set(null, e.getValue()); } catch (IllegalAccessException ex) { }
        }
    }

    // Instantiating the language class first resets the shared static texts to the ones above,
    // then the subclass overwrites those it translates.
    public static void setLang(String lang)
    {
        String strLang=String.format("com.lanvelor.evdevan.lang.%s", lang);
         try{
         Class<?> c = Class.forName(strLang);
         Constructor<?> cons = c.getConstructor();
         cons.newInstance();
         }catch(Exception ex){
            Log.e("", String.format("not found %s",lang));
        }

    }
}
