/*
 * Stand-in for Firebase Crash Reporting (com.google.firebase:firebase-crash), which no registry
 * serves: a report is written to the log instead of being sent to a crash service.
 */
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "reported", throwable);
    }
}
