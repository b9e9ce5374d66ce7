/*
 * Shows one popup banner per qualifying visit as a non-cancelable dialog, rotating through popup
 * banners between visits. updateEntranceCounterForPopup must run before loadBanners, since it
 * alone sets isPopupToDisplay and without it handleRotation shows nothing. loadBanners gathers
 * POPUP banners, handleRotation picks the one after the id last stored under
 * KEY_RECENTLY_SHOWN_AGENDA_POPUP, and displayPopup shows it and clears the flag.
 */
package us.elrotro.conferenceapp2.module.banners;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.managers.SharedPrefManager;

public class PopupManager {
    private final static String KEY_RECENTLY_SHOWN_AGENDA_POPUP = "KEY_RECENTLY_SHOWN_AGENDA_POPUP";
    private static final String KEY_POPUP = "KEY_POPUP_VIEW_COUNTER";
    private FragmentManager fragmentManager;
    private SharedPrefManager _prefManager;
    private List<BannerModel> banners = new ArrayList<>();
    private final static int UNKNOWN_ID = -1;
    /**
     * Set by updateEntranceCounterForPopup and cleared by displayPopup, so at most one dialog
     * appears per qualifying update.
     */
    private boolean isPopupToDisplay;

    public PopupManager(Activity activity, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        _prefManager = SharedPrefManager.getInstance();
    }

    public void loadBanners() {
        List<BannersComponentModel> bannersComponents = BannersComponentModel.getAll();
        if (bannersComponents != null && bannersComponents.size() != 0) {
            BannersComponentModel bannersComponent = bannersComponents.get(0);
            if (bannersComponent != null) {
                List<BannerModel> bannerModelList = BannerModel.getAll();
                for (BannerModel bannerModel : bannerModelList) {
                    if (bannerModel.getType() == BannerType.POPUP) {
                        banners.add(bannerModel);
                    }
                }
                prepareBanners();
            }
        }
    }

    public void updateEntranceCounterForPopup() {
        int viewsCounter = _prefManager.getInt(KEY_POPUP, 0);
        // The popup is allowed when the stored popupCounterView value minus one is a multiple of
        // three: the default 1 gives (1 - 1) % 3 = 0 and qualifies, 2 and 3 do not, 4 does.
        // KEY_POPUP only grows on qualifying calls.
        if ((_prefManager.getInt("popupCounterView", 1) - 1 ) % 3 == 0) {
            isPopupToDisplay = true;
            viewsCounter += 1;
        }

        _prefManager.set(KEY_POPUP, viewsCounter);
    }

    private void prepareBanners() {
        List<BannerModel> bannerModelsPopup;

        if (banners != null) {
            bannerModelsPopup = new ArrayList<>();
            for (BannerModel bannerModel : banners) {
                if (bannerModel.getType() == BannerType.POPUP) {
                    bannerModelsPopup.add(bannerModel);
                }
            }

            handleRotation(bannerModelsPopup, BannerType.POPUP);
        }
    }

    private void handleRotation(List<BannerModel> bannerModels, BannerType bannerType) {
        int bannerId = getShownBannerId(bannerType);

        boolean useNext = false;
        BannerModel bannerModel;

        // Same wrap-around rotation as the top and bottom banners: with ids [3, 7] and 7 last
        // shown, the loop finds no successor and 3 is shown.
        if (bannerModels.size() > 0 && isPopupToDisplay) {
            if (bannerId != UNKNOWN_ID) {
                for (int i = 0; i < bannerModels.size(); i++) {
                    if (useNext) {
                        bannerModel = bannerModels.get(i);
                        showBanner(bannerModel);
                        return;
                    }

                    bannerModel = bannerModels.get(i);
                    if (bannerModel.getId() == bannerId) {
                        useNext = true;
                    }
                }
            }

            showBanner(bannerModels.get(0));
        }
    }

    private int getShownBannerId(BannerType bannerType) {
        int shownBannerId = UNKNOWN_ID;

        switch (bannerType) {
            case POPUP:
                shownBannerId = _prefManager.getInt(KEY_RECENTLY_SHOWN_AGENDA_POPUP, UNKNOWN_ID);
                break;
        }

        return shownBannerId;
    }

    private void showBanner(BannerModel banner) {
        if (banner != null) {
            displayPopup(banner);
            _prefManager.set(KEY_RECENTLY_SHOWN_AGENDA_POPUP, banner.getId());
        }
    }

    private void displayPopup(BannerModel banner) {
        if (isPopupToDisplay) {
            isPopupToDisplay = false;
            // The dialog uses the popup-specific image when one exists, else the regular banner
            // image; with cancelable off, back presses and outside taps do not dismiss it.
            DialogFragment popupDialog = PopupBannerDialog.newInstance(banner.getPopupUrl() != null ? banner.getPopupUrl() : banner.getBannerUrl(), banner.getRedirectUrl());
            popupDialog.setCancelable(false);
            popupDialog.show(fragmentManager, PopupBannerDialog.TAG);
        }
    }
}
