package com.adventnet.me.itom.framework.restapi;

// Stands in for the host's API registry: every API is allowed in every context.
public class APIContainer {
    public static boolean isAPIAllowedInContext(APIOperation operation) {
        return true;
    }

    public static boolean isAPIAllowedInContext(APIOperation operation, boolean probeContext) {
        return true;
    }
}
