/*
 * Stand-in for Google Maps Android API v2 (Google's map service can't be had here): a Fragment that shows a
 * plain panel in place of the map tiles and hands out its GoogleMap from the start.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout panel = new FrameLayout(inflater.getContext());
		panel.setBackgroundColor(Color.rgb(170, 211, 223));
		panel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.click(map.getCameraPosition().target);
			}
		});
		return panel;
	}
}
