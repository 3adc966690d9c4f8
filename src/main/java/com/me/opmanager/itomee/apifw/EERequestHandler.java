/*
 * Sends one API request to a single Probe and writes that Probe's reply as JSON. The target is
 * eeProbeID when it is given, otherwise the Probes that MultiProbeRequestUtil finds for the listed
 * entities. A single target gets the flattened request as message type 31 with the caller's
 * persist flag. Zero or several targets give a 400 error body instead.
 */
package com.me.opmanager.itomee.apifw;

import com.adventnet.me.opmanager.server.api.JsonResponse;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.me.opmanager.extranet.remote.communication.fw.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.itomee.OpmeeHandler;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends a request to one Probe and writes that Probe's reply to the caller.
 */
public class EERequestHandler {

    /**
     * Built eagerly and holds no fields, so one instance serves every request.
     */
    private static final EERequestHandler INSTANCE = new EERequestHandler();

    public static EERequestHandler getInstance() {
        return INSTANCE;
    }

    /**
     * The Probe is eeProbeID, else the one probe monitoring the request's entities; else a 400 error.
     */
    public void eeProbeRequestHandler(HttpServletRequest request, HttpServletResponse response, boolean persist) throws Exception {
        Collection<String> probeIds;
        // eeProbeID wins over any entity list and is not checked against it.
        if (request.getParameter("eeProbeID") != null) {
            probeIds = List.of(request.getParameter("eeProbeID"));
        } else {
            MultiProbeRequestUtil.RequestContext ctx = MultiProbeRequestUtil.parseCommonParams(request);
            // Unmonitored entities drop out of the map. If router-1 and switch-9 sit on different
            // Probes, "router-1,switch-9" gives two keys and the 400 branch, and no entities at
            // all gives zero keys.
            probeIds = MultiProbeRequestUtil.getProbeIDWithParams(ctx.uniqueParameterValues, ctx.requestType).keySet();
        }
        String reply;
        if (probeIds.size() == 1) {
            // The Probe gets the full original parameters, not a per-Probe share.
            DataObject dataObj = DataObjectUtil.getDataObject(MultiProbeRequestUtil.processMultiProbeRequest(request));
            String probeName = OpmeeHandler.getInstance().getProbeName(probeIds.iterator().next());
            reply = ITOMEEDataTransfer.getInstance().sendData(probeName, dataObj, 31, persist);
        } else {
            OpManagerLogger.EE_APILOG.log("EEREQUESTHANDLER :: eeProbeRequestHandler :: Request URI : " + request.getRequestURI() + " probes : " + probeIds, 3);
            reply = new JsonResponse().getErrorResponse(HttpServletResponse.SC_BAD_REQUEST, "The entities must be on exactly one probe.");
        }
        response.setContentType("application/json");
        response.getWriter().write(reply);
    }
}
