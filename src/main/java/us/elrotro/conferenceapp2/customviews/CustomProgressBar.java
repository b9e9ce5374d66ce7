package us.elrotro.conferenceapp2.customviews;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Frameless, non-cancelable dialog holding only a spinning progress bar.
 */
public class CustomProgressBar extends Dialog {

    public CustomProgressBar(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
