// Stand-in for Firebase Messaging, which no registry serves: it keeps the subscribed topics.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    /**
     * The real class has no readable topic set.
     */
    public final Set<String> topics = new LinkedHashSet<>();

    /** The instance. */
    public static synchronized FirebaseMessaging c() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    /** Subscribes to a topic. */
    public Task<Void> a(String topic) {
        topics.add(topic);
        return new Task<>();
    }
}
