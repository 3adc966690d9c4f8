package com.me.opmanager.itomee.apifw;

import com.adventnet.me.itom.framework.restapi.APIOperation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A way of carrying an API request to Probes: validate tells if it takes the request.
 */
public interface ITOMEEApiRequestFlowHandler {

    boolean validate(HttpServletRequest request, HttpServletResponse response, APIOperation operation);

    void handle(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
