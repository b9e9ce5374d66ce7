package us.elrotro.conferenceapp2.module.menu;

import java.util.Observable;

/**
 * Observable singleton. Observers of the menu are notified when update() is called.
 */
public class MenuObserver extends Observable {

    private static MenuObserver instance;

    public static MenuObserver getInstance() {
        if (instance == null) {
            instance = new MenuObserver();
        }
        return instance;
    }

    public static void update() {
        MenuObserver.getInstance().setChanged();
        MenuObserver.getInstance().notifyObservers();
    }
}
