/*
 * Stand-in for Google Maps Android API v2 (Google's map service can't be had here): what a new marker shows and where.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	BitmapDescriptor icon;
	LatLng position;
	String title;

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}
}
