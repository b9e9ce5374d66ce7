// Stands in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging). The registry serves that
// package only in versions built on AndroidX, and its FirebaseMessaging needs an initialised FirebaseApp with
// a Firebase project's credentials and Google's servers, none of which can be had here. It keeps the topics
// the app leaves, readable by tests.
package com.google.firebase.messaging;

import java.util.ArrayList;
import java.util.List;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final List<String> unsubscribedTopics = new ArrayList<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void unsubscribeFromTopic(String topic) {
        unsubscribedTopics.add(topic);
    }

    public List<String> getUnsubscribedTopics() {
        return unsubscribedTopics;
    }
}
