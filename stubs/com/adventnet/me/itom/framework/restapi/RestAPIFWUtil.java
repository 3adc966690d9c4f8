package com.adventnet.me.itom.framework.restapi;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// Stands in for the host's API checks: all pass but scope, which needs an apiKey.
public class RestAPIFWUtil {
    private static final RestAPIFWUtil INSTANCE = new RestAPIFWUtil();

    public static RestAPIFWUtil getInstance() {
        return INSTANCE;
    }

    public boolean isAPIAccessibleForUser(APIOperation operation) {
        return true;
    }

    public boolean checkAndValidateOTP(APIOperation operation, HttpServletRequest request, HttpServletResponse response) {
        return true;
    }

    /**
     * skipPermissionScopeCheck is ignored; only whether an apiKey parameter is present is checked.
     */
    public void performScopeParamValidation(HttpServletRequest request, HttpServletResponse response, APIOperation operation, boolean skipPermissionScopeCheck) throws Exception {
        if (request.getParameter("apiKey") == null) {
            throw new Exception("The request has no apiKey");
        }
    }
}
