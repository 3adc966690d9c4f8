package com.adventnet.me.opmanager.utils;

// Stands in for the host's loggers: prints each line to standard error.
public class OpManagerLogger {
    public static final OpManagerLogger EE_APILOG = new OpManagerLogger();
    public static final OpManagerLogger EE_APIERR = new OpManagerLogger();

    public void log(String message, int level) {
        System.err.println(message);
    }

    public void fail(String message, Throwable cause) {
        System.err.println(message);
    }
}
