/*
 * Draws an ImageView's content clipped to the largest circle that fits, with an optional
 * accent-coloured disc behind it and a stroked border on top. Code sets the border colour, the
 * gray filter and the fill flag.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import us.elrotro.conferenceappdemo.R;

/**
 * Round image with a coloured border. Gray shows the image without colour; fill accent paints the
 * circle behind the image in the accent colour.
 */
public class CustomCircularImageView extends ImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();
    private boolean fillAccent;

    public CustomCircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels, so a density-3 screen gets a 6 px border.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        fillPaint.setColor(getResources().getColor(R.color.accent));
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setGray(boolean gray) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        // Saturation 0 makes every pixel gray, and null removes the filter.
        setColorFilter(gray ? new ColorMatrixColorFilter(matrix) : null);
    }

    public void setFillAccent(boolean fillAccent) {
        this.fillAccent = fillAccent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Half the stroke is subtracted so the border stays inside the view: a 100x80 view at
        // density 2 gives 40 - 2 = 38.
        float radius = Math.min(cx, cy) - borderPaint.getStrokeWidth() / 2;
        if (fillAccent) {
            canvas.drawCircle(cx, cy, radius, fillPaint);
        }
        circle.reset();
        circle.addCircle(cx, cy, radius, Path.Direction.CW);
        // Only the image is clipped to the circle; the border drawn after restore is not.
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius, borderPaint);
    }
}
