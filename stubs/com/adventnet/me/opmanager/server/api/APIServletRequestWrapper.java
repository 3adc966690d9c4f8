package com.adventnet.me.opmanager.server.api;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

// Stands in for the host's request wrapper: edits its own copy of the parameters.
public class APIServletRequestWrapper extends HttpServletRequestWrapper {
    /**
     * Not overridden, getParameterValues and getParameterNames still read the wrapped request,
     * missing these edits.
     */
    private final Map<String, String[]> parameters;

    public APIServletRequestWrapper(HttpServletRequest request) {
        super(request);
        parameters = new LinkedHashMap<>(request.getParameterMap());
    }

    public void setParameter(String name, String value) {
        parameters.put(name, new String[] {value});
    }

    public void removeParameter(String name) {
        parameters.remove(name);
    }

    @Override
    public String getParameter(String name) {
        String[] values = parameters.get(name);
        return values == null ? null : values[0];
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        return parameters;
    }
}
