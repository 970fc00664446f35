package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

/** What a user's taps on the map stand-in deliver to the app's listeners */
public final class MapTaps {

	private MapTaps() {
	}

	public static void tapMap(GoogleMap map) {
		map.click(map.getCameraPosition().target);
	}

	public static void tapInfoWindow(GoogleMap map, Marker marker) {
		map.onInfoWindowClickListener.onInfoWindowClick(marker);
	}
}
