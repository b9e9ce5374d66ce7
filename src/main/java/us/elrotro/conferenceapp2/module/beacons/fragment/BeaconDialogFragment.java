/*
 * Shows a beacon event's title, description and a single action button in a titleless dialog of
 * fixed width, and hands the event to the hosting activity when the button is pressed. The event
 * travels in the fragment arguments as a Parcelable, which Android keeps when it recreates the
 * fragment. showDialog opens it from a detected beacon uuid at most once per beacon, recording the
 * showing through BeaconDbHelper; show opens it for a given event without that check.
 */
package us.elrotro.conferenceapp2.module.beacons.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.module.beacons.db.BeaconDbHelper;
import us.elrotro.conferenceapp2.module.beacons.model.BeaconEvent;
import us.elrotro.conferenceapp2.module.beacons.model.BeaconModel;
import us.elrotro.conferenceappdemo.R;

public class BeaconDialogFragment extends DialogFragment {

    public interface BeaconsDialogClickListener {
        /**
         * Sent when the button is clicked.
         * @param beaconEvent Event
         */
        void onBeaconsDialogButtonClicked(BeaconEvent beaconEvent);
    }

    private static final String KEY_BEACON_EVENT = "key_beacon_event";
    private BeaconsDialogClickListener beaconsDialogClickListener;

    public BeaconDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement BeaconsDialogClickListener; any other context makes
        // this cast throw ClassCastException.
        beaconsDialogClickListener = (BeaconsDialogClickListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_beacon, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are set only by showDialog and show, so creating the fragment any other way
        // leaves getArguments null and fails here.
        final BeaconEvent beaconEvent = getArguments().getParcelable(KEY_BEACON_EVENT);

        CustomTextView title = (CustomTextView) view.findViewById(R.id.fragment_dialog_beacon_title);
        title.setText(beaconEvent.getTitle());

        CustomTextView description = (CustomTextView) view.findViewById(R.id.fragment_dialog_beacon_description);
        description.setText(beaconEvent.getDescription());

        CustomTextView button = (CustomTextView) view.findViewById(R.id.fragment_dialog_beacon_button);
        button.setText(getButtonText(beaconEvent));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event goes to the listener before dismissal; with no listener the click does
                // nothing and the dialog stays open.
                if (beaconsDialogClickListener != null) {
                    beaconsDialogClickListener.onBeaconsDialogButtonClicked(beaconEvent);
                    dismiss();
                }
            }
        });
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if(dialog.getWindow() != null) {
            // The title feature has to be requested here, before DialogFragment sets the dialog
            // content, because requestFeature after content is set throws.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The window is sized after super.onStart, once the dialog is showing, with width from
            // a dimension resource and height wrapping the content.
            dialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.popup_beacon_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private String getButtonText(BeaconEvent beaconEvent) {
        // The action type is matched case-insensitively against the enum name standard, so
        // standard gets the OK label and any other type the see-details label; a null action type
        // throws NullPointerException.
        return beaconEvent.getActionType().equalsIgnoreCase(BeaconEvent.Type.standard.name()) ? getString(R.string.ok) : getString(R.string.see_details);
    }

    public static void showDialog(FragmentManager fragmentManager, String uuid) {
        BeaconModel beaconModel = BeaconDbHelper.getBeacon(uuid);
        // Nothing is shown for an unknown uuid or a beacon already marked shown. Marking happens
        // before show, so repeated detections of the same beacon open no second dialog, and a
        // beacon with no event is left unmarked.
        if (beaconModel != null && !BeaconDbHelper.containsShown(beaconModel.getId(), beaconModel.getUuid())) {
            BeaconEvent beaconEvent = BeaconDbHelper.getEvent(beaconModel.getId());
            if (beaconEvent != null) {
                BeaconDbHelper.updateShown(beaconModel.getId(), beaconModel.getUuid());
                BeaconDialogFragment dialog = new BeaconDialogFragment();
                Bundle args = new Bundle();
                args.putParcelable(KEY_BEACON_EVENT, beaconEvent);
                dialog.setArguments(args);
                // The uuid serves as the fragment tag.
                dialog.show(fragmentManager, uuid);
            }
        }
    }

    public static void show(FragmentManager fragmentManager, BeaconEvent beaconEvent) {
        if (beaconEvent != null) {
            // The beacon is looked up only for its uuid, used as the fragment tag; if no beacon
            // matches the event's id, no dialog is shown.
            BeaconModel beaconModel = BeaconDbHelper.getBeaconById(String.valueOf(beaconEvent.getBeaconId()));
            if (beaconModel != null) {
                BeaconDialogFragment dialog = new BeaconDialogFragment();
                Bundle args = new Bundle();
                args.putParcelable(KEY_BEACON_EVENT, beaconEvent);
                dialog.setArguments(args);
                dialog.show(fragmentManager, beaconModel.getUuid());
            }
        }
    }
}
