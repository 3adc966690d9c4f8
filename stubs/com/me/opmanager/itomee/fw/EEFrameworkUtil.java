package com.me.opmanager.itomee.fw;

// Stands in for the host's mode: scalability mode is the system property scalabilityMode.
public class EEFrameworkUtil {
    public static boolean isOPMEEScalabilityMode = Boolean.getBoolean("scalabilityMode");
}
