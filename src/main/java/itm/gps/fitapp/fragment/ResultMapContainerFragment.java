/*
 * Shows the recorded track on a Google map, wrapping the map view of the parent class in a layout
 * that has lock, focus and layer buttons. onCreateView builds the positions from the
 * semicolon-separated coordinates, then adds start and end markers and a polyline through every
 * point. Gestures start disabled. The first camera change fits the camera to the track and then
 * replaces its own listener with one that caps the zoom. onClick toggles the lock (and the host's
 * swipe setting), refits the track, or cycles the map type. If no map is available, only a Play
 * services error dialog may be shown, and the buttons are not wired.
 */
package itm.gps.fitapp.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import itm.gps.R;
import itm.gps.fitapp.activity.ResultActivity;
import itm.gps.fitapp.activitycategory.ActivityCategory;
import itm.gps.fitapp.util.App;

import java.util.Vector;

/**
 * Fragment which show the tracking maps as a Google Maps.
 * 
 */
public class ResultMapContainerFragment extends SupportMapFragment implements View.OnClickListener {

    /** Google maps instance */
    private GoogleMap map;

    /** Google maps look mode */
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;

    /** Boolean if the view is locked or not (swipe) */
    private boolean locked = true;

    /** Lock ImageView */
    private ImageView lockImage;

    /** All GPS positions */
    private Vector<LatLng> positions;

    /** Lock view */
    private View lock;

    /** Focus map view */
    private View focusMap;

    /** Layer selection view */
    private View layerSelect;

    /**
     * Returns the same instance type as newResultInstance, typed as the plain SupportMapFragment.
     */
    public static SupportMapFragment newInstance() {
        // Delegates to newResultInstance and returns the same object typed as the plain
        // SupportMapFragment.
        return newResultInstance();
    }

    /**
     * Creates a SupportMapFragment instance with empty arguments
     * 
     * @return {@link SupportMapFragment}
     */
    public static ResultMapContainerFragment newResultInstance() {
        ResultMapContainerFragment fragment = new ResultMapContainerFragment();
        Bundle args = new Bundle();

        // An empty arguments bundle is attached, because the fragment reads its data from the host
        // activity.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // Get a normal view from the parent class
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // getMap can return null (for example when Play services are missing), and that case takes
        // the else branch below.
        map = getMap();

        // Inflate your own layout and get a reference
        View v = inflater.inflate(R.layout.map_container, null);
        // The map view of the parent class is placed inside the custom layout, and that outer
        // layout is what this method returns.
        LinearLayout innerContainer = (LinearLayout) v.findViewById(R.id.innerContainer);
        // Set the parent view as a new child
        innerContainer.addView(view);

        if (map != null) {
            ActivityCategory stat = ((ResultActivity) getActivity()).getCategory();
            // One position per latitude entry; the longitude string needs at least as many
            // entries. focusMap and the markers read this vector later.
            positions = new Vector<LatLng>();
            String[] latitudes = stat.getLatitude().split(";");
            String[] longitudes = stat.getLongitude().split(";");

            for (int i = 0; i < latitudes.length; i++) {
                positions.add(new LatLng(Double.parseDouble(latitudes[i]), Double
                        .parseDouble(longitudes[i])));
            }

            // The start marker uses the first position and the end marker the last; with a single
            // fix both markers sit on the same point.
            map.addMarker(new MarkerOptions()
                    .position(positions.get(0))
                    .title(getString(R.string.map_start_point))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_spot_start)));

            map.addMarker(new MarkerOptions()
                    .position(positions.get(positions.size() - 1))
                    .title(getString(R.string.map_end_point))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_spot_end)));

            // Geodesic segments follow the earth's curvature between fixes.
            PolylineOptions options = new PolylineOptions()
                    .width(App.MAP_LINE_WIDTH)
                    .color(getResources().getColor(R.color.maps_line_color))
                    .geodesic(true);

            for (int i = 0; i < positions.size(); i++) {
                options.add(positions.get(i));
            }

            map.addPolyline(options);
            // Gestures start disabled to match the initial locked = true state.
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setAllGesturesEnabled(false);

            // Bounds-based camera updates with padding need the map to be laid out, so fitting
            // waits for the first camera change. That listener then replaces itself, so later
            // camera changes only cap the zoom.
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                @Override
                public void onCameraChange(CameraPosition position) {
                    // After the first layout, limit the zoom level and focus on the track
                    map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition position) {
                            // Zooming beyond App.MAP_MAX_ZOOM_LEVEL is animated back to that
                            // level.
                            if (position.zoom > App.MAP_MAX_ZOOM_LEVEL) {
                                map.animateCamera(CameraUpdateFactory.zoomTo(App.MAP_MAX_ZOOM_LEVEL));
                            }
                        }
                    });
                    focusMap();
                }
            });

            // Click targets are looked up only when the map exists; lockImage shows the current
            // lock state.
            lock = v.findViewById(R.id.lock);
            lock.setOnClickListener(this);

            focusMap = v.findViewById(R.id.focus_map);
            focusMap.setOnClickListener(this);

            layerSelect = v.findViewById(R.id.layer_select);
            layerSelect.setOnClickListener(this);
            lockImage = (ImageView) v.findViewById(R.id.lock_image);
        } else {
            // With no map, checks whether Play services are available and, if not, shows the
            // standard error dialog with request code 69.
            int resultCode = GooglePlayServicesUtil
                    .isGooglePlayServicesAvailable(getActivity());

            if (resultCode != ConnectionResult.SUCCESS) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        69);
                dialog.show();
            }
        }

        return v;
    }

    /**
     * Set the map to the best view for all GPS points
     */
    private void focusMap() {
        // Builds bounds covering every position and moves the camera to them with the paddingMap
        // margin.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (LatLng p : positions) {
            builder.include(p);
        }

        LatLngBounds bounds = builder.build();
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,
                getResources().getDimensionPixelSize(R.dimen.paddingMap));
        map.moveCamera(cu);
        map.animateCamera(cu);
    }

    @Override
    public void onClick(View v) {
        // lock/unlock the map, focus the track or switch the map type
        if (v.equals(lock)) {
            // Gestures are enabled only while unlocked, and the host receives
            // setSwipeable(locked), so map gestures and host swiping are never both turned on.
            locked = !locked;
            map.getUiSettings().setAllGesturesEnabled(!locked);
            lockImage.setImageResource(locked ? R.drawable.icon_map_locked
                    : R.drawable.icon_map_unlocked);

            Activity p = getActivity();

            if (p instanceof ResultActivity) {
                ((ResultActivity) p).setSwipeable(locked);
            }
        } else if (v.equals(focusMap)) {
            focusMap();
        } else if (v.equals(layerSelect)) {
            // Cycles the map type upward from MAP_TYPE_NORMAL; once it passes MAP_TYPE_TERRAIN it
            // wraps back, giving normal, satellite, terrain, then normal again.
            mapType++;
            if (mapType > GoogleMap.MAP_TYPE_TERRAIN) {
                mapType = GoogleMap.MAP_TYPE_NORMAL;
            }
            map.setMapType(mapType);
        }

    }
}
