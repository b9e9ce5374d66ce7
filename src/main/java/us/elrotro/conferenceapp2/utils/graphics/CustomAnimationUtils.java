package us.elrotro.conferenceapp2.utils.graphics;

import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;

public class CustomAnimationUtils {

    /**
     * Fades the view out; it stays invisible when the animation ends.
     */
    public static AnimationSet alphaAndHideAnimation() {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(300);
        set.setFillAfter(true);
        return set;
    }

    /**
     * Fades the view in while it grows from 80% to full size around its centre with a bounce.
     */
    public static AnimationSet alphaAndBounceAnimation() {
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        ScaleAnimation scale = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scale.setInterpolator(new BounceInterpolator());
        set.addAnimation(scale);
        set.setDuration(500);
        return set;
    }
}
