package com.belnenia.rtq.client.tcp;

/**
 * A class should implement this method to be notified of connection status changes.
 */
public interface RTQConnectionListener {

    /**
     * source is the subscriber whose connection changed.
     */
    public void updateConnectionStatus(RTQDataSubscriptible source, boolean connectionStatus) ;
}
