package com.me.opmanager.extranet.remote.communication.fw;

import java.util.HashMap;

// Stands in for the host's message factory: wraps the map.
public class DataObjectUtil {
    public static DataObject getDataObject(HashMap<String, Object> data) {
        return new DataObject(data);
    }
}
