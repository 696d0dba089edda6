package com.belnenia.rtq.client.tcp;

import java.util.Map;

/**
 * A class represents a response from the quote server
 */
public interface RTQResponse {

    /**
     * Header keys are the RTQCSResponse constants. getResponseValue reads the parsed body.
     */
    public void setHeaderField(Object key, Object Value);

    public Object getHeaderField(Object key);

    public String getResponse();

    public void setResponse(String response);

    public Map getMappedResponse();

    public void setMappedResponse(Map mappedResponse);

    public Object getResponseValue(String pkey);
}
