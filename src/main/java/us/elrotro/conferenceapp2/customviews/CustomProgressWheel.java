/*
 * Draws a circular progress indicator: a rim with two thin contours, an accent bar along the rim
 * and centred text. setProgress sweeps the bar clockwise from the top by that many degrees. spin()
 * makes onDraw turn a 90-degree arc and schedule its next frame until stopSpinning is called.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import us.elrotro.conferenceappdemo.R;

/**
 * Circular progress: a rim with a thin contour on both edges, a bar whose length is the progress
 * in degrees (0-360, from the top, clockwise) and a text in the middle. While spinning, a
 * quarter-circle bar turns around the rim instead.
 */
public class CustomProgressWheel extends View {
    /**
     * Degrees per frame: with a 16 ms delay, one turn takes 36 frames, about 0.6 s.
     */
    private static final int SPIN_STEP = 10;
    private static final long FRAME_DELAY = 16;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint contourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private int spinStart;
    private String text = "";
    private boolean spinning;

    public CustomProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Bar and rim share the 8 dp stroke, and the contour is then narrowed to 1 dp.
        for (Paint paint : new Paint[]{barPaint, rimPaint, contourPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(8 * density);
        }
        contourPaint.setStrokeWidth(density);
        barPaint.setColor(getResources().getColor(R.color.accent));
        rimPaint.setColor(0xFFDDDDDD);
        contourPaint.setColor(0xFFAAAAAA);
        textPaint.setColor(0xFF444444);
        textPaint.setTextSize(20 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int degrees) {
        progress = degrees;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setContourColor(int color) {
        contourPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = rimPaint.getStrokeWidth() / 2;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Room is left for half the rim and one contour: a 200 px square at density 2 gives 100 -
        // 8 - 2 = 90.
        float radius = Math.min(cx, cy) - half - contourPaint.getStrokeWidth();
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, rimPaint);
        canvas.drawCircle(cx, cy, radius + half, contourPaint);
        canvas.drawCircle(cx, cy, radius - half, contourPaint);
        if (spinning) {
            canvas.drawArc(bounds, spinStart - 90, 90, false, barPaint);
            // The modulo keeps the start within 0 to 350, and each drawn frame posts the next only
            // while spinning is true.
            spinStart = (spinStart + SPIN_STEP) % 360;
            postInvalidateDelayed(FRAME_DELAY);
        } else {
            // An angle of -90 starts at the top, so a progress of 90 fills the top-right quarter,
            // and 360 or more draws the full ring.
            canvas.drawArc(bounds, -90, progress, false, barPaint);
        }
        // Subtracting half of descent plus ascent centres the text, rather than its baseline, on
        // cy.
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
