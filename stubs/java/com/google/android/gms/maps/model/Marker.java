/*
 * Stand-in for Google Maps Android API v2 (Google's map service can't be had here): a marker placed on the map.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public String getTitle() {
		return options.title;
	}
}
