/*
 * Stand-in for the GCM client library's GCMRegistrar (Google's push service can't be had here). It keeps a
 * registration id per app and hands registration and unregistration to the app's GCM intent service as GCM
 * would: an intent with the REGISTRATION action, sent to the app's own service that declares it.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** GCM needs Android 2.2 (API 8) */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String regId = "APA91-" + UUID.randomUUID();
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		context.startService(serviceIntent(context, ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, regId));
	}

	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		prefs(context).edit().remove(PROPERTY_REG_ID).commit();
		context.startService(serviceIntent(context, ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, regId));
	}

	private static Intent serviceIntent(Context context, String action) {
		return new Intent(action).setPackage(context.getPackageName());
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
