package com.lanvelor.evdevan.tool.testtool;

import com.lanvelor.evdevan.core.RecordingAdapter;

/** The plugin tool "testtool" that SsjjFNAdapterImpl loads by name. */
public class FNToolAdapter extends RecordingAdapter {

	public FNToolAdapter() {
		// The package and class name must stay as they are, because it is loaded by name.
		super("tool");
	}
}
