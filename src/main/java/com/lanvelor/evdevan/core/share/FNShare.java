/*
 * Holds one process-wide list of share plugins and sends shares through them. init must run first:
 * it loads a plugin class for each known tag, initialises it with the activity and keeps only the
 * plugins that load; release passes the activity back to each of them. getSurportList merges their
 * targets, and share shows a chooser whose picked target is written into the item and handed to
 * the first plugin that claims it.
 */
package com.lanvelor.evdevan.core.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanvelor.evdevan.core.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Share entry: loads the share plugins (com.lanvelor.evdevan.share.<tag>.FNShareImpl) that are
 * present, and shows a chooser of their targets.
 */
public class FNShare {

	/**
	 * Order matters: getApi returns the first plugin that claims a target, so an earlier tag wins
	 * a target that two plugins share.
	 */
	private static final String[] PLUGIN_TAGS = { "wechat", "tencent" };

	private static FNShare mInstance = new FNShare();

	private final List<FNShareApi> mApis = new ArrayList<FNShareApi>();

	public static FNShare getInstance() {
		return mInstance;
	}

	/**
	 * Loads a fresh instance of each plugin found, for this activity.
	 */
	public void init(Activity activity) {
		// Clearing first means a second init replaces the plugin list instead of adding
		// duplicates.
		mApis.clear();
		for (String tag : PLUGIN_TAGS) {
			try {
				Class<?> clazz = Class.forName("com.lanvelor.evdevan.share." + tag + ".FNShareImpl");
				FNShareApi api = (FNShareApi) clazz.getConstructor().newInstance();
				api.init(activity);
				mApis.add(api);
			} catch (Throwable e) {
				LogUtil.i("no share plugin: " + tag + ", " + e);
			}
		}
	}

	public void release(Activity activity) {
		for (FNShareApi api : mApis) {
			api.release(activity);
		}
	}

	/**
	 * The targets of all plugins, as a new list on every call: callers remove entries from it.
	 */
	public List<String> getSurportList() {
		List<String> list = new ArrayList<String>();
		for (FNShareApi api : mApis) {
			list.addAll(api.getSurportList());
		}
		return list;
	}

	private FNShareApi getApi(String shareTo) {
		for (FNShareApi api : mApis) {
			if (api.isSurport(shareTo)) {
				return api;
			}
		}
		return null;
	}

	public void share(final Activity activity, final List<String> shareToList, final FNShareItem item,
			final FNShareDialogListener dialogListener, final FNShareListener listener) {
		// A missing activity or item, or an empty or missing target list, reports onShowFail and
		// shows nothing; item may be null in that callback.
		if (activity == null || shareToList == null || shareToList.size() == 0 || item == null) {
			if (dialogListener != null) {
				dialogListener.onShowFail(item, "没有可分享的平台");
			}
			return;
		}

		// Copied so the indices behind the dialog's items stay fixed even if the caller changes
		// its list while the dialog is open.
		final List<String> targets = new ArrayList<String>(shareToList);
		String[] names = new String[targets.size()];
		for (int i = 0; i < targets.size(); i++) {
			FNShareApi api = getApi(targets.get(i));
			// The label falls back to the raw target string when no plugin claims it or the plugin
			// returns no name, so an unclaimed "foo" shows as "foo".
			names[i] = api == null || api.getName(targets.get(i)) == null ? targets.get(i) : api.getName(targets.get(i));
		}

		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						String to = targets.get(which);
						// The item itself is changed, so its shareTo holds the last picked target,
						// and the dialog listener sees it before the plugin is looked up.
						item.shareTo = to;
						if (dialogListener != null) {
							dialogListener.onClickShareTo(to, item);
						}
						FNShareApi api = getApi(to);
						// A target that no plugin claims is reported to the share listener, not to
						// the dialog listener.
						if (api == null) {
							if (listener != null) {
								listener.onFail(item, "不支持分享到 " + to);
							}
							return;
						}
						api.share(activity, to, item, listener);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// cancel rather than dismiss, so the cancel listener below runs and
						// onCancel reaches the dialog listener, as on the back key.
						d.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						if (dialogListener != null) {
							dialogListener.onCancel(item);
						}
					}
				}).create();
		dialog.show();
		// onShowSucc follows show() and is only reached when the early return above was not taken.
		if (dialogListener != null) {
			dialogListener.onShowSucc(item);
		}
	}
}
