package itm.gps.fitapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import itm.gps.fitapp.activity.TrackingActivity;
import itm.gps.fitapp.view.TrackingDetailsListView;

/**
 * Details page of the tracking pager: current pace, average pace, speed and top speed, updated
 * from the UI broadcasts of the location service.
 */
public class TrackingDetailsFragment extends Fragment {

    /** Bundle argument key */
    public static final String BUNDLE_ARGUMENT_IMPERIAL_SYSTEM_ACTIVATED = "imperial_system_activated";

    /** Boolean if the user has activated the imperial system */
    private boolean imperialSystemActivated = false;

    private TrackingDetailsListView list;
    private UpdateReceiver receiver;

    /**
     * Creates a new instance of {@link TrackingDetailsFragment}
     *
     * @param imperialSystemActivated {@link Boolean} if the user has activated
     *        the imperial system
     * @return {@link Fragment}
     */
    public static Fragment newInstance(boolean imperialSystemActivated) {
        Fragment fragment = new TrackingDetailsFragment();
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_ARGUMENT_IMPERIAL_SYSTEM_ACTIVATED, imperialSystemActivated);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            // When the key is absent, getBoolean gives false, the same as the field's default.
            imperialSystemActivated = args.getBoolean(BUNDLE_ARGUMENT_IMPERIAL_SYSTEM_ACTIVATED);
        }
        // The receiver lives from onCreate to onDestroy, longer than the view, so onReceive checks
        // list itself.
        receiver = new UpdateReceiver();
        // It is registered on the activity, so it must be unregistered from that same activity,
        // which onDestroy does.
        getActivity().registerReceiver(receiver, new IntentFilter(TrackingActivity.INTENT_UPDATE_UI));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activity used here must still be the one the receiver was registered with in
        // onCreate.
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page is the list view itself, built in code rather than inflated. list stays null
        // until this runs.
        list = new TrackingDetailsListView(getActivity());
        return list;
    }

    /**
     * Shows the values of each UI update of the location service.
     */
    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before onCreateView has set list are dropped.
            if (list != null) {
                // A missing extra comes through getStringExtra as null and is passed on as null.
                list.update(imperialSystemActivated,
                        intent.getStringExtra(TrackingActivity.INTENT_EXTRA_PACE),
                        intent.getStringExtra(TrackingActivity.INTENT_EXTRA_PACE_AVG),
                        intent.getStringExtra(TrackingActivity.INTENT_EXTRA_SPEED),
                        intent.getStringExtra(TrackingActivity.INTENT_EXTRA_VMAX));
            }
        }
    }
}
