/*
 * Stand-in for Google Maps Android API v2 (Google's map service can't be had here): a marker icon, named by its drawable.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
