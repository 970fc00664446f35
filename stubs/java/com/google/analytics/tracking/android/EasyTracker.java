/*
 * Stand-in for Google Analytics v3's EasyTracker (the real SDK is not served here): it keeps the hits it is
 * sent, in order, and never touches the Context it is handed.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();

	/** every hit sent, oldest first */
	public static final List<Map<String, String>> SENT = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public static EasyTracker getInstance(Context context) {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}

	public void send(Map<String, String> hit) {
		SENT.add(hit);
	}
}
