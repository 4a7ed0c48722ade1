// Stand-in for the Firebase Crashlytics SDK (not served here), not the real one: it records each
// reported exception so the app's error reports can be observed.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    private final List<Throwable> recordedExceptions = new ArrayList<>();

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void recordException(Throwable throwable) {
        recordedExceptions.add(throwable);
    }

    /** Each exception recorded so far, oldest first. */
    public List<Throwable> getRecordedExceptions() {
        return recordedExceptions;
    }
}
