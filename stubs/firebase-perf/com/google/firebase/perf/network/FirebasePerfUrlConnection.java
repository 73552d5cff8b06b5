/*
 * Stand-in for Firebase Performance's URL connection instrumentation, which no registry serves
 * here: the connection is handed back unmeasured.
 */
package com.google.firebase.perf.network;

import java.io.IOException;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
