package us.elrotro.conferenceapp2.utils.listeners;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fades a loaded image in the first time its address is shown in this run; later displays of the
 * same address appear at once unless animateAlways is set.
 */
public class AnimateImageDisplayListener extends SimpleImageLoadingListener {
    private static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());
    private final boolean animateAlways;

    public AnimateImageDisplayListener(boolean animateAlways) {
        this.animateAlways = animateAlways;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null && (displayedImages.add(imageUri) || animateAlways)) {
            FadeInBitmapDisplayer.animate((ImageView) view, 500);
        }
    }
}
