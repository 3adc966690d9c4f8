package com.me.opmanager.extranet.remote.communication.fw;

import java.util.Map;

// Stands in for the host's transfer message: holds a map.
public class DataObject {
    private final Map<String, Object> data;

    public DataObject(Map<String, Object> data) {
        this.data = data;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
