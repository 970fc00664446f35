/*
 * Stand-in for Crashlytics (the crash-reporting service can't be had here): nothing is reported.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	public static void start(Context context) {
	}
}
