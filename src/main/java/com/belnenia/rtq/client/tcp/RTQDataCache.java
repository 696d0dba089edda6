/*
 * Stores data and looks it up by key, using a pluggable parser to turn requests into cache keys.
 */
package com.belnenia.rtq.client.tcp;

public interface RTQDataCache {

    public static final char PATH_DELIMITOR = ':';


    public RTQDataCacheKeyParser getKeyParser();
    public void setKeyParser(RTQDataCacheKeyParser pKeyParser);

    public void cache(Object pData);
    public Object getCache(Object pKey);
   
}
