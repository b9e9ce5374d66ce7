/*
 * Builds a column of checkboxes, one per news source of the module, that switch each source type
 * on or off. onCreate registers with ConfigurationManager and loads the sources for the moduleId
 * argument. onActivityCreated fills the layout, and every checkbox change is saved in
 * SharedPrefManager under the source type and posted sticky to the EventBus. When the
 * configuration changes, update rebuilds the list, or shows a deleted-content dialog if the module
 * is gone. onDestroy removes the observer that onCreate added.
 */
package us.elrotro.conferenceapp2.module.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.customviews.CustomCheckBox;
import us.elrotro.conferenceapp2.managers.GoogleAnalyticsManager;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.state_lists.CheckedEffectStateListDrawable;
import us.elrotro.conferenceappdemo.R;

public class NewsFilterFragment extends Fragment implements Observer {
    public final static String TAG = NewsFilterFragment.class.getName();

    private LinearLayout sourcesLayout;
    private String moduleId;
    /**
     * Kept separately from the views so that each checkbox listener can change its own item's
     * checked state.
     */
    private List<NewsFilterItem> newsFilters = new ArrayList<NewsFilterItem>();
    private List<NewsSourcesModel> sources;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so update can fire even while no view exists;
        // it then uses sourcesLayout.
        ConfigurationManager.getInstance().addObserver(this);
        // GET MODULE DATA (PUT IN FRAGMENT ARGUMENTS)
        Bundle args = getArguments();
        if (args != null) {
            // moduleId stays null if no arguments were set.
            moduleId = args.getString("moduleId");
        }
        // Loaded once here and reloaded only in update, so an onActivityCreated after a view
        // rebuild reuses this list.
        sources = NewsSourcesModel.getByModuleId(moduleId);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View root = inflater.inflate(R.layout.news_source_fragment_layout, container, false);
        sourcesLayout = (LinearLayout) root.findViewById(R.id.source_layout);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view is new, but the items of an earlier view are still held.
        newsFilters.clear();
        addSources();
    }

    /**
     * Assumes newsFilters and sourcesLayout are empty; both callers clear them first, otherwise
     * each source would appear twice.
     */
    private void addSources(){
        SharedPrefManager sharedPrefManager = SharedPrefManager.getInstance();

        for(NewsSourcesModel newsSource : sources){
            // Source types not in this switch are dropped and get no checkbox. Two sources of the
            // same type get two checkboxes that share one preference key.
            switch(newsSource.getType()){
                case "news":
                    // A type that has never been toggled defaults to checked.
                    newsFilters.add(new NewsFilterItem("news", newsSource.getName(), sharedPrefManager.getBoolean("news", true)));
                    break;
                case "facebook":
                    newsFilters.add(new NewsFilterItem("facebook", newsSource.getName(), sharedPrefManager.getBoolean("facebook", true)));
                    break;
                case "twitter":
                    newsFilters.add(new NewsFilterItem("twitter", newsSource.getName(), sharedPrefManager.getBoolean("twitter", true)));
                    break;
                case "youtube":
                    newsFilters.add(new NewsFilterItem("youtube", newsSource.getName(), sharedPrefManager.getBoolean("youtube", true)));
                    break;
                case "rss":
                    newsFilters.add(new NewsFilterItem("rss", newsSource.getName(), sharedPrefManager.getBoolean("rss", true)));
                    break;
                case "instagram":
                    newsFilters.add(new NewsFilterItem("instagram", newsSource.getName(), sharedPrefManager.getBoolean("instagram", true)));
                    break;
            }
        }
        for (final NewsFilterItem item : newsFilters){
            CustomCheckBox checkBox = new CustomCheckBox(getActivity());
            checkBox.setText(item.getLabel());
            checkBox.setPadding((int) getResources().getDimension(R.dimen.main_side_margin), 0, 0 ,0);
            // Picks the unchecked and checked icons for the type; every name here comes from the
            // cases above, so each item gets an icon.
            switch (item.getName()){
                case "news":
                    checkBox.setButtonDrawable(new CheckedEffectStateListDrawable(getResources().getDrawable(R.drawable.andro_news_checkbox_app_01),
                            getResources().getDrawable(R.drawable.andro_news_checkbox_app_02)));
                    break;
                case "facebook":
                    checkBox.setButtonDrawable(new CheckedEffectStateListDrawable(getResources().getDrawable(R.drawable.news_checkbox_fb_01),
                            getResources().getDrawable(R.drawable.news_checkbox_fb_02)));
                    break;
                case "twitter":
                    checkBox.setButtonDrawable(new CheckedEffectStateListDrawable(getResources().getDrawable(R.drawable.news_checkbox_twitt_01),
                            getResources().getDrawable(R.drawable.news_checkbox_twitt_02)));
                    break;
                case "youtube":
                    checkBox.setButtonDrawable(new CheckedEffectStateListDrawable(getResources().getDrawable(R.drawable.news_checkbox_youtube_01),
                            getResources().getDrawable(R.drawable.news_checkbox_youtube_02)));
                    break;
                case "rss":
                    checkBox.setButtonDrawable(new CheckedEffectStateListDrawable(getResources().getDrawable(R.drawable.news_checkbox_rss_01),
                            getResources().getDrawable(R.drawable.news_checkbox_rss_02)));
                    break;
                case "instagram":
                    checkBox.setButtonDrawable(new CheckedEffectStateListDrawable(getResources().getDrawable(R.drawable.news_checkbox_instagr_01),
                            getResources().getDrawable(R.drawable.news_checkbox_instagr_02)));
                    break;
            }
            // Set before the listener is attached, so restoring the saved state does not log
            // analytics, write the preference or post an event.
            if (item.isChecked()){
                checkBox.setChecked(true);
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    GoogleAnalyticsManager.logEvent(getActivity(), "Notifications - News List - Source Change", item.getName());
                    item.setChecked(isChecked);
                    // Stored under the type key that addSources reads, so a rebuild or the next start keeps it.
                    SharedPrefManager.getInstance().set(item.getName(), isChecked);
                    // Posted sticky so the news list receives the latest filter change even if it
                    // subscribes afterwards.
                    EventBus.getDefault().postSticky(new NewsFilterChangeEvent(item));
                }
            });
            // A 1-pixel full-width divider, with half-margin space above and below, follows each
            // checkbox.
            View view = new View(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(0,(int)getResources().getDimension(R.dimen.main_half_side_margin),0,(int)getResources().getDimension(R.dimen.main_half_side_margin));
            view.setLayoutParams(params);
            view.setBackgroundColor(getResources().getColor(R.color.divider_color));
            sourcesLayout.addView(checkBox);
            sourcesLayout.addView(view);
        }
    }



    @Override
    public void update(Observable observable, Object data) {
        // Other observables are ignored.
        if (observable instanceof ConfigurationManager) {
            // The module was removed from the configuration, so the user is told and nothing is
            // rebuilt.
            if (ModuleModel.get(moduleId) == null) {
                UIUtils.showContentDeletedDialog();
            } else {
                sources = NewsSourcesModel.getByModuleId(moduleId);
                // Both the items and their views are cleared because addSources appends to both.
                newsFilters.clear();
                sourcesLayout.removeAllViews();
                addSources();
            }
        }
    }

    @Override
    public void onDestroy(){
        ConfigurationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

}
