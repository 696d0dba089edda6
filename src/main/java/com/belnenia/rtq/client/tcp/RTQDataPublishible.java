/*
 * Receives responses that a data source passes on for publishing.
 */
package com.belnenia.rtq.client.tcp;

public interface RTQDataPublishible {

    public void publish(RTQResponse pResponse);
   
}
