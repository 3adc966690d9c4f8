package com.adventnet.me.opmanager.server.api;

import java.io.UnsupportedEncodingException;

import org.springframework.mock.web.MockHttpServletResponse;

// Stands in for the host's buffering response: keeps what is written to it.
public class ITOMEEAPIResponseWrapper extends MockHttpServletResponse {
    public String getResponseString() throws UnsupportedEncodingException {
        return getContentAsString();
    }
}
