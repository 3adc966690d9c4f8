package com.adventnet.me.opmanager.server.api;

import org.json.JSONObject;

// Stands in for the host's JSON error replies.
public class JsonResponse {
    public String getErrorResponse(int code, String message) {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)).toString();
    }
}
