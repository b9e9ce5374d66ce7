package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.CheckBox;

/**
 * CheckBox built in code for filter lists; its label uses the app's regular font.
 */
public class CustomCheckBox extends CheckBox {

    public CustomCheckBox(Context context) {
        super(context);
        setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }
}
