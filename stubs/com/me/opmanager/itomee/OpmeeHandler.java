package com.me.opmanager.itomee;

// Stands in for the host's probe registry, read from system properties.
public class OpmeeHandler {
    private static final OpmeeHandler INSTANCE = new OpmeeHandler();

    public static OpmeeHandler getInstance() {
        return INSTANCE;
    }

    public String getProbeName(String probeId) {
        return System.getProperty("probe." + probeId);
    }

    public String getProbeID(String moduleType, String value) {
        return System.getProperty(moduleType + "." + value);
    }
}
