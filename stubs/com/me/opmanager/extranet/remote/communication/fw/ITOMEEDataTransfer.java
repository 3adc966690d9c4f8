package com.me.opmanager.extranet.remote.communication.fw;

import com.adventnet.me.opmanager.server.api.ITOMEEAPIResponseWrapper;
import com.adventnet.me.opmanager.server.api.ITOMEEAPIServlet;

import java.util.Map;

import org.springframework.mock.web.MockHttpServletRequest;

// Stands in for the host's transfer to Probes: the probe replays the request at once.
public class ITOMEEDataTransfer {
    private static final ITOMEEDataTransfer INSTANCE = new ITOMEEDataTransfer();

    public static ITOMEEDataTransfer getInstance() {
        return INSTANCE;
    }

    /**
     * messageType and persist are ignored, and the reply comes back at once from a local
     * ITOMEEAPIServlet.
     */
    public String sendData(String probeName, DataObject data, int messageType, boolean persist) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest((String) data.getData().get("method"), (String) data.getData().get("uri"));
        ((Map<String, String>) data.getData().get("params")).forEach(request::addParameter);
        ITOMEEAPIResponseWrapper response = new ITOMEEAPIResponseWrapper();
        new ITOMEEAPIServlet().processRequest(request, response);
        System.out.println(probeName + " <- " + data.getData() + " : " + response.getResponseString());
        return response.getResponseString();
    }
}
