/*
 * Works out which Probe should get which entities of a request. parseCommonParams reads the entity
 * type and list, getProbeIDWithParams groups that list by the Probe monitoring each entry, and
 * setParam puts one group back into a wrapped request. processMultiProbeRequest flattens a request
 * into the method, uri and params map sent to a Probe. The class holds no state.
 */
package com.me.opmanager.itomee.apifw;

import com.adventnet.me.opmanager.server.api.APIServletRequestWrapper;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.me.opmanager.itomee.OpmeeHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

/**
 * Splits a request on entities of several Probes into each Probe's share.
 */
public class MultiProbeRequestUtil {

    /**
     * moduleType, moduleIdentifier (the parameter listing the entities) and its distinct values.
     */
    public static class RequestContext {
        public String requestType;
        public String moduleIdentifier;
        public List<String> uniqueParameterValues;
    }

    public static RequestContext parseCommonParams(HttpServletRequest request) {
        RequestContext ctx = new RequestContext();
        ctx.requestType = request.getParameter("moduleType");
        ctx.moduleIdentifier = request.getParameter("moduleIdentifier");
        // moduleIdentifier names another parameter, e.g. deviceName, whose value is the list; if
        // either parameter is missing, the list is empty.
        String values = ctx.moduleIdentifier == null ? null : request.getParameter(ctx.moduleIdentifier);
        // For example, "router-1,switch-9, router-1" gives [router-1, switch-9]: pieces are
        // trimmed, blanks are dropped and repeats are removed in first-seen order.
        ctx.uniqueParameterValues = values == null ? List.of() : Arrays.stream(values.split(","))
                .map(String::trim).filter(value -> !value.isEmpty()).distinct().collect(Collectors.toList());
        return ctx;
    }

    /**
     * Probe ID to the values that the probe monitors, comma-joined; unmonitored values are left out.
     */
    public static Map<String, String> getProbeIDWithParams(List<String> values, String requestType) {
        Map<String, String> probeIdWithParams = new LinkedHashMap<>();
        for (String value : values) {
            String probeId = OpmeeHandler.getInstance().getProbeID(requestType, value);
            if (probeId == null) {
                OpManagerLogger.EE_APILOG.log("EEREQUESTHANDLER :: getProbeIDWithParams :: No probe monitors " + requestType + " : " + value, 3);
            } else {
                // If router-1 and router-2 map to probe 1 and switch-9 maps to probe 2, the values
                // router-1, switch-9, router-2 yield {1=router-1,router-2, 2=switch-9}, with
                // probes kept in first-seen order.
                probeIdWithParams.merge(probeId, value, (joined, next) -> joined + "," + next);
            }
        }
        return probeIdWithParams;
    }

    public static APIServletRequestWrapper setParam(HttpServletRequest request, String allValues, String requestType, String moduleIdentifier) {
        APIServletRequestWrapper probeRequest = new APIServletRequestWrapper(request);
        probeRequest.setParameter(moduleIdentifier, allValues);
        return probeRequest;
    }

    /**
     * The request as a Probe gets it: method, uri and params (first values).
     */
    public static HashMap<String, Object> processMultiProbeRequest(HttpServletRequest request) {
        HashMap<String, String> params = new HashMap<>();
        // Only the first value of a repeated parameter survives.
        request.getParameterMap().forEach((name, values) -> params.put(name, values[0]));
        // Copied into a HashMap because Map.of is immutable and throws on a null method or uri.
        return new HashMap<>(Map.of("method", request.getMethod(), "uri", request.getRequestURI(), "params", params));
    }
}
