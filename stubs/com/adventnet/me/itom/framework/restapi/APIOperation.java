package com.adventnet.me.itom.framework.restapi;

import java.util.HashMap;
import java.util.Map;

// Stands in for the host's API definition: only its properties, in a mutable map.
public class APIOperation {
    private final Map<String, Object> apiProperties = new HashMap<>();

    public Map<String, Object> getApiProperties() {
        return apiProperties;
    }
}
