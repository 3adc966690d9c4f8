/*
 * Validates and runs a request that must succeed on the central server before it is sent to
 * probes. validate requires the flow, module type and module identifier parameters plus a
 * configured flow, rejects interface group users and users without access to every probe, and then
 * requires a flow-code match along with the container, user access and scope checks. handle first
 * builds one request map per probe, then runs the request locally through the API servlet,
 * capturing its output. The probe maps are sent only if that captured response has no "error" key.
 * The client gets an error JSON or an "initiated" message, never the probe results.
 */
package com.me.opmanager.itomee.apifw;

import com.adventnet.me.itom.framework.restapi.APIContainer;
import com.adventnet.me.itom.framework.restapi.APIOperation;
import com.adventnet.me.itom.framework.restapi.RestAPIFWUtil;
import com.adventnet.me.opmanager.server.api.APIServletRequestWrapper;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.api.ITOMEEAPIResponseWrapper;
import com.adventnet.me.opmanager.server.api.ITOMEEAPIServlet;
import com.adventnet.me.opmanager.server.api.JsonResponse;
import com.adventnet.me.opmanager.server.util.GroupUserUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.me.opmanager.extranet.remote.communication.fw.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.itomee.OpmeeHandler;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class CentralThenProbeWithPersistHandler implements ITOMEEApiRequestFlowHandler {

    @Override
    public boolean validate(HttpServletRequest request, HttpServletResponse response, APIOperation operation) {
        String eeRequestFlowParam = request.getParameter("eeRequestFlow");
        String eeReqFlowConfiguredValue = (String) operation.getApiProperties().get("EE_REQUEST_FLOW");
        String moduleType = request.getParameter("moduleType");     //in this flow module type is required.
        String moduleIdentifier = request.getParameter("moduleIdentifier");
        // Any one null rejects the request before the user and permission checks run, so a missing
        // moduleType or moduleIdentifier is logged here rather than failing later in handle.
        if (eeRequestFlowParam == null || eeReqFlowConfiguredValue == null || moduleType == null || moduleIdentifier == null) {
            OpManagerLogger.EE_APILOG.log("EEREQUESTHANDLER :: multiProbeRequestHandler :: Missing required parameters in request. eeRequestFlow: " +
                                     eeRequestFlowParam + ", eeReqFlowConfiguredValue: " + eeReqFlowConfiguredValue + ", moduleType: " + moduleType +
                                     ", moduleIdentifier: " + moduleIdentifier, 3);
            return false;
        }

        // Block the request when an interface group user is logged in.
        if (GroupUserUtil.getInstance().getIntfGroupUserLoginID() != null) {
            OpManagerLogger.EE_APILOG.log("EEREQUESTHANDLER :: multiProbeRequestHandler :: Request URI : " + request.getRequestURI() + " is blocked. Interface Group User logged in.", 3);
            return false;
        }

        // Probe Specific User
        if(UserUtil.getInstance().userSpecificProbeAccessEnabled() && !UserUtil.getInstance().isAllProbesAccessUser(APIUtil.getInstance().getUserId())){
            OpManagerLogger.EE_APILOG.log("EEREQUESTHANDLER :: multiProbeRequestHandler :: Request URI : " + request.getRequestURI() + " is blocked. User : "
                    +  APIUtil.getInstance().getUserId() + " doesn't have access to all Probes", 3);
            return false;
        }
        // if in APIContainer, this API is configured to flow in provided flow only. If yes proceed.
        return ITOMEEApiRequestFlow.CENTRAL_THEN_PROBE_WITH_PERSIST.getCode().equals(eeRequestFlowParam) && isAllowed(eeReqFlowConfiguredValue) &&
                    APIContainer.isAPIAllowedInContext(operation) && APIContainer.isAPIAllowedInContext(operation, true)
                    && RestAPIFWUtil.getInstance().isAPIAccessibleForUser(operation)
                    && isScopeAllowed(request, response, operation, false);
    }


    /**
     * Turns any exception from scope parameter validation into false after logging it; validate
     * passes false, so the permission scope check is not skipped.
     */
    private boolean isScopeAllowed(HttpServletRequest request, HttpServletResponse response, APIOperation operation, boolean skipPermissionScopeCheck) {

        try {
            RestAPIFWUtil.getInstance().performScopeParamValidation(request, response, operation, skipPermissionScopeCheck);
            return true;
        } catch (Exception e) {
            OpManagerLogger.EE_APIERR.fail("EEREQUESTHANDLER :: multiProbeRequestHandler :: Exception while scope validation : " + e.getMessage(), e);
        }
        return false;
    }

    /**
     * Walks the two flow codes position by position and returns true at the first position where
     * both hold '1'. For example, a code of "0100" matches a configured "1100" at index 1 but not
     * a configured "1010". The loop runs over this flow's code length, so the configured string
     * must be at least that long.
     */
    private boolean isAllowed(String configuredFlow) {

        // allowed if any flag set in this flow's code is also set in the configured flow.
        for(int i=0; i< ITOMEEApiRequestFlow.CENTRAL_THEN_PROBE_WITH_PERSIST.getCode().length(); i++) {
            if(((ITOMEEApiRequestFlow.CENTRAL_THEN_PROBE_WITH_PERSIST.getCode().charAt(i)) == '1') && (configuredFlow.charAt(i) == '1')) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Supplies the request type, module identifier and unique parameter values that the
        // per-probe grouping and wrappers below rely on.
        MultiProbeRequestUtil.RequestContext ctx = MultiProbeRequestUtil.parseCommonParams(request);

        // Groups the parameter values by probe ID, giving one combined value string per probe.
        Map<String, String> probeIdWithParams = MultiProbeRequestUtil.getProbeIDWithParams(ctx.uniqueParameterValues, ctx.requestType);

        //Collecting probe requests, sent to the Probes once Central has processed the request
        Map<String, HashMap> allProbeRequests = new HashMap<>();
        for (Map.Entry<String, String> entry : probeIdWithParams.entrySet()) {
            String probeId = entry.getKey();
            String allValues = entry.getValue();
            // Each probe gets its own wrapper around the original request, carrying only that
            // probe's values. eeProbeID is replaced so that the map built from the wrapper names
            // that probe.
            APIServletRequestWrapper probeRequest  = MultiProbeRequestUtil.setParam(request,allValues, ctx.requestType, ctx.moduleIdentifier);

            //setting eeProbeID
            probeRequest.removeParameter("eeProbeID");
            probeRequest.setParameter("eeProbeID",probeId);
            // The maps are only collected at this point, so a central failure leaves every probe
            // untouched.
            allProbeRequests.put(probeId, MultiProbeRequestUtil.processMultiProbeRequest(probeRequest));

        }

        boolean isCentralProcessed = processRequestInCentral(request, response);
        if(isCentralProcessed) {
            //Sending the collected requests to each Probe.
            for (Map.Entry<String, HashMap> entry : allProbeRequests.entrySet()) {
                String probeId = entry.getKey();
                HashMap reqMap = entry.getValue();
                DataObject dataObj = DataObjectUtil.getDataObject(reqMap);
                // Each map becomes a DataObject and is sent to the probe name resolved from its
                // ID, with 31 and true passed as given. The return of sendData is not inspected,
                // so the client message does not depend on the probe sends.
                ITOMEEDataTransfer.getInstance().sendData(OpmeeHandler.getInstance().getProbeName(probeId), dataObj, 31, true);
            }
        }

        String message = "";
        if (!isCentralProcessed) {
            OpManagerLogger.EE_APILOG.log("EEREQUESTHANDLER :: directProbeRequestHandler :: Central processing failed, hence not sending requests to probes for request URI : " + request.getRequestURI(), 3);
            message = "Request processing in Central failed, hence not sending requests to probes.";
            // The error text and code 500 go into the JSON body, which is written through the
            // writer. The success branch writes raw bytes to the output stream instead.
            String errorJson = new JsonResponse().getErrorResponse(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message);
            response.setContentType("application/json");
            response.getWriter().write(errorJson);
            response.getWriter().flush();
        } else {
            message = "Bulk operations have been initiated to probes, please check after some time.";
            response.setContentType("application/json");
            // Produces a body shaped as {"result":{"message":...}}. getBytes uses the platform
            // default charset.
            String jsonResponse = new JSONObject().put("result", new JSONObject().put("message", message)).toString();
            response.getOutputStream().write(jsonResponse.getBytes());

        }
    }

    private boolean processRequestInCentral(HttpServletRequest request, HttpServletResponse response) {
        try {
            APIServletRequestWrapper requestwrapper = new APIServletRequestWrapper(request);
            // Flags the local run as part of a multi-probe request before it reaches the servlet.
            requestwrapper.setParameter("multiProbe", String.valueOf(true));
            ITOMEEAPIResponseWrapper res = new ITOMEEAPIResponseWrapper();
            // Reassigning the parameter sends the servlet's output into the capture wrapper, so
            // the central run never writes to the client. handle writes the final body itself.
            response = res;
            // Drops the flow parameter before the wrapped request re-enters the API servlet.
            requestwrapper.removeParameter("eeRequestFlow");
            new ITOMEEAPIServlet().processRequest(requestwrapper,response);
            String centralResponse = res.getResponseString();
            JSONObject json = new JSONObject(centralResponse);
            // for success, json will not contain "error" key
            if (!json.has("error")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any exception, including one from the servlet or from JSON parsing, is logged and
            // ends in false, so the probes are skipped.
            OpManagerLogger.EE_APIERR.fail("EEREQUESTHANDLER :: directProbeRequestHandler :: Exception while processing request in Central : " + request.getRequestURI() + " Exception : " + e, e);
        }
        return false;
    }
}
