// Stand-in for the TikTok Business SDK (analytics, not served here): it records the events the app tracks.
package com.tiktok;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TikTokBusinessSdk {
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static void trackEvent(String event) {
        // The event is only stored here, whereas the TikTok SDK reports tracked events to TikTok.
        events.add(event);
    }
}
