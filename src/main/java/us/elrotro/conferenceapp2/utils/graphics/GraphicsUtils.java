package us.elrotro.conferenceapp2.utils.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class GraphicsUtils {

    /**
     * Returns the drawable as a new bitmap painted in the colour, keeping the drawable's shape
     * (its transparent parts stay transparent).
     */
    public static Bitmap backgroundColorImage(Resources resources, int drawableResId, int color) {
        Bitmap source = BitmapFactory.decodeResource(resources, drawableResId);
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
