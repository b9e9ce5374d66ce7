/*
 * Picks and displays top and bottom banner images for a fragment, rotating through the available
 * banners between visits. loadBanners collects the banners tied to a component id, and
 * prepareBanners splits them by slot. handleRotation then chooses, for each slot, the banner after
 * the one whose id was last stored in SharedPrefManager. showBanner loads that image into the
 * slot's ImageView with Universal Image Loader, wires a click that opens the redirect URL in a
 * browser, and stores the shown id. setBannerImageViews has to be called before loadBanners;
 * otherwise setupBannerView skips the null views.
 */
package us.elrotro.conferenceapp2.module.banners;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.module.BaseFragment;

public class BannersManager {

    /**
     * Keys under which the id of the last banner shown in each slot is stored, with separate
     * agenda and speakers sets so each screen rotates on its own.
     */
    private final static String KEY_RECENTLY_SHOWN_AGENDA_TOP = "KEY_RECENTLY_SHOWN_AGENDA_TOP";
    private final static String KEY_RECENTLY_SHOWN_AGENDA_BOTTOM = "KEY_RECENTLY_SHOWN_AGENDA_BOTTOM";
    private final static String KEY_RECENTLY_SHOWN_AGENDA_POPUP = "KEY_RECENTLY_SHOWN_AGENDA_POPUP";
    private final static String KEY_RECENTLY_SHOWN_SPEAKERS_TOP = "KEY_RECENTLY_SHOWN_SPEAKERS_TOP";
    private final static String KEY_RECENTLY_SHOWN_SPEAKERS_BOTTOM = "KEY_RECENTLY_SHOWN_SPEAKERS_BOTTOM";
    private final static String KEY_RECENTLY_SHOWN_SPEAKERS_POPUP = "KEY_RECENTLY_SHOWN_SPEAKERS_POPUP";

    /**
     * Returned by getShownBannerId when no id has been stored, which makes handleRotation start
     * from the first banner.
     */
    private final static int UNKNOWN_ID = -1;

    private BaseFragment fragment;

    /**
     * Preferences key for the popup visit counter; each manager instance counts under the key it
     * was given.
     */
    private String sharedPreferencesCounterKey;

    private SharedPrefManager _prefManager;

    /**
     * Filled by loadBanners with the requested component's banners plus every popup banner;
     * prepareBanners reads only this list.
     */
    private List<BannerModel> banners = new ArrayList<>();

    private ImageView topBannerImageView;
    private ImageView downBannerImageView;

    /**
     * UIL configurations
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Images are cached in memory and on disk, decoded as RGB_565 (two bytes per pixel instead of
     * four) and scaled exactly to the view; the 250 ms fade-in runs only for images fetched from
     * the network.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new FadeInBitmapDisplayer(250, true, false, false))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();

    public BannersManager(BaseFragment fragment, String sharedPreferencesCounterKey) {
        this.fragment = fragment;
        this.sharedPreferencesCounterKey = sharedPreferencesCounterKey;

        _prefManager = SharedPrefManager.getInstance();
    }

    public void setBannerImageViews(ImageView topBannerImageView, ImageView downBannerImageView) {
        this.topBannerImageView = topBannerImageView;
        this.downBannerImageView = downBannerImageView;
    }

    /**
     * Cycles the stored counter through 0, 1, 2 and back to 0: a stored 2 becomes 0, anything else
     * grows by one, and a missing value reads as 0 and becomes 1.
     */
    public void updateEntranceCounterForPopup() {
        int viewsCounter = _prefManager.getInt(sharedPreferencesCounterKey, 0);
        if (viewsCounter == 2) {
            viewsCounter = 0;
        } else {
            viewsCounter += 1;
        }

        _prefManager.set(sharedPreferencesCounterKey, viewsCounter);
    }

    /**
     * Does nothing unless the fragment is visible and at least one banners component exists with a
     * non-null first entry; the component only gates loading, its content is not read.
     */
    public void loadBanners(String componentId, boolean isAgenda) {
        if (this.fragment.isFragmentVisible()) {
            List<BannersComponentModel> bannersComponents = BannersComponentModel.getAll();
            if (bannersComponents != null && bannersComponents.size() != 0) {
                BannersComponentModel bannersComponent = bannersComponents.get(0);
                if (bannersComponent != null) {
                    List<BannerModel> bannerModelList = BannerModel.getAll();
                    BannerModel bannerModel;
                    for (int i = 0; i < bannerModelList.size(); i++) {
                        bannerModel = bannerModelList.get(i);

                        // componentId must hold an int: it is parsed for each banner that has a
                        // source component id, so a non-numeric string throws
                        // NumberFormatException here.
                        if (bannerModel.getSourceComponentId() != null
                                && bannerModel.getSourceComponentId() == Integer.parseInt(componentId)) {
                            banners.add(bannerModel);
                        } else if (bannerModel.getType() == BannerType.POPUP) {
                            banners.add(bannerModel);
                        }
                    }

                    prepareBanners(isAgenda);
                }
            }
        }
    }

