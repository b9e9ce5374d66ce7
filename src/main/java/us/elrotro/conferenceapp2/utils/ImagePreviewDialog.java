/*
 * Full-screen dialog that loads one image from a URL with Universal Image Loader into a zoomable
 * PhotoView. A spinning progress wheel, tinted with the given color, stays visible while loading;
 * on success it fades out and the image layout bounces in, and on failure or cancellation a toast
 * is shown and the dialog cancels itself.
 */
package us.elrotro.conferenceapp2.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import us.elrotro.conferenceapp2.customviews.CustomProgressWheel;
import us.elrotro.conferenceapp2.utils.graphics.CustomAnimationUtils;
import us.elrotro.conferenceappdemo.R;

public class ImagePreviewDialog extends Dialog {
    private String url;
    private Context context;
    private CustomProgressWheel progress;
    private View progressView;
    private View imageLayout;
    private PhotoView imageIv;
    private int color;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel instead
     * of four for ARGB_8888; the 250 ms fade-in runs only for images fetched from the network, not
     * from either cache.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .displayer(new FadeInBitmapDisplayer(250, true, false, false))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY).build();

    public ImagePreviewDialog(Context context, String url, int color) {
        super(context, R.style.ImagePreview);
        this.context = context;
        this.url = url;
        this.color = color;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_preview_dialog_layout);
        // The window is set to fill the screen in both directions so the image can use all of it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        imageIv = (PhotoView) findViewById(R.id.image);
        progress = (CustomProgressWheel) findViewById(R.id.progress);
        imageLayout = findViewById(R.id.image_layout);
        progressView = findViewById(R.id.progress_view);

        setUpProgress();

        imageLoader.displayImage(url, imageIv, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A completed load without a bitmap leaves the progress view on screen.
                if (loadedImage != null) {
                    startProgressAnimation();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progress.stopSpinning();
                progress.setProgress(0);
                Toast.makeText(context, context.getString(R.string.common_something_went_wrong),
                        Toast.LENGTH_SHORT).show();
                // cancel() dismisses the dialog and fires any cancel listener a caller set.
                cancel();
            }

            // A cancelled load is handled exactly like a failure.
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progress.stopSpinning();
                progress.setProgress(0);
                Toast.makeText(context, context.getString(R.string.common_something_went_wrong),
                        Toast.LENGTH_SHORT).show();
                cancel();
            }
        });

        // The wheel is reset and started after the load request; the listener callbacks are what
        // stop it.
        progress.setProgress(0);
        progress.spin();

    }

    private void setUpProgress() {
        progress.setBarColor(color);
        progress.setRimColor(color);
        progress.setTextColor(color);
        progress.setContourColor(color);
    }

    /**
     * Runs in two steps: the fade-out on the progress view first, and only when it ends is the
     * progress view removed, the wheel stopped and the bounce-in started on the image layout.
     */
    private void startProgressAnimation() {
        AnimationSet animOut = CustomAnimationUtils.alphaAndHideAnimation();
        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE rather than INVISIBLE so the finished progress view takes no space in the
                // layout.
                progressView.setVisibility(View.GONE);
                progress.stopSpinning();
                progress.setProgress(0);
                AnimationSet animIn = CustomAnimationUtils.alphaAndBounceAnimation();
                imageLayout.startAnimation(animIn);
                imageIv.setVisibility(View.VISIBLE);
            }
        });

        progressView.startAnimation(animOut);
    }
}
