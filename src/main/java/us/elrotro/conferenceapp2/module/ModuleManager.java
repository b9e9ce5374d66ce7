package us.elrotro.conferenceapp2.module;

import android.os.Bundle;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;
import us.elrotro.conferenceapp2.module.menu.MenuObserver;
import us.elrotro.conferenceapp2.module.news.NewsFilterFragment;

/**
 * Launches modules by their menu action, "<moduleType>/<moduleId>" (for example "news/3").
 */
public class ModuleManager {

    private static ModuleManager instance;

    public static ModuleManager getInstance() {
        if (instance == null) {
            instance = new ModuleManager();
        }
        return instance;
    }

    /**
     * Stores the action as the selected menu row, notifies the menu and shows the module full
     * screen in the main activity. Only news modules have a screen; other types show nothing new.
     */
    public void launchModuleAndFindSelection(String action) {
        SharedPrefManager.getInstance().set("SELECTED_MENU_ACTION", action);
        MenuObserver.update();

        String[] parts = action.split("/");
        MainFragmentActivity activity = MainFragmentActivity.getActivity();
        if (activity != null && parts.length == 2 && parts[0].equals("news")) {
            NewsFilterFragment fragment = new NewsFilterFragment();
            Bundle args = new Bundle();
            args.putString("moduleId", parts[1]);
            fragment.setArguments(args);
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment, NewsFilterFragment.TAG).commit();
        }
    }
}
