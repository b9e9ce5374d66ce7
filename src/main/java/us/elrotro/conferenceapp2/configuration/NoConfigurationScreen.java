/*
 * Shows a full-screen dialog for when no configuration is available: a text that starts a new
 * configuration load when tapped, and a progress wheel driven by EventBus events. initialize
 * creates the shared instance, which registers itself on the event bus in its constructor; show,
 * dismiss and reset then work on that shared instance's dialog and views. Item-count and
 * download-percentage events are both mapped to a wheel arc of 0 to 360 degrees and a text of 0 to
 * 100. Cancelling the dialog calls MenuFragment.returnToMother in IS_MOTHER builds and otherwise
 * finishes the main activity.
 */
package us.elrotro.conferenceapp2.configuration;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.customviews.CustomProgressWheel;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.module.menu.MenuFragment;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.CustomLog;
import us.elrotro.conferenceappdemo.BuildConfig;
import us.elrotro.conferenceappdemo.R;

public class NoConfigurationScreen {

    private static NoConfigurationScreen instance;

    private static final String LOG_TAG = NoConfigurationScreen.class.getName();

    private Dialog noConfScreen;
    private CustomProgressWheel progress;
    private TextView noConfTv;
    private View progressView;

    public NoConfigurationScreen(Context context) {

        // From here on each new object receives progress events through the onEvent methods until
        // initialize or dismiss unregisters it.
        EventBus.getDefault().register(this);

        noConfScreen = new Dialog(context, android.R.style.Theme_Holo_Light_NoActionBar);
        noConfScreen.setContentView(R.layout.no_configuration_layout);
        // Because the dialog is cancelable, pressing back runs the cancel listener below.
        noConfScreen.setCancelable(true);
        noConfScreen.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(BuildConfig.IS_MOTHER) {
                    MenuFragment.returnToMother(MainFragmentActivity.getActivity());
                } else {
                    MainFragmentActivity.getActivity().finish();
                }
            }
        });

        progress = (CustomProgressWheel) noConfScreen.findViewById(R.id.progress);
        noConfTv = (TextView) noConfScreen.findViewById(R.id.no_conf_text);
        progressView = noConfScreen.findViewById(R.id.progress_view);
        // The wheel starts empty with the text 0.
        progress.setProgress(0);
        progress.setText(String.valueOf(0));

        noConfTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps without a network do nothing and leave the text visible for another try.
                if (NetworkUtils.isNetworkAvailable()) {
                    noConfTv.setVisibility(View.GONE);
                    progress.setProgress(0);
                    progress.spin();
                    // The parser's item counter is reset before the reload is requested, so the
                    // progress events count from zero.
                    JSONParser.setItemCounter(0);
                    progress.setText(String.valueOf(0));
                    progressView.setVisibility(View.VISIBLE);
                    NoConfigurationObserver.notifyApplication();
                }
            }
        });

    }

    /**
     * Stops the indeterminate spin once real counts arrive, then maps itemsCounter out of
     * allItemsCount to degrees and to a percentage. Example: 50 of 200 items gives 50 × 1.8 = 90
     * degrees and ceil(50 × 0.5) = 25 percent. With a total of zero the multiplier is infinite,
     * and the cast then gives 0 for zero items or is capped at 360 and 100 otherwise.
     */
    public void onEvent(UpdateConfigurationProgressEvent event) {
        if (progress.isSpinning()) {
            progress.stopSpinning();
        }
        if (progress != null) {
            int percent;
            // Below 360 items the count is scaled up and truncated; from 360 upward each item is a
            // fraction of a degree, and rounding up means a single counted item already shows one
            // degree, for example ceil(1 × 360/1000) = 1.
            if (event.getAllItemsCount() < 360) {
                float multiplier = 360f / event.getAllItemsCount();
                percent = (int) (event.getItemsCounter() * multiplier);
                progress.setProgress(percent <= 360 ? percent : 360);
            } else {
                float step = (float) 360 / event.getAllItemsCount();
                percent = (int) Math.ceil(event.getItemsCounter() * step);
                progress.setProgress(percent <= 360 ? percent : 360);
            }

            // The same split for the text, with 100 in place of 360.
            if (event.getAllItemsCount() < 100) {
                float multiplier = 100f / event.getAllItemsCount();
                percent = (int) (event.getItemsCounter() * multiplier);
                progress.setText(String.valueOf(percent > 100 ? 100 : percent));
            } else {
                float step = (float) 100 / event.getAllItemsCount();
                percent = (int) Math.ceil(event.getItemsCounter() * step);
                progress.setText(String.valueOf(percent > 100 ? 100 : percent));
            }
        }
    }

    public void onEvent(UpdateDownloadingProgressEvent event) {
        if (progress != null) {
            // Treats the event's progress as a percentage, which is shown as text as it is; × 3.6
            // turns it into degrees, so 50 becomes 180.
            progress.setProgress((int) (event.getProgress() * 3.6f));
            progress.setText(String.valueOf(event.getProgress()));
        }
    }

    /**
     * Replaces the instance; the previous one leaves the event bus.
     */
    public static void initialize(Context context) {
        // Unregistering stops the old object from updating views of a dialog that is no longer
        // used.
        if (instance != null) {
            EventBus.getDefault().unregister(instance);
        }
        instance = new NoConfigurationScreen(context);
        CustomLog.debug(LOG_TAG, "Initialized.");
    }

    public void reset(){
        // Works on the shared instance, whichever object it is called on, hiding the progress area
        // and bringing the tappable text back.
        instance.progressView.setVisibility(View.GONE);
        instance.noConfTv.setVisibility(View.VISIBLE);
    }

    public static NoConfigurationScreen getInstance() {
        return instance;
    }

    public boolean isShowing() {
        // False once dismiss has cleared the dialog reference.
        return noConfScreen != null && instance.noConfScreen.isShowing();
    }

    public void show() {
        // After dismiss the reference is null, so this only logs until initialize builds a new
        // dialog.
        if (instance.noConfScreen == null) {
            CustomLog.debug(LOG_TAG, "NoConfigurationScreen.getInstance().noConfigurationScreen is null. You must initialize NoConfigurationScreen.");
        } else if (!isShowing()) {
            CustomLog.debug(LOG_TAG, "Showing.");
            instance.noConfScreen.show();
        } else {
            CustomLog.debug(LOG_TAG, "Already shown.");
        }
    }

    public void dismiss() {
        // Unregisters first, even when the dialog is already dismissed, so this object gets no
        // more progress events.
        EventBus.getDefault().unregister(this);
        if (instance.noConfScreen == null) {
            CustomLog.debug(LOG_TAG, "NoConfigurationScreen.getInstance().noConfigurationScreen is null. You must initialize NoConfigurationScreen.");
        } else if (isShowing()) {
            CustomLog.debug(LOG_TAG, "Dismissing.");
            instance.noConfScreen.dismiss();
            // Dropping the reference means this dialog cannot be shown again; initialize must
            // build a new one.
            instance.noConfScreen = null;
        } else {
            CustomLog.debug(LOG_TAG, "Already dismissed.");
        }
    }
}
