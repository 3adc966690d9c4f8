package com.me.opmanager.itomee.apifw;

/**
 * The request flows and their handlers. A code has one flag per flow, its own set; eeRequestFlow
 * names a flow by code, an API's EE_REQUEST_FLOW flags the flows it allows.
 */
public enum ITOMEEApiRequestFlow {
    CENTRAL_THEN_PROBE_WITH_PERSIST("10", new CentralThenProbeWithPersistHandler()),
    DIRECT_SINGLE("01", new DirectProbeRequestHandler());

    private final String code;
    private final ITOMEEApiRequestFlowHandler handler;

    ITOMEEApiRequestFlow(String code, ITOMEEApiRequestFlowHandler handler) {
        this.code = code;
        this.handler = handler;
    }

    public String getCode() {
        return code;
    }

    public ITOMEEApiRequestFlowHandler getHandler() {
        return handler;
    }
}
