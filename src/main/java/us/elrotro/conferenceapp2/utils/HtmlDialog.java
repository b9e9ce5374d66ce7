/*
 * Dialog fragment without a title bar that renders an HTML string in a WebView; newInstance puts
 * the HTML into the fragment arguments and onCreateView reads it back.
 */
package us.elrotro.conferenceapp2.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import us.elrotro.conferenceappdemo.R;

public class HtmlDialog extends DialogFragment {

    @BindView(R.id.web_view)
    WebView webView;

    public static final String HTML = "html";

    public static HtmlDialog newInstance(String html) {
        HtmlDialog htmlDialog = new HtmlDialog();

        Bundle args = new Bundle();
        args.putString(HTML, html);
        htmlDialog.setArguments(args);

        return htmlDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_html, container, false);
        ButterKnife.bind(this, rootView);

        // With a null base URL the page loads as about:blank, so relative links in the HTML have
        // nothing to resolve against.
        webView.loadDataWithBaseURL(null, getArguments().getString(HTML), "text/html", "utf-8", null);
        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before content is added, which is why it happens
        // here, before the view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
