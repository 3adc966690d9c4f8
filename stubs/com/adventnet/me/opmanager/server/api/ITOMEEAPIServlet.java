package com.adventnet.me.opmanager.server.api;

import com.adventnet.me.itom.framework.restapi.APIOperation;
import com.me.opmanager.itomee.OpmeeHandler;
import com.me.opmanager.itomee.apifw.ITOMEEApiRequestFlow;
import com.me.opmanager.itomee.apifw.MultiProbeRequestUtil;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

// Stands in for the host's API servlet: 404 on an entity no probe monitors, else echoes the parameters.
public class ITOMEEAPIServlet {

    public void processRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
        JSONObject params = new JSONObject();
        request.getParameterMap().forEach((name, values) -> params.put(name, values[0]));
        String reply = new JSONObject().put("result", params).toString();
        MultiProbeRequestUtil.RequestContext ctx = MultiProbeRequestUtil.parseCommonParams(request);
        for (String value : ctx.uniqueParameterValues) {
            if (OpmeeHandler.getInstance().getProbeID(ctx.requestType, value) == null) {
                reply = new JsonResponse().getErrorResponse(HttpServletResponse.SC_NOT_FOUND, "No probe monitors " + value);
            }
        }
        // The 404 stays only in the JSON body; the status is never set, so a
        // MockHttpServletResponse keeps its default 200.
        response.getWriter().write(reply);
    }

    // The host's part: hands args[0] (/api/path?name=value&...) to the first flow that accepts it.
    public static void main(String[] args) throws Exception {
        try (Reader in = new FileReader("stubs/host-data.properties")) {
            System.getProperties().load(in);
        }
        UriComponents uri = UriComponentsBuilder.fromUriString(args[0]).build();
        MockHttpServletRequest request = new MockHttpServletRequest("POST", uri.getPath());
        uri.getQueryParams().forEach((name, values) -> request.addParameter(name, values.toArray(new String[0])));
        APIOperation operation = new APIOperation();
        operation.getApiProperties().put("EE_REQUEST_FLOW", args[1]);
        for (ITOMEEApiRequestFlow flow : ITOMEEApiRequestFlow.values()) {
            MockHttpServletResponse response = new MockHttpServletResponse();
            if (flow.getHandler().validate(request, response, operation)) {
                flow.getHandler().handle(request, response);
                System.out.println(flow + ": " + response.getContentAsString());
                return;
            }
        }
        System.out.println("No request flow accepted the request.");
    }
}
