/*
 * Validates and runs a request meant for one probe. validate accepts a request that carries
 * eeProbeID, or one whose eeRequestFlow equals the direct-single code and whose configured flow
 * shares a set flag with it. It blocks interface group users only in scalability mode, and when
 * per-user probe access is on it requires access to the named probe. It finishes with the
 * container context and OTP checks. handle hands the request to the shared probe handler.
 */
package com.me.opmanager.itomee.apifw;

import com.adventnet.me.itom.framework.restapi.APIContainer;
import com.adventnet.me.itom.framework.restapi.APIOperation;
import com.adventnet.me.itom.framework.restapi.RestAPIFWUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.GroupUserUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.me.opmanager.itomee.fw.EEFrameworkUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DirectProbeRequestHandler implements ITOMEEApiRequestFlowHandler{
    @Override
    public boolean validate(HttpServletRequest request, HttpServletResponse response, APIOperation operation) {
        String eeRequestFlowParam = request.getParameter("eeRequestFlow");
        String eeReqFlowConfiguredValue = (String) operation.getApiProperties().get("EE_REQUEST_FLOW");

        // along with the eeProbeID provided as param (even if eeRequestFlow param is not present), we will proceed in this flow handler.
        if (request.getParameter("eeProbeID") == null && (eeRequestFlowParam == null || eeReqFlowConfiguredValue == null)) {
            OpManagerLogger.EE_APILOG.log("EEREQUESTHANDLER :: directProbeRequestHandler :: Missing required parameters in request. eeRequestFlow: " +
                                     eeRequestFlowParam + ", eeReqFlowConfiguredValue: " + eeReqFlowConfiguredValue, 3);
            return false;
        }

        // Block the request when an interface group user is logged in in scalability mode.
        Long intfGrpLoginID = GroupUserUtil.getInstance().getIntfGroupUserLoginID();
        // Unlike the central-then-probe flow, an interface group user is blocked only when
        // scalability mode is on.
        if (intfGrpLoginID != null && EEFrameworkUtil.isOPMEEScalabilityMode) {
            OpManagerLogger.EE_APILOG.log("EEREQUESTHANDLER :: directProbeRequestHandler :: Request URI : " + request.getRequestURI() + " is blocked. Interface Group User logged in.", 3);
            return false;
        }
        // Probe Specific User
        if(UserUtil.getInstance().userSpecificProbeAccessEnabled()) {
            long userId = APIUtil.getInstance().getUserId();
            long probeId;
            try {
                // Long.parseLong throws NumberFormatException for both a missing and a non-numeric
                // eeProbeID. So while per-user probe access is on, a request relying only on the
                // flow parameters is rejected here, without a log entry.
                probeId = Long.parseLong(request.getParameter("eeProbeID"));
            } catch (NumberFormatException e) {
                return false;
            }
            // Access is checked against the single probe this request names, not against all
            // probes.
            if(!UserUtil.getInstance().checkIfUserHasAccessToProbe(userId, probeId)){
                OpManagerLogger.EE_APILOG.log("EEREQUESTHANDLER :: multiProbeRequestHandler :: Request URI : " + request.getRequestURI() + " is blocked. User : "
                        +  userId + " doesn't have access to Probe : "+probeId, 3);
                return false;
            }
        }
        // if in APIContainer, this API is configured to flow in provided flow only. If yes proceed.
        return ((request.getParameter("eeProbeID") != null) || ((ITOMEEApiRequestFlow.DIRECT_SINGLE.getCode().equals(eeRequestFlowParam) && isAllowed(eeReqFlowConfiguredValue))))
                    && (APIContainer.isAPIAllowedInContext(operation) && (RestAPIFWUtil.getInstance().checkAndValidateOTP(operation, request, response)));
    }

    /**
     * Uses the same position-by-position '1' matching as the other flow handler, but against the
     * direct-single code. The configured string must be at least as long as that code.
     */
    private boolean isAllowed(String configuredFlow) {

        // allowed if any flag set in this flow's code is also set in the configured flow.
        for (int i = 0; i < ITOMEEApiRequestFlow.DIRECT_SINGLE.getCode().length(); i++) {
            if (((ITOMEEApiRequestFlow.DIRECT_SINGLE.getCode().charAt(i)) == '1') && (configuredFlow.charAt(i) == '1')) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Forwards the original request and response unchanged, passing false as the last
        // argument.
        EERequestHandler.getInstance().eeProbeRequestHandler(request, response, false);
    }
}