    private void prepareBanners(boolean isAgenda) {
        List<BannerModel> bannerModelsTop;
        List<BannerModel> bannerModelsDown;

        if (banners != null) {
            bannerModelsTop = new ArrayList<>();
            bannerModelsDown = new ArrayList<>();
            BannerModel bannerModel;

            for (int i = 0; i < banners.size(); i++) {
                bannerModel = banners.get(i);

                switch (bannerModel.getType()) {
                    case TOP:
                        bannerModelsTop.add(bannerModel);
                        break;
                    case DOWN:
                        bannerModelsDown.add(bannerModel);
                        break;
                }
            }

            // Each slot rotates independently; an empty list for a slot leaves its view and its
            // stored id untouched.
            handleRotation(bannerModelsTop, BannerType.TOP, isAgenda);
            handleRotation(bannerModelsDown, BannerType.DOWN, isAgenda);
        }
    }

    /**
     * Shows the banner that follows the last-shown id in list order, wrapping to the first. With
     * ids [5, 8, 9]: last 8 shows 9; last 9 ends the loop with no successor and falls through to
     * 5; an id no longer in the list, or none stored, also gives 5.
     */
    private void handleRotation(List<BannerModel> bannerModels, BannerType bannerType, boolean isAgenda) {
        int bannerId = getShownBannerId(bannerType, isAgenda);

        boolean useNext = false;
        BannerModel bannerModel;

        if (bannerModels.size() > 0) {
            if (bannerId != UNKNOWN_ID) {
                for (int i = 0; i < bannerModels.size(); i++) {
                    if (useNext) {
                        bannerModel = bannerModels.get(i);
                        showBanner(bannerModel, isAgenda);
                        return;
                    }

                    bannerModel = bannerModels.get(i);
                    if (bannerModel.getId() == bannerId) {
                        useNext = true;
                    }
                }
            }

            showBanner(bannerModels.get(0), isAgenda);
        }
    }

    private void showBanner(BannerModel banner, boolean isAgenda) {
        if (banner != null) {
            BannerType type = banner.getType();
            switch (type) {
                case TOP:
                    setupBannerView(topBannerImageView, banner);
                    // The id is stored even when the slot's ImageView was never set, so rotation
                    // advances although nothing is displayed.
                    _prefManager.set(isAgenda ? KEY_RECENTLY_SHOWN_AGENDA_TOP : KEY_RECENTLY_SHOWN_SPEAKERS_TOP, banner.getId());
                    break;
                case DOWN:
                    setupBannerView(downBannerImageView, banner);
                    _prefManager.set(isAgenda ? KEY_RECENTLY_SHOWN_AGENDA_BOTTOM : KEY_RECENTLY_SHOWN_SPEAKERS_BOTTOM, banner.getId());
                    break;
            }
        }
    }

    private int getShownBannerId(BannerType bannerType, boolean isAgenda) {
        int shownBannerId = UNKNOWN_ID;

        switch (bannerType) {
            case TOP:
                shownBannerId = _prefManager.getInt(isAgenda ? KEY_RECENTLY_SHOWN_AGENDA_TOP : KEY_RECENTLY_SHOWN_SPEAKERS_TOP, UNKNOWN_ID);
                break;
            case DOWN:
                shownBannerId = _prefManager.getInt(isAgenda ? KEY_RECENTLY_SHOWN_AGENDA_BOTTOM : KEY_RECENTLY_SHOWN_SPEAKERS_BOTTOM, UNKNOWN_ID);
                break;
        }

        return shownBannerId;
    }

    private void setupBannerView(ImageView bannerImageView, BannerModel banner) {
        if (bannerImageView != null) {
            // The redirect URL rides on the view tag so the click listener reads it from the
            // clicked view.
            bannerImageView.setTag(banner.getRedirectUrl());

            // Without an image URL the view gets no image, no click handler and no visibility
            // change, keeping whatever state the layout gave it.
            if (banner.getBannerUrl() != null) {
                imageLoader.displayImage(banner.getBannerUrl(), bannerImageView, options);
                bannerImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = (String) v.getTag();

                        if (url != null) {
                            if (Patterns.WEB_URL.matcher(url).matches()) {
                                if (!url.contains("http")) {
                                    url = "http://".concat(url);
                                }

                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                // Checking for a handling activity first avoids the
                                // ActivityNotFoundException startActivity would throw when nothing
                                // can open the URL.
                                if (browserIntent.resolveActivity(fragment.getContext().getPackageManager()) != null) {
                                    fragment.getContext().startActivity(browserIntent);
                                }
                            }
                        }
                    }
                });

                bannerImageView.setVisibility(View.VISIBLE);
            }
        }
    }
}
