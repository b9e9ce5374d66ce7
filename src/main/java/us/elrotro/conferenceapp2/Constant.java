package us.elrotro.conferenceapp2;

import java.util.HashMap;
import java.util.Map;

import us.elrotro.conferenceappdemo.R;

/**
 * Server paths and news category resources. The conference server's address is a setting: the
 * system property "conference.server.url", read once when this class loads.
 */
public class Constant {

    private static final String SERVER_URL = System.getProperty("conference.server.url", "http://localhost:8765");

    public static final String APP_ID = "1";

    // The configuration is loaded from CONFIGURATION_MAIN + APP_ID.
    public static final String CONFIGURATION_MAIN = SERVER_URL + "/configuration/";
    public static final String CONFIGURATION_CONSULTANTS = SERVER_URL + "/consultants";
    public static final String CONFIGURATION_FAVOURITES = SERVER_URL + "/favourites";

    // News types mapped to their category colour and icon.
    public static final Map<String, Integer> NEWS_CATEGORIES_COLORS = new HashMap<>();
    public static final Map<String, Integer> NEWS_CATEGORIES_ICONS = new HashMap<>();

    static {
        NEWS_CATEGORIES_COLORS.put("news", R.color.news_news);
        NEWS_CATEGORIES_COLORS.put("facebook", R.color.news_facebook);
        NEWS_CATEGORIES_COLORS.put("twitter", R.color.news_twitter);
        NEWS_CATEGORIES_COLORS.put("youtube", R.color.news_youtube);
        NEWS_CATEGORIES_COLORS.put("rss", R.color.news_rss);
        NEWS_CATEGORIES_COLORS.put("instagram", R.color.news_instagram);

        NEWS_CATEGORIES_ICONS.put("news", R.drawable.news_icon_news);
        NEWS_CATEGORIES_ICONS.put("facebook", R.drawable.news_icon_facebook);
        NEWS_CATEGORIES_ICONS.put("twitter", R.drawable.news_icon_twitter);
        NEWS_CATEGORIES_ICONS.put("youtube", R.drawable.news_icon_youtube);
        NEWS_CATEGORIES_ICONS.put("rss", R.drawable.news_icon_rss);
        NEWS_CATEGORIES_ICONS.put("instagram", R.drawable.news_icon_instagram);
    }
}
