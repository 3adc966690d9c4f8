/*
 * Drives both request flows through validate and handle against the stub host, whose probes,
 * devices and users come from system properties loaded from stubs/host-data.properties. Each test
 * builds a deleteDevices request and lets the real transfer run behind a Mockito spy. It then
 * checks which Probes got which devices and what JSON was written to the response. System
 * properties and the static scalability flag are global, so tests that change them rely on
 * resetHost.
 */
package com.me.opmanager.itomee.apifw;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.adventnet.me.itom.framework.restapi.APIOperation;
import com.me.opmanager.extranet.remote.communication.fw.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.itomee.fw.EEFrameworkUtil;

import java.io.FileReader;
import java.io.Reader;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class ITOMEEApiRequestFlowTest {
    private static final ITOMEEApiRequestFlowHandler CENTRAL = ITOMEEApiRequestFlow.CENTRAL_THEN_PROBE_WITH_PERSIST.getHandler();
    private static final ITOMEEApiRequestFlowHandler DIRECT = ITOMEEApiRequestFlow.DIRECT_SINGLE.getHandler();

    /**
     * JUnit makes a new test instance per test, so each test starts with an empty response.
     */
    private final MockHttpServletResponse response = new MockHttpServletResponse();

    /**
     * The assertions assume this data puts router-1 and router-2 on Probe-East (id 1), switch-9 on
     * Probe-West (id 2) and ghost-7 on no probe.
     */
    @BeforeAll
    static void loadHostData() throws Exception {
        try (Reader in = new FileReader("stubs/host-data.properties")) {
            System.getProperties().load(in);
        }
    }

    @AfterEach
    void resetHost() {
        System.clearProperty("userSpecificProbeAccess");
        System.clearProperty("intfGroupUserLoginID");
        EEFrameworkUtil.isOPMEEScalabilityMode = false;
    }

    /**
     * Every request carries apiKey, which the stub scope check needs, and names deviceName as the
     * entity list; extra arguments come as name, value pairs.
     */
    private static MockHttpServletRequest request(String... namesAndValues) {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/api/json/device/deleteDevices");
        request.addParameter("apiKey", "k");
        request.addParameter("moduleType", "device");
        request.addParameter("moduleIdentifier", "deviceName");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            request.addParameter(namesAndValues[i], namesAndValues[i + 1]);
        }
        return request;
    }

    /**
     * Each digit flags one flow, so "11" allows both flows, "10" only the central flow and "01"
     * only the direct one.
     */
    private static APIOperation operation(String flows) {
        APIOperation operation = new APIOperation();
        operation.getApiProperties().put("EE_REQUEST_FLOW", flows);
        return operation;
    }

    /** Validates and handles the request while watching what the real transfer sends. */
    private ITOMEEDataTransfer validateAndHandle(ITOMEEApiRequestFlowHandler handler, MockHttpServletRequest request) throws Exception {
        // The spy wraps the real instance, taken before the static mock exists, so sendData still
        // replays the request and produces a reply while its calls are recorded.
        ITOMEEDataTransfer transfer = spy(ITOMEEDataTransfer.getInstance());
        // The static mock lasts only for this block, so later getInstance calls return the real
        // instance again.
        try (MockedStatic<ITOMEEDataTransfer> mocked = mockStatic(ITOMEEDataTransfer.class)) {
            mocked.when(ITOMEEDataTransfer::getInstance).thenReturn(transfer);
            assertTrue(handler.validate(request, response, operation("11")));
            handler.handle(request, response);
        }
        return transfer;
    }

    /**
     * argThat matches when params contains these two entries and ignores others such as apiKey;
     * Mockito needs the other arguments as matchers too, hence eq.
     */
    private static DataObject devices(String probeId, String deviceNames) {
        return argThat(data -> ((Map<?, ?>) data.getData().get("params")).entrySet()
                .containsAll(Map.of("eeProbeID", probeId, "deviceName", deviceNames).entrySet()));
    }

    private JSONObject reply() throws Exception {
        return new JSONObject(response.getContentAsString());
    }

    @Test
    void centralThenProbeSendsEachProbeItsOwnDevicesPersisted() throws Exception {
        // The repeated, spaced router-1 must reach Probe-East only once, so the values are
        // expected to be trimmed and deduplicated before splitting.
        ITOMEEDataTransfer transfer = validateAndHandle(CENTRAL, request("eeRequestFlow", "10", "deviceName", "router-1,switch-9, router-1,router-2"));
        verify(transfer).sendData(eq("Probe-East"), devices("1", "router-1,router-2"), eq(31), eq(true));
        verify(transfer).sendData(eq("Probe-West"), devices("2", "switch-9"), eq(31), eq(true));
        verifyNoMoreInteractions(transfer);
        assertEquals("Bulk operations have been initiated to probes, please check after some time.",
                reply().getJSONObject("result").getString("message"));
    }

    @Test
    void centralFailureSendsNothingToProbes() throws Exception {
        // ghost-7 has no probe, and the test expects a 500 with no Probe contacted, not even
        // Probe-East for router-1.
        ITOMEEDataTransfer transfer = validateAndHandle(CENTRAL, request("eeRequestFlow", "10", "deviceName", "router-1,ghost-7"));
        verifyNoInteractions(transfer);
        assertEquals(500, reply().getJSONObject("error").getInt("code"));
    }

    @Test
    void centralThenProbeRefusals() {
        MockHttpServletRequest request = request("eeRequestFlow", "10", "deviceName", "router-1");
        assertFalse(CENTRAL.validate(request, response, new APIOperation()));
        assertFalse(CENTRAL.validate(request, response, operation("01")));
        // Each refusal case sets one cause and clears its toggle before the next case, so each
        // assertFalse checks a single reason.
        System.setProperty("intfGroupUserLoginID", "5");
        assertFalse(CENTRAL.validate(request, response, operation("11")));
        System.clearProperty("intfGroupUserLoginID");

        System.setProperty("userSpecificProbeAccess", "true");
        System.setProperty("userId", "2");
        assertFalse(CENTRAL.validate(request, response, operation("11")));
        System.clearProperty("userSpecificProbeAccess");

        // Without apiKey the stub scope check throws, and the test expects validate to return
        // false rather than throw.
        request.removeParameter("apiKey");
        assertFalse(CENTRAL.validate(request, response, operation("11")));
    }

    @Test
    void directWithProbeIdGetsThatProbesReply() throws Exception {
        ITOMEEDataTransfer transfer = validateAndHandle(DIRECT, request("eeProbeID", "2", "deviceName", "switch-9"));
        verify(transfer).sendData(eq("Probe-West"), devices("2", "switch-9"), eq(31), eq(false));
        // The stub servlet echoes the parameters, so deviceName in the reply shows what Probe-West
        // received.
        assertEquals("switch-9", reply().getJSONObject("result").getString("deviceName"));
        assertEquals("application/json", response.getContentType());
    }

    @Test
    void directSingleFindsTheOneProbeOfTheDevices() throws Exception {
        ITOMEEDataTransfer transfer = validateAndHandle(DIRECT, request("eeRequestFlow", "01", "deviceName", "router-1,router-2"));
        verify(transfer).sendData(eq("Probe-East"), any(), eq(31), eq(false));
        assertEquals("router-1,router-2", reply().getJSONObject("result").getString("deviceName"));

        // Clears the first reply so that reply() parses only the second.
        response.reset();
        transfer = validateAndHandle(DIRECT, request("eeRequestFlow", "01", "deviceName", "router-1,switch-9"));
        verifyNoInteractions(transfer);
        assertEquals(400, reply().getJSONObject("error").getInt("code"));
    }

    @Test
    void directSingleRefusals() {
        assertFalse(DIRECT.validate(request("deviceName", "router-1"), response, operation("11")));

        MockHttpServletRequest request = request("eeProbeID", "1", "deviceName", "router-1");
        System.setProperty("intfGroupUserLoginID", "5");
        // The direct flow still accepts a group user with eeProbeID, but not once scalability mode
        // is on.
        assertTrue(DIRECT.validate(request, response, operation("11")));
        EEFrameworkUtil.isOPMEEScalabilityMode = true;
        assertFalse(DIRECT.validate(request, response, operation("11")));
        System.clearProperty("intfGroupUserLoginID");

        System.setProperty("userSpecificProbeAccess", "true");
        System.setProperty("userId", "2");
        assertFalse(DIRECT.validate(request, response, operation("11")));
        // Under user-specific access, eeRequestFlow 01 with no deviceName is expected to be
        // refused too.
        assertFalse(DIRECT.validate(request("eeRequestFlow", "01"), response, operation("11")));
    }
}
