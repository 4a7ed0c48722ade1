// Stand-in for the Emarsys SDK's logger (not served here), not the real one: it writes each
// message to the Android log under its topic's tag.
package com.emarsys.core.util.log;

import android.util.Log;

public final class EMSLogger {
    private EMSLogger() {
    }

    public static void log(LogTopic topic, String message, Object... parameters) {
        Log.d(topic.getTag(), String.format(message, parameters));
    }
}
