package com.adventnet.me.opmanager.server.util;

import java.util.Arrays;

// Stands in for the host's probe access, read from system properties.
public class UserUtil {
    private static final UserUtil INSTANCE = new UserUtil();

    public static UserUtil getInstance() {
        return INSTANCE;
    }

    public boolean userSpecificProbeAccessEnabled() {
        return Boolean.getBoolean("userSpecificProbeAccess");
    }

    public boolean isAllProbesAccessUser(long userId) {
        return "all".equals(System.getProperty("user." + userId + ".probes"));
    }

    public boolean checkIfUserHasAccessToProbe(long userId, long probeId) {
        // Entries match verbatim, so "1, 2" grants probe 1 but not probe 2.
        return isAllProbesAccessUser(userId)
                || Arrays.asList(System.getProperty("user." + userId + ".probes", "").split(",")).contains(String.valueOf(probeId));
    }
}
