/*
 * Stands in for a channel adapter so tests can assert which calls reach it and in what order.
 * Every logged call appends to the static LOG, shared by all instances, so tests clear it before
 * use; pay also keeps its product in paid.
 */
package com.lanvelor.evdevan.core;

import android.app.Activity;
import android.content.Intent;

import com.lanvelor.evdevan.core.entity.SsjjFNProduct;
import com.lanvelor.evdevan.core.listener.SsjjFNExitListener;
import com.lanvelor.evdevan.core.listener.SsjjFNInitListener;
import com.lanvelor.evdevan.core.listener.SsjjFNPayListener;
import com.lanvelor.evdevan.core.listener.SsjjFNUserListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A test's own adapter: writes each call it gets, as "name:call args", to LOG. It handles an
 * invoke whose params hold its name ("throw" makes it throw) and supports the func "<name>Func".
 */
public class RecordingAdapter extends SsjjFNAdapter {

	/**
	 * Static and never cleared here; lines from different instances interleave in call order, told
	 * apart by the name prefix.
	 */
	public static final List<String> LOG = new ArrayList<String>();

	private final String name;
	public SsjjFNProduct paid;

	public RecordingAdapter(String name) {
		this.name = name;
	}

	private void log(String call) {
		LOG.add(name + ":" + call);
	}

	@Override
	public void init(Activity activity, SsjjFNInitListener l) {
		log("init");
		// Succeeds synchronously, before init returns.
		l.onSucceed();
	}

	@Override
	public void exit(SsjjFNExitListener l) {
	}

	@Override
	public void setUserListener(SsjjFNUserListener l) {
	}

	@Override
	public void login(Activity activity) {
	}

	@Override
	public void pay(Activity activity, SsjjFNProduct product, SsjjFNPayListener l) {
		log("pay");
		// The listener is never called, so a payment never completes; tests read paid instead.
		paid = product;
	}

	@Override
	public boolean isSurportFunc(String func) {
		// An adapter named "base" supports only "baseFunc".
		return (name + "Func").equals(func);
	}

	@Override
	public void logSelectServer(String a, String b, String c) {
		log("logSelectServer " + a + "," + b + "," + c);
	}

	@Override
	public void logCreateRole(String a, String b, String c, String d) {
		log("logCreateRole " + a + "," + b + "," + c + "," + d);
	}

	@Override
	public void logRoleLevel(String a, String b) {
		log("logRoleLevel " + a + "," + b);
	}

	@Override
	public void logLoginFinish(String uid) {
		log("logLoginFinish " + uid);
	}

	@Override
	public void logEnterGame(String a, String b, String c, String d, String e) {
		log("logEnterGame " + a + "," + b + "," + c + "," + d + "," + e);
	}

	@Override
	public boolean invoke(Activity activity, String tag, SsjjFNParams data, SsjjFNListener l) {
		log("invoke " + tag);
		// The call is logged before the check. For "base", params holding base=throw throw
		// RuntimeException("base"), any other value returns true, and no value returns false.
		if ("throw".equals(data.get(name))) {
			throw new RuntimeException(name);
		}
		return data.get(name) != null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code is logged.
		log("onActivityResult " + requestCode);
	}
}
