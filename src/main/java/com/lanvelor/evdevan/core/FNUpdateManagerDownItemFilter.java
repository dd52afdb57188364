package com.lanvelor.evdevan.core;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filters a directory listing to names ending in ".apk" or ".temp", compared in lower case; a null
 * name is rejected.
 */
class FNUpdateManagerDownItemFilter implements FilenameFilter {

	final FNUpdateManager.DownItem downItem;

	FNUpdateManagerDownItemFilter(FNUpdateManager.DownItem downItem) {
		this.downItem = downItem;
	}

	@Override
	public boolean accept(File file, String filename) {

		if (filename == null) return false;
		if (filename.toLowerCase().endsWith(".apk")
				|| filename.toLowerCase().endsWith(".temp")) {
			return true;
		}
		return false;
	}
}
