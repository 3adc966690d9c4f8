package com.adventnet.me.opmanager.server.util;

// Stands in for the host's group users: system property intfGroupUserLoginID.
public class GroupUserUtil {
    private static final GroupUserUtil INSTANCE = new GroupUserUtil();

    public static GroupUserUtil getInstance() {
        return INSTANCE;
    }

    public Long getIntfGroupUserLoginID() {
        return Long.getLong("intfGroupUserLoginID");
    }
}
