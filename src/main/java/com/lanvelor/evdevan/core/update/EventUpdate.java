/*
 * String constants for reporting the update flow: one event id, three event names (show, click,
 * error), and after each event name the labels that go with it.
 */
package com.lanvelor.evdevan.core.update;

public class EventUpdate {
    public static final String event_id = "fn_update";
    public static final String event_show = "show";// 显示提示框
    // 下面的用于"show"的label
    public static final String dialog_update = "dialog_update";// 显示更新提示框
    public static final String dialog_install = "dialog_install";// 显示安装提示框
    public static final String activity_install = "activity_install";// 自动打开安装界面

    public static final String event_click = "click";// 点击按钮
    // 下面的用于"click"的label
    public static final String btn_download = "download";// 点击"更新"按钮（开始下载），如果检测到已经有apk，为install按钮，点击开始安装
    public static final String btn_install = "install";// 点击"安装"按钮（直接安装已下载的apk）
    public static final String btn_mobile_download = "mobile_download"; // 点击用移动网络更新
    public static final String btn_mobile_exit = "mobile_exit"; // 点击退出游戏
    public static final String btn_show_detail = "show_detail"; // 点击显示更新详情
    public static final String btn_show_ocs = "show_ocs"; // 点击显示用户协议
    /**
     * This label and btn_redownload both describe a re-download click, and only their string
     * values differ.
     */
    public static final String btn_retrydownload = "retrydownload"; // 点击重新下载
    public static final String btn_redownload = "redownload"; // 点击重新下载

    public static final String event_error = "error"; // 记录错误事件
    // 下面的用于"error"的label
    public static final String error_check_update = "check_update_error";// 检测更新失败
    public static final String error_download = "download_error";// 下载失败

}
