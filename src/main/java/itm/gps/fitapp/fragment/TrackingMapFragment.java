package itm.gps.fitapp.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import itm.gps.R;
import itm.gps.fitapp.service.LocationService_New;
import itm.gps.fitapp.util.App;

import java.util.Vector;

/**
 * GMap fragment for the main activity, points are updated via intents received
 * from LocationService_New
 *
 */
public class TrackingMapFragment extends SupportMapFragment {

    /**
     * Stays null when Google Play services is unavailable, so every use below checks it first.
     */
    private GoogleMap map;
    private UpdateReceiver receiver;
    /**
     * Cycles normal, satellite, terrain on map clicks; lost if the fragment is recreated.
     */
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;

    public static SupportMapFragment newInstance() {
        return newTrackingInstance();
    }

    public static TrackingMapFragment newTrackingInstance() {
        return new TrackingMapFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Register our intent broadcast receiver
        receiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("itm.gps.fitapp.INTENT_LOCATION_CHANGED");
        filter.addAction("itm.gps.fitapp.INTENT_RESET_UI");
        // Registered in onCreate and unregistered in onDestroy so the pair matches the fragment
        // lifetime; registering elsewhere would leak or double-register.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister receiver if it exists
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mv = super.onCreateView(inflater, container, savedInstanceState);
        map = this.getMap();
        // Initialize the gmap with restricted gestures
        if (map != null) {
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setZoomGesturesEnabled(false);
            map.getUiSettings().setAllGesturesEnabled(false);
            map.setMyLocationEnabled(true);

            // adjust map zoom and position to current location on startup
            map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

                @Override
                public void onMyLocationChange(Location location) {
                    if (location != null) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(location.getLatitude(), location
                                .getLongitude()), App.MAP_ZOOM_LEVEL));
                        // Removing the listener after the first non-null fix centers the camera
                        // once on startup and leaves it to the broadcasts afterwards.
                        map.setOnMyLocationChangeListener(null);
                    }
                }

            });

            // change map style with on click listener (normal, satellite, terrain)
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng point) {
                    // Relies on normal, satellite and terrain being consecutive type constants;
                    // one more click past terrain wraps back to normal.
                    mapType++;
                    if (mapType > GoogleMap.MAP_TYPE_TERRAIN) {
                        mapType = GoogleMap.MAP_TYPE_NORMAL;
                    }
                    map.setMapType(mapType);
                }
            });

        } else {
            // Check if Google Play services is installed on device
            int resultCode = GooglePlayServicesUtil
                    .isGooglePlayServicesAvailable(getActivity());

            // Shows the Play services error dialog only when the map could not be created and the
            // services report a failure.
            if (resultCode != ConnectionResult.SUCCESS) {
                Dialog d = GooglePlayServicesUtil.getErrorDialog(resultCode,
                        getActivity(), 69);
                // no dialog is given for an error without a resolution
                if (d != null) {
                    d.show();
                }
            }
        }

        // wrap the map view in the container layout
        View v = inflater.inflate(R.layout.map_container_multiple, null);
        LinearLayout ll = (LinearLayout) v.findViewById(R.id.innerContainer);
        // The map view is placed inside the inflated container, and the container is what the
        // fragment returns.
        ll.addView(mv);

        return v;
    }

    /**
     * Updates the information displayed in the maps view from received
     * broadcast intents
     *
     */
    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Both actions here must match the filter registered in onCreate, or the broadcast is
            // never delivered.
            if (intent.getAction().equals("itm.gps.fitapp.INTENT_RESET_UI")) {
                // clear the map
                if (map != null)
                    map.clear();
            } else if (intent.getAction().equals(
                    "itm.gps.fitapp.INTENT_LOCATION_CHANGED")) {

                Vector<LatLng> points = LocationService_New.getPositions();

                // Returns without redrawing when there is no map or no recorded point yet, so an
                // empty track leaves the map as is.
                if (map == null || points == null || points.size() <= 0)

                    return;

                // cases if a point was received
                LatLng last = points.lastElement();
                // The whole map is cleared and the marker and path redrawn from the full point
                // list on every update, so nothing from the previous draw remains.
                map.clear();
                if (last != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(last,
                            App.MAP_ZOOM_LEVEL));
                }

                // do a manual update of MyLocation provider
                if (map.getMyLocation() != null) {
                    // Overwrites the coordinates of the returned MyLocation object with the last
                    // tracked point.
                    map.getMyLocation().setLatitude(last.latitude);
                    map.getMyLocation().setLongitude(last.longitude);
                }

                // draw a marker on the map for the first point
                if (points.get(0) != null) {
                    map.addMarker(new MarkerOptions()
                            .position(points.get(0))
                            .title(getString(R.string.map_start_point))
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.gps_spot_start)));
                }

                // Instantiates the polyline options for the tracked path
                PolylineOptions rectOptions = new PolylineOptions().width(App.MAP_LINE_WIDTH)
                        .color(getResources().getColor(R.color.maps_line_color))
                        .geodesic(true);

                // Add all tracked points to the path
                for (int z = 0; z < points.size(); z++) {
                    // Every stored point is added each time, so redraw cost grows with the length
                    // of the track.
                    rectOptions.add(points.get(z));
                }

                // redraw the path
                map.addPolyline(rectOptions);
            }
        }
    }
}
