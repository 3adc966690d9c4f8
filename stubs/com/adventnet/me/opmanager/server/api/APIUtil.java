package com.adventnet.me.opmanager.server.api;

// Stands in for the host's API session: system property userId (default 1).
public class APIUtil {
    private static final APIUtil INSTANCE = new APIUtil();

    public static APIUtil getInstance() {
        return INSTANCE;
    }

    public long getUserId() {
        return Long.getLong("userId", 1);
    }
}
