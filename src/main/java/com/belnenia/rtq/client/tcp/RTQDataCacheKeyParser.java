/*
 * Converts user requests to cache keys and cache keys back to requests.
 */
package com.belnenia.rtq.client.tcp;

public interface RTQDataCacheKeyParser {

    public Object converToCacheKey(Object pRequest);
    public Object convertToCacheKey(Object pRequest);
    public Object convertToUserRequest(Object pCacheKey);
   
}
