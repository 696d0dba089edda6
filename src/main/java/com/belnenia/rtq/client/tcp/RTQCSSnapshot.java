/*
 * Wraps an RTQCSConnector built from the given properties, so callers can connect, log on and
 * fetch snapshot lists through one object. The constructor registers this instance as the
 * connector's connection listener, and each status change is then logged. Both get variants pass
 * the request and timeout on to the connector's getSnapshot.
 */
package com.belnenia.rtq.client.tcp;

import com.belnenia.rtq.util.RTQProperties;
import com.belnenia.util.Queue;

import java.util.List;
import java.util.Vector;

/**
 * <p>Description: This class is to encapsulate those classes and make u snapshot
 * of the quotes server transparent.</p>
 */
public class RTQCSSnapshot implements RTQConnectionListener {

    RTQCSConnector mvConnector;
    RTQProperties mvProperties;
    Object mvSyncObject = new Object();
    /**
     * Default timeout handed to getSnapshot when the caller gives none.
     */
    long mvDefaultTimeout = 10000l;
    int mvDefaultRetryCnt = 3;
    RTQResponse mvResponse = null;
    Queue mvData = new Queue();

    public RTQCSSnapshot(final RTQProperties pProperties) {
	mvProperties = pProperties;
	mvConnector = new RTQCSConnector(mvProperties);
	// This registration is what routes the connector's status changes to updateConnectionStatus.
	mvConnector.addConnectionListener(this);
    }

    public synchronized boolean connect() {
	return mvConnector.connect();
    }

    public boolean isConnected() {
	return mvConnector.isConnected();
    }

    public boolean logon() {
	return mvConnector.logon();
    }

    public boolean hasLogon() {
	return mvConnector.hasLogon();
    }

    public boolean logoff() {
	return mvConnector.logoff();
    }

    public synchronized void disconnect() {
	mvConnector.disconnect();
    }

    public void updateConnectionStatus(RTQDataSubscriptible source, boolean connectionStatus) {

	RTQCSConnector.getLogger().info("#########################");
	RTQCSConnector.getLogger().info("ConnectionStatus=" + connectionStatus);
	RTQCSConnector.getLogger().info("#########################");
    }

    public List getResponse(final RTQRequest pRequest, final long pTimeout,
	    final int pRetryCnt) {
	return mvConnector.getSnapshot(pRequest, pTimeout);
    }

    public List getResponse(final RTQRequest pRequest) {
	return getResponse(pRequest, mvDefaultTimeout, mvDefaultRetryCnt);
    }

    public Vector get(final RTQRequest pRequest, final long pTimeout,
	    final int pRetryCnt) {
	// Copies the connector's list into a new Vector for callers that need that type.
	return new Vector(mvConnector.getSnapshot(pRequest, pTimeout));
    }

    public Vector get(final RTQRequest pRequest) {
	return get(pRequest, mvDefaultTimeout, mvDefaultRetryCnt);
    }

}
