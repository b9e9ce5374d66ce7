package us.elrotro.conferenceapp2.module.banners;

/**
 * Where a banner shows: above or below a list, or as a popup dialog.
 */
public enum BannerType {
    TOP, DOWN, POPUP
}
