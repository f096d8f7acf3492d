/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps Android API).
 * The maps library is a renderer that cannot be had here, and it is not rebuilt: this
 * stand-in is a support-v4 Fragment whose view, a plain FrameLayout filling its parent,
 * stands for the map, and getMap() gives the fragment's one stand-in GoogleMap.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment showing a map.
 */
public class SupportMapFragment extends Fragment {

	/** Plain colour of the empty map. */
	private static final int MAP_BACKGROUND = 0xffe5e3df;

	private GoogleMap map;

	/**
	 * Makes the view standing for the map and hands it to the fragment's map.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout mapView = new FrameLayout(getActivity());
		mapView.setBackgroundColor(MAP_BACKGROUND);
		mapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (map == null) {
			map = new GoogleMap();
		}
		map.setView(mapView);
		return mapView;
	}

	/**
	 * @return the fragment's map, or null while the fragment has made no view yet
	 */
	public GoogleMap getMap() {
		return map;
	}
}
