/*
 * Carries a request string plus header fields. Requests can be validated, split, merged, added to,
 * removed from, and checked for a table and key combination.
 */
package com.belnenia.rtq.client.tcp;

public interface RTQRequest {

    /**
     * writeMsgPackage casts header values to fixed types, so they must be stored as Integer, Byte,
     * Long or String to match.
     */
    public void setHeaderField(Object key, Object value);

    public Object getHeaderField(Object key);

    public String getRequest();

    public void setRequest(String request);
    
    
    public boolean validate(String pRequest);
    
    public RTQRequest[] splitRequest();
    
    public String consolidateRequest(String[] pRequest);
    
    public RTQRequest consolidateRequest(RTQRequest[] pRequest);
    
    public void addRequest(String pRequest);
    
    public void addRequest(RTQRequest pRequest);
    
    public void removeRequest(String pRequest);
    
    public void removeRequest(RTQRequest pRequest);
    
    public boolean contains(String pTableId, String pKey1, String pKey2, String pKey3);

}
