package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose typeface is chosen by a font code: 2 regular, 9 condensed, 10 condensed bold,
 * 12 bold. Any other code keeps the current typeface.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFont(int font) {
        switch (font) {
            case 2:
                setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                break;
            case 9:
                setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
                break;
            case 10:
                setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
                break;
            case 12:
                setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                break;
        }
    }
}
