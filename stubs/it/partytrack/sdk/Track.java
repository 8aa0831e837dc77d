// Stand-in for the PartyTrack SDK's tracker (not served): only the members the PartyTrack plugin
// calls; it keeps what it is given (app id, key, events) instead of sending it.
package it.partytrack.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Track {
    public static int appId;
    public static String appKey;
    public static final List<String> events = new ArrayList<String>();

    public static void start(Context context, int id, String key) {
        appId = id;
        appKey = key;
    }

    public static void event(String name) {
        if (null == appKey) {
            return; // not started: nothing is tracked
        }
        events.add(name);
    }
}
