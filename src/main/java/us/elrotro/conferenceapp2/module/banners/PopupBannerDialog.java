/*
 * Builds a title-less dialog fragment that loads a banner image and hands taps to a browser.
 * newInstance stores both addresses in the arguments bundle, so they survive the fragment being
 * recreated. onCreateView reads the image address when drawing and the redirect address only when
 * the image is tapped.
 */
package us.elrotro.conferenceapp2.module.banners;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import us.elrotro.conferenceappdemo.R;

/**
 * Shows a popup banner image. A tap on the image opens its redirect address in the browser, the
 * close control dismisses the dialog.
 */
public class PopupBannerDialog extends DialogFragment {
    public static final String TAG = PopupBannerDialog.class.getName();
    private static final String IMAGE_URL = "imageUrl";
    private static final String REDIRECT_URL = "redirectUrl";

    public static PopupBannerDialog newInstance(String imageUrl, String redirectUrl) {
        PopupBannerDialog dialog = new PopupBannerDialog();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, imageUrl);
        args.putString(REDIRECT_URL, redirectUrl);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.popup_banner_dialog, container, false);
        ImageView image = (ImageView) root.findViewById(R.id.popup_banner_image);
        // The image loads asynchronously into the view, so the dialog appears at once and the
        // picture fills in when it arrives.
        ImageLoader.getInstance().displayImage(getArguments().getString(IMAGE_URL), image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRedirectUrl(getArguments().getString(REDIRECT_URL));
            }
        });
        root.findViewById(R.id.popup_banner_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return root;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window feature has to be requested before content is set on the dialog, and that
        // happens after this method returns, so this leaves only the inflated layout without a
        // title bar.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * As BannersManager does: only a web address is opened, "http://" is added when missing, and
     * nothing happens without an app to open it.
     */
    private void openRedirectUrl(String url) {
        if (url != null && Patterns.WEB_URL.matcher(url).matches()) {
            if (!url.contains("http")) {
                url = "http://".concat(url);
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // resolveActivity returns null when no installed app handles the view intent; starting
            // the intent anyway would throw ActivityNotFoundException.
            if (browserIntent.resolveActivity(getContext().getPackageManager()) != null) {
                startActivity(browserIntent);
            }
        }
    }
}
