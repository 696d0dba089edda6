/*
 * Connects a client to one of several cache servers through a non-blocking channel client, logs
 * on, and manages subscription and snapshot requests. Outgoing requests are encoded by
 * sendRequest. Incoming bytes arrive through the RspHandler callbacks handleResponse, onConnect
 * and onError. responseCallback answers control replies on the callback path and queues DATA and
 * EOSnap messages. The receiver thread, started by the first successful logon, routes each queued
 * message either to the snapshot queue read by getSnapshot or to the publisher. Callers connect,
 * then log on, then subscribe or snapshot; a socket error followed by a new connection triggers a
 * relogon and resubscription.
 */
package com.belnenia.rtq.client.tcp;

import com.htisec.rtq.common.nio.EndOfStreamException;
import com.htisec.rtq.common.nio.NioChannelClient;
import com.htisec.rtq.common.nio.RspHandler;
import com.belnenia.rtq.util.RTQProperties;
import com.belnenia.util.Queue;
import com.belnenia.util.SimpleBlockingQueue;
import com.belnenia.util.SizeLimitedQueue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves both as the public subscription API and as the response handler passed to its own
 * NioChannelClient, so its methods are called both by users and by the channel client.
 */
public class RTQCSConnector implements RTQDataSubscriptible, RspHandler {

    static private Logger logger = LoggerFactory.getLogger(RTQCSConnector.class);

    private RTQCSMessageChecker messageChecker;
    private RTQCSMessageReceiver messageReceiver;

    /**
     * Raw list of RTQConnectionListener objects. Each one is told the current isSocketConnected
     * value on connect, disconnect, socket connection and socket error.
     */
    private List connListener = new ArrayList(2);

    /**
     * Addresses handed to the channel client by the last connect call. netAddresses holds the
     * configured list that the no-argument connect uses.
     */
    private InetSocketAddress[] inetAddresses = null;

    /**
     * Handoff slot between the callback path and a waiting logon. updateLogonResponse fills it and
     * notifies; checkLogonResponse reads it and resets it to null, so the next logon waits for a
     * fresh reply.
     */
    private RTQResponse logonResponse = null;

    /**
     * Receives every message routed to the subscription path by the receiver thread. If it is
     * unset, each such message fails in the receiver and is logged as skipped.
     */
    private RTQDataPublishible publishible = null;

    /**
     * Set by onError and cleared only after a successful relogon in reconnect. onConnect uses it
     * to tell a reconnection from a first connection.
     */
    private boolean errorEncountered = false;

    /**
     * True from the first successful logon until logoff. It keeps reconnect's logon from starting
     * a second pair of worker threads.
     */
    private boolean initiailized = false;

    /**
     * Accumulates every request sent with addRequest true and loses each one that is unsubscribed.
     * reconnect resends it whole.
     */
    private RTQRequest currentSubscriptionRequest = new RTQCSRequest();

    /**
     * While this is non-null, the receiver diverts replies matching it, plus any EOSnap, to
     * snapshotRespQueue. It starts as an empty request and is set to null only when getSnapshot
     * finishes.
     */
    private RTQRequest currentSnapshotRequest = new RTQCSRequest();
    private Queue snapshotRespQueue = new Queue();
    /**
     * Default per-wait timeout passed to the queue by the one-argument getSnapshot.
     */
    private long snapshotRequestTimeout = 10000;

    /**
     * Address reported by the last onConnect, used in log messages and returned by
     * getConnectedServer.
     */
    private InetSocketAddress netAddrConnecting = null;

    private String uid=null;
    private String pwd=null;

    private int tryCount = 0;

    /**
     * Retry interval handed to the channel client; read from cacheserver.reconnectInterval.
     */
    private int retryInterval = 1000;

    private int receiveBufferSize;

    private int maxQueueSize = 0;

    /**
     * Largest allowed age of a routed message, measured from its REV_TIME header, before the
     * receiver warns. A value of 0 or less disables the check.
     */
    private int delayCheckInterval = 1000;

    /**
     * Period of the checker thread's rate report and the minimum gap between time-check requests.
     * A value of 0 disables both, and the checker thread is then never started.
     */
    private int messageCheckInterval = 0;

    /**
     * Only the value 1 turns on time-check requests for DATA messages.
     */
    private int timeCheckEnable = 0;

    /**
     * Passed to the channel client only when positive.
     */
    private int keepAliveInterval = 0;

    /**
     * Receive time at which the last time-check request was sent.
     */
    private long lastMeasureTime;

    /**
     * DATA messages counted since the checker last reset it. It is only counted while
     * messageCheckInterval is positive.
     */
    private int msgRevCount = 0;

    private NioChannelClient nioClient;

    /**
     * One encoder and buffer reused for every outgoing message.
     */
    private ByteArrayOutputStream byte_out = new ByteArrayOutputStream();
    private RTQMsgPackageOutputStream rtq_out = new RTQMsgPackageOutputStream(byte_out);

    private boolean isSocketConnected = false;

    /**
     * Connection state code. It is -1 initially and after a socket error, 0 after loading a config
     * file or after a disconnect, and 1 after connect. It becomes 2 after a successful logon, 3
     * while logging off, and 4 once the logout reply arrives.
     */
    private short status =-1;

    /**
     * Handoff from the response callback to the receiver thread, drained by RTQCSMessageReceiver
     * and cleared on logoff.
     */
    private SimpleBlockingQueue messageQueue;

    private InetSocketAddress[] netAddresses = null;

    private RTQProperties properties = null;

    private String version = "3.0";

    private String defaultSubscription = null;

    /**
     * Sequence number of the last DATA message. A value of -1 means none has arrived since the
     * last socket connection, which skips the gap check.
     */
    private long lastRevSeq = -1;

    /**
     * Leaves the server list unset, so setNetAddresses must be called before the no-argument
     * connect. A null list makes connect log the error and return false.
     */
    public RTQCSConnector(){
        logger.info("VERSION={}", version);
        init();
    }

    public RTQCSConnector(RTQProperties properties) {
        logger.info("VERSION={}", version);
        init(properties);
    }

    public RTQCSConnector(String configFile) {
        logger.info("VERSION={}", version);

        init(configFile);
    }

    public static Logger getLogger() {
        return logger;
    }

    private void init() {
        logger.info("Initializing {}", this.getClass().getName());
        messageQueue = new SimpleBlockingQueue();
    }

    public int getMessageQueuedSize() {
        return messageQueue.size();
    }

    /**
     * Reads cacheserver.count server entries numbered from 1. For example, a count of 2 reads
     * cacheserver.host1/port1 into slot 0 and cacheserver.host2/port2 into slot 1.
     */
    private void init(RTQProperties properties) {
        this.properties = properties;

        int csCount = this.properties.getIntProperty("cacheserver.count");

        netAddresses = new InetSocketAddress[csCount];

        String host = null;
        int port = 0;
        for (int i=0; i<netAddresses.length; i++) {
            host = this.properties.getProperty("cacheserver.host" + (i+1));
            port = this.properties.getIntProperty("cacheserver.port" + (i+1));
            netAddresses[i] = new InetSocketAddress(host, port);

            logger.info("RTQ-CS " + i + ": " + host + ":" + port);
        }

        // The two-argument reads pass the field's current value as the default.
        retryInterval = this.properties.getIntProperty("cacheserver.reconnectInterval", retryInterval);

        // These locals shadow the uid and pwd fields. The values reach the fields only through
        // setUid and setPwd below.
        String uid = this.properties.getProperty("cacheserver.userID");
        String pwd = this.properties.getProperty("cacheserver.password");

        delayCheckInterval = this.properties.getIntProperty("cacheserver.delayCheckInterval", delayCheckInterval);
        messageCheckInterval = this.properties.getIntProperty("cacheserver.messageCheckInterval", messageCheckInterval);
        timeCheckEnable = this.properties.getIntProperty("cacheserver.timeCheckEnable", timeCheckEnable);

        receiveBufferSize = this.properties.getIntProperty("cacheserver.receiveBufferSize", 16*1024*1024); //default 16M

        maxQueueSize = this.properties.getIntProperty("cacheserver.maxQueueSize", maxQueueSize);

        keepAliveInterval = this.properties.getIntProperty("cacheserver.keepAliveInterval", keepAliveInterval);

        // A positive cacheserver.maxQueueSize bounds the queue; 0 or a negative value keeps it
        // unbounded.
        if(maxQueueSize <=0) {
            messageQueue = new SimpleBlockingQueue();
        } else {
            messageQueue = new SizeLimitedQueue(maxQueueSize);
        }

        this.setUid(uid);
        this.setPwd(pwd);

         this.setNetAddresses(netAddresses);

         //if any default
         this.setDefaultSubscription(this.properties.getProperty("cacheserver.defaultSubscription"));
    }

    /**
     * A load failure is only logged. init(properties) still runs on whatever the properties object
     * holds.
     */
    private void init(String configFile) {
        status = 0;

        BufferedInputStream in = null;

        RTQProperties properties = new RTQProperties();

        try {
            properties.load(in = new BufferedInputStream(new FileInputStream(configFile)));
        } catch (Exception e) {
            logger.error("Error", e);
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }

        init(properties);
    }

    public void setConnectionTry(int tryCount) {
        this.tryCount = tryCount;
    }

    public void setPublishible(RTQDataPublishible publishible) {
        this.publishible = publishible;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    public int getRetry() {
        return tryCount;
    }

    public InetSocketAddress getConnectedServer(){
        return netAddrConnecting;
    }

    public boolean isConnected() {
        return isSocketConnected;
    }

    /**
     * Refuses the whole list if any address is unresolved, before creating any client.
     * isSocketConnected is set from whether a channel client object was created; onConnect later
     * sets it again and records which server answered.
     */
    synchronized public boolean connect(InetSocketAddress[] netAddresses) {
        if (isSocketConnected)
            return true;

        try {
            for (int i=0; i<netAddresses.length; i++) {
                if(netAddresses[i].isUnresolved()) {
                    logger.error("Unresolved InetSocketAddress {}:{}", netAddresses[i].getHostName(), netAddresses[i].getPort());
                    return false;
                }
            }

            inetAddresses = netAddresses;

            makeSocketConnection();

            if (isSocketConnected = (nioClient != null)) {
                updateConnectionStatusToListener();
            }

        } catch (Exception e) {
            logger.error("Fail to connect with {}", netAddrConnecting, e);
            return false;
        }

        // This is the only place status becomes 1. A failed attempt leaves status unchanged.
        if (isSocketConnected) {
            status = 1;
        }

        return isSocketConnected;
    }

    synchronized public boolean connect() {
        return connect(this.getNetAddresses());
    }

    /**
     * Logs off while the socket is still marked connected, because logoff returns at once when it
     * is not. Only then is the channel client stopped.
     */
    synchronized public void disconnect() {
        if (! isSocketConnected) {
            return;
        }

        logoff();

        try {
            nioClient.stop();

            if (rtq_out != null) {
                rtq_out.flush();
            }

            isSocketConnected = false;
            status = 0;

            updateConnectionStatusToListener();

            logger.info("Disconnected");
        }
        catch(IOException ioe) {
            logger.error("IOException closing RTQMsgPackageOutputStream to Server.\r\n", ioe);
        }
    }

    /**
     * Sends the logon request and blocks in checkLogonResponse for the reply that comes back
     * through handleResponse. Returns false without sending when not connected, and true without
     * sending when status is already 2. Only the first successful logon starts the worker threads;
     * logons after a reconnect reuse them because initiailized stays true.
     */
    public boolean logon(String uid ,String pwd) {
        if (! isConnected()) {
            return false;
        }

        if (hasLogon()) {
            return true;
        }

        // Stored so reconnect can log on again with the same credentials.
        this.uid = uid;
        this.pwd = pwd;

        RTQRequest req = new RTQCSRequest();

        req.setHeaderField("COMMAND_TYPE", new Integer(RTQMessagePackage.LOGON_REQUEST));
        req.setHeaderField("SOURCE_TYPE", new Byte(RTQMessagePackage.CLIENT));
        req.setHeaderField("USERNAME", uid);
        req.setHeaderField("PASSWORD", pwd);
        req.setHeaderField("USER_TYPE", new Integer(RTQMessagePackage.webUserType));

        try {
            logger.info("Sending logon request.");
            sendRequest(req);
            // A timeout inside checkLogonResponse throws RuntimeException, which the IOException
            // handler below does not catch, so it reaches the caller.
            if (checkLogonResponse()) {
                status = 2;
            }

            logger.info("Logon reply received.  Logon status : " + status);

            if (hasLogon() && !initiailized) {
                if(messageCheckInterval > 0) {
                    messageChecker = new RTQCSMessageChecker(this);
                    messageChecker.start();
                }

                messageReceiver = new RTQCSMessageReceiver(this);
                messageReceiver.start();

                initiailized = true;
            }

            return hasLogon();
        }
        catch(IOException ioe) {
            logger.error("IOException reading RTQResponse from RTQMsgPackageInputStream.\r\n" + ioe);
            return false;
        }
    }

    public boolean logon() {
        return logon(this.getUid(), this.getPwd());
    }

    /**
     * Sends the logout request, waits briefly for status 4, then stops both worker threads and
     * empties the message queue. Returns true only if the logout reply arrived in time.
     */
    synchronized public boolean logoff() {

    	if (! isConnected()) {
            return false;
        }

        status = 3;

        RTQRequest req = new RTQCSRequest();

        req.setHeaderField("COMMAND_TYPE", new Integer(RTQMessagePackage.LOGOUT_REQUEST));
        req.setHeaderField("SOURCE_TYPE", new Byte(RTQMessagePackage.CLIENT));

        try {
            sendRequest(req);
        }
        catch(IOException ioe) {
            logger.error("IOException writing logoff request - {}", ioe.getMessage());
        }

		try {
			// wait up to about one second for the logout reply
			for (int i=0; i<10; ++i) {
	    		if (status == 4)
	    			break;
	    		// wait releases this object's monitor, so the LOGOUT_REPLY case in
	    		// responseCallback can enter its synchronized block and notify. The status check
	    		// before each wait covers a reply that came before the wait began.
	    		this.wait(100);
	    	}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

        // Both the flag and Thread.interrupt are needed. The flag ends the run loop, and the
        // interrupt breaks a call that throws InterruptedException. Dropping the reference lets
        // the next logon create a fresh thread.
        if (messageReceiver != null) {
            messageReceiver.setInterrupted(true);
            messageReceiver.interrupt();
            synchronized (messageReceiver) {
                messageReceiver.notifyAll();
            }
            messageReceiver = null;
        }

        if (messageChecker != null) {
            messageChecker.setInterrupted(true);
            messageChecker.interrupt();
            synchronized (messageChecker) {
                messageChecker.notifyAll();
            }
            messageChecker = null;
        }
        // Cleared so the next successful logon starts new worker threads.
        initiailized = false;

        // Drops queued messages that the stopped receiver will never route.
        messageQueue.clear();

        logger.info("Logged Off");

        return status == 4;
    }

    public boolean hasLogon() {
        return status == 2;
    }

    public short getStatus() {
        return status;
    }

    public void addConnectionListener(RTQConnectionListener connectionListener) {
        this.connListener.add(connectionListener);
    }

    public void removeConnectionListener(RTQConnectionListener connectionListener) {
        this.connListener.remove(connectionListener);
    }

    /**
     * Stamps the request as an ADD subscription and sends it. It is merged into
     * currentSubscriptionRequest only after the send succeeds, so a failed send is not replayed by
     * reconnect. Send errors are logged, not thrown.
     */
    public void subscribe(RTQRequest request, boolean addRequest) {

        request.setHeaderField("COMMAND_TYPE", new Integer(RTQMessagePackage.SUBSCRIPTION_REQUEST));
        request.setHeaderField("SOURCE_TYPE", new Byte(RTQMessagePackage.CLIENT));
        request.setHeaderField("ACTION", new Byte(RTQMessagePackage.ADD));

        try {
            sendRequest(request);

            if (addRequest)
                currentSubscriptionRequest.addRequest(request);
        }
        catch(IOException ioe) {
            logger.error("IOException writing subscription request to RTQMsgPackageOutputStream.\n{}\n", netAddrConnecting, ioe);
        }
        catch(Exception e) {
            logger.error("Unexptected Exception writing subscription request to RTQMsgPackageOutputStream.\n{}\n", netAddrConnecting, e);
        }

    }

    /**
     * Records the request before sending, so the receiver can divert its replies as soon as they
     * arrive.
     */
    public void snapshot(RTQRequest request) {

        currentSnapshotRequest = request;

        logger.info("Snapshot [{}]", request.getRequest());

        request.setHeaderField("COMMAND_TYPE", new Integer(RTQMessagePackage.SUBSCRIPTION_REQUEST));
        request.setHeaderField("SOURCE_TYPE", new Byte(RTQMessagePackage.CLIENT));
        request.setHeaderField("ACTION", new Byte(RTQMessagePackage.SNAPSHOT));

        try {
            sendRequest(request);
        }
        catch(IOException ioe) {
            logger.error("IOException writing subscription request to RTQMsgPackageOutputStream.\r\n{}\r\n", netAddrConnecting, ioe);
        }
        catch(Exception e) {
            logger.error("Unexptected Exception writing subscription request to RTQMsgPackageOutputStream.\r\n{}\r\n", netAddrConnecting, e);
        }

    }

    public List getSnapshot(RTQRequest request){
        return getSnapshot(request, snapshotRequestTimeout);
    }



    /**
     * 1. snapshot the inputted requests
     * 2. return one list of RTQRespose objects
     */
    public List getSnapshot(RTQRequest request, long timeout){
        RTQResponse lvResponse;
        List lvData=new ArrayList();
        boolean EOSnap = false;

        // Replies reach snapshotRespQueue only through the receiver thread, so this returns an
        // empty list unless a logon has started that thread.
        snapshot(request);
        try {
            // The timeout applies to each remove, not to the whole snapshot. A steady trickle of
            // replies can keep this loop running longer than timeout. EOSnap is the
            // end-of-snapshot marker and is not added to the result.
            while ((lvResponse = (RTQResponse) snapshotRespQueue.remove(timeout)) != null) {
                int lvCmdType = ((Integer) lvResponse.getHeaderField("COMMAND_TYPE")).intValue();
                if(lvCmdType==RTQMessagePackage.EOSnap){
                    EOSnap = true;
                    break;
                }else{
                    lvData.add(lvResponse);
                }
            }
            }catch(InterruptedException ie) {
            ie.printStackTrace();
        }

        // Clearing it ends snapshot routing, so later matching messages go to the subscription
        // path.
        currentSnapshotRequest = null;

        if(EOSnap){
            return lvData;
        }else{
            // no end-of-snapshot received, the snapshot failed
            lvData.clear();
            return lvData;
        }
    }

    /**
     * A request with a null request string is ignored; otherwise it is sent and remembered for
     * resubscription.
     */
    public void subscribe(RTQRequest request) {
        if(request.getRequest()==null)
            logger.warn("Ignore NULL Subscribe");
        else{
            logger.info("Subscribe [{}]", request.getRequest());
            subscribe(request, true);
        }
    }

    /**
     * Behaves like subscribe apart from its log text; both remember the request.
     */
    public void resubscribe(RTQRequest request) {
        if(request.getRequest()==null)
            logger.warn("Ignore NULL Resubscribe");
        else {
            logger.info("Resubscribe [{}]", request.getRequest());
            subscribe(request, true);
        }
    }


    /**
     * The request is removed from currentSubscriptionRequest only after the REMOVE is sent, so
     * after a failed send it is still replayed on reconnect.
     */
    public void unsubscribe(RTQRequest request) {
        if(request.getRequest()==null)
            logger.warn("Ignore NULL Unsubscribe");
        else {
            logger.info("Unsubscribe [{}]", request.getRequest());

            request.setHeaderField("COMMAND_TYPE", new Integer(RTQMessagePackage.SUBSCRIPTION_REQUEST));
            request.setHeaderField("SOURCE_TYPE", new Byte(RTQMessagePackage.CLIENT));
            request.setHeaderField("ACTION", new Byte(RTQMessagePackage.REMOVE));

            try {
                sendRequest(request);
                currentSubscriptionRequest.removeRequest(request);
            }
            catch(IOException ioe) {
                logger.error("IOException writing unsubscrbe request to RTQMsgPackageOutputStream.\r\n{}\r\n", netAddrConnecting, ioe);
            }
            catch(Exception e) {
                logger.error("Unexptected Exception writing unsubscrbe request to RTQMsgPackageOutputStream.\r\n{}\r\n", netAddrConnecting, e);
            }
        }
    }


    /**
     * Runs on its own thread, started from onConnect. onError has set status to -1, so hasLogon is
     * false and logon really sends a new request. On failure errorEncountered stays true, so the
     * next onConnect tries again.
     */
    private void reconnect() {
        logger.info("Reconnecting server.");

        boolean logonSuccess = this.logon(uid, pwd);

        logger.info("Verify relogon status.");

        if (logonSuccess) {
            logger.info("Relogon success");
            // The accumulated request is sent back as a single subscription.
            if (currentSubscriptionRequest.getRequest() != null) {
                //re-subscribe
                resubscribe(currentSubscriptionRequest);
            }
            else {
                logger.info("Skip resubscribe!");
            }

            errorEncountered = false;
        }
        else {
            //Relogon fail
            logger.info("Fail to logon!");
        }
    }

    /**
     * If COMMAND_TYPE is missing or is not an Integer, the error is logged and cmdType stays 0 for
     * the switch.
     */
    private boolean responseCallback(RTQResponse response) {
        int cmdType=0;
        try {
            cmdType = ((Integer) response.getHeaderField("COMMAND_TYPE")).intValue();
        } catch (Exception e) {
        	logger.error("ERROR", e);
        }

        // Only DATA and EOSnap are queued for the receiver thread and return false; every other
        // code returns true.
        switch (cmdType) {
            case RTQMessagePackage.SUBSCRIPTION_REPLY: {
                logger.info("Received subscription Reply");
                return true;
            }
            case RTQMessagePackage.LOGON_REPLY:
                logger.info("Received Logon Reply");
                updateLogonResponse(response);
                return true;

            case RTQMessagePackage.LOGOUT_REPLY:
                logger.info("Received Logout Reply");
                // Status 4 is what logoff polls for; the notify wakes its wait early.
                status = 4;
                synchronized (this) {
                    this.notify();
                }
                return true;
            case RTQMessagePackage.EOSnap:
                messageQueue.add(response);
            	break;
            case RTQMessagePackage.DATA:{
                // Example: lastRevSeq 41 and revSeq 43 logs that 42 was skipped. A repeated or
                // lower number also logs, since only exactly lastRevSeq+1 passes. lastRevSeq is
                // updated in every case.
                long revSeq = Long.parseLong(response.getHeaderField("SEQUENCE").toString());
                if(lastRevSeq != -1 && (lastRevSeq+1) != revSeq) {
                    logger.warn("Detected message sequence " + (lastRevSeq+1) + " has been skipped. [revSeq=" + revSeq + "]");
                }
                lastRevSeq = revSeq;
                if(messageCheckInterval > 0) {
                    msgRevCount ++;
                }

                if(timeCheckEnable == 1) {
                    messageTimeCheck(response);
                }

                messageQueue.add(response);

                break;
            }
            case RTQMessagePackage.ALIVE_CHECK: {
                logger.trace("Received alive check Reply");
                return true;
            }

            default:
                logger.info("Received reply with code {}", cmdType);
                return true;
        }

        return false;
    }

    /**
     * notifyAll wakes a logon blocked in checkLogonResponse, which waits on this same object.
     */
    synchronized private void updateLogonResponse(RTQResponse logonResponse) {
        this.logonResponse =logonResponse;
        this.notifyAll();
    }

    /**
     * Waits at most one 10000 ms period; any wake-up that still finds no response throws
     * RuntimeException. A response that arrived before the call is used at once without waiting.
     */
    synchronized private boolean checkLogonResponse()
    {
        byte logonState = 0;
        try {
        	while(logonResponse == null){
                logger.debug("Fail to get the logon response and will be re-checked within 10000ms.");
        		this.wait(10000);
        		if (logonResponse == null) {
                    logger.error("Fail to get the logon response after timeout (10000ms).");
                	throw new RuntimeException("Fail to get the logon response after timeout.");
        		}
        	}
            // STATE must hold a Byte; any other type throws ClassCastException to the caller.
            logonState = ((Byte) logonResponse.getHeaderField("STATE")).byteValue();
            logonResponse=null;
        }
        catch(InterruptedException e) {
            logger.error("InterruptedException waiting logon response.\r\n{}\r\n", netAddrConnecting, e);
        }

        // LOGON_CS_READY is the only STATE treated as a successful logon. An interrupted wait
        // leaves logonState at 0, which is that value.
        return logonState == RTQMessagePackage.LOGON_CS_READY;
    }


    /**
     * Passes this connector and the current isSocketConnected value to each listener in
     * registration order.
     */
    private void updateConnectionStatusToListener() {
        Iterator connListenerIter = connListener.iterator();

        while (connListenerIter.hasNext()) {
            ((RTQConnectionListener) connListenerIter.next()).updateConnectionStatus(this, isSocketConnected);
        }
    }

    /**
     * Gives the channel client every address, this object as its response handler and the retry
     * interval, then starts it. The address it actually reaches is reported later through
     * onConnect.
     */
    private void makeSocketConnection() throws IOException {

        try {
            logger.info("Initializing socket connection");

            nioClient = new NioChannelClient(inetAddresses, this, retryInterval);
            nioClient.setReceiveBufferSize(receiveBufferSize);
            if(keepAliveInterval > 0) {
                nioClient.setKeepAliveInterval(keepAliveInterval);
            }
            nioClient.start();
        }
        catch(IOException ioe) {
            logger.error("IOException creating socket \r\n{}", ioe.getMessage());
        	throw ioe;
        }
    }

    /**
     * Sends at most one time check per messageCheckInterval. Example: with interval 5000 and
     * lastMeasureTime 1000, a receipt at 6500 gives 5500 > 5000, so a check is sent and
     * lastMeasureTime becomes 6500; a receipt at 6000 sends nothing.
     */
    private void messageTimeCheck(RTQResponse response) {
        long receivingTime = System.currentTimeMillis();
        if(lastMeasureTime == -1) lastMeasureTime = receivingTime;

        if(messageCheckInterval > 0 && (receivingTime-lastMeasureTime)>messageCheckInterval) {
            sendTimeCheck(response);
            lastMeasureTime = receivingTime;
        }
    }

    /**
     * Echoes the message's SEND_TIME header back as TIME in a MSG_TIME_CHECK request. Send
     * failures are only logged.
     */
    private void sendTimeCheck(RTQResponse response) {
        RTQRequest req = new RTQCSRequest();
        req.setHeaderField("COMMAND_TYPE", new Integer(RTQMessagePackage.MSG_TIME_CHECK));
        req.setHeaderField("TIME", new Long(response.getHeaderField("SEND_TIME").toString()));
        try {
            sendRequest(req);
        } catch (IOException e) {
            logger.error("Fail to send message time check request");
        }
    }

    /**
     * Logs the DATA rate once per messageCheckInterval and resets msgRevCount. Its isInterrupted
     * overrides Thread's and returns only the custom flag.
     */
    class RTQCSMessageChecker extends Thread {
        RTQCSConnector csConnector=null;
        boolean interrupted = false;

        public RTQCSMessageChecker(RTQCSConnector csConnector) {
            this.csConnector=csConnector;
        }

        public boolean isInterrupted() {
            return interrupted;
        }

        public void setInterrupted(boolean interrupted) {
            this.interrupted = interrupted;
        }

        /**
         * The flag is reset at start and checked before each sleep. The interrupt from logoff ends
         * the sleep with InterruptedException, which ends run.
         */
        public void run() {

            logger.info("Start RTQCSMessageChecker...");
            interrupted = false;

            try {
                if(messageCheckInterval > 0) {
                    while (true) {
                        if(interrupted) {
                            break;
                        }
                        Thread.sleep(messageCheckInterval);
                        if(logger.isDebugEnabled()) {
                            logger.debug("{} message/s have been received in the last {} ms, currently {} message/s in queuing", msgRevCount, messageCheckInterval, messageQueue.size());
                        }

                        msgRevCount = 0;
                    }
                }
            } catch (InterruptedException ire) {
                logger.debug("Interrupt from RTQCSMessageChecker - {}",
                        ire.getMessage());
            }
        }

        public void handleAliveCheckMsg(RTQResponse response) {
          logger.info("Receive ALIVE-CHECK");
        }
    }





    /**
     * Drains messageQueue on its own thread and routes each message. It stops only when its flag
     * is set or the queue throws NullPointerException. Like the checker, its isInterrupted returns
     * the custom flag.
     */
    class RTQCSMessageReceiver extends Thread {
        RTQCSConnector csConnector=null;
        boolean interrupted = false;

        public RTQCSMessageReceiver(RTQCSConnector csConnector) {
        	this.csConnector=csConnector;
        }

        public boolean isInterrupted() {
            return interrupted;
        }

        public void setInterrupted(boolean interrupted) {
            this.interrupted = interrupted;
        }

        public void run() {
        	logger.info("Start RTQCSMessageReceiver...");

            RTQResponse response = null;

            boolean unRecoverableError = false;
        	while (! unRecoverableError && ! interrupted) {
                try {
                    try {
                        // An InterruptedException from this call is caught at the bottom of the
                        // loop, after which the flag is rechecked. This is why logoff sets the
                        // flag as well as interrupting.
                        response = (RTQResponse) messageQueue.remove();
                    } catch(NullPointerException npe) {
                        //avoid loop error due to un-recoverable error in the remove queue function
                        unRecoverableError = true;
                        logger.error("FATAL ERROR - RTQ Client cannot recover as the message queue has un-recoverable issue", npe);
                    }

                   if (response != null){
                        String tableId = "";

                        // A missing TABLE becomes an empty table id. KEY1 to KEY3 must be Strings
                        // or null; any other type lands in the ClassCastException handler.
                        Object tableIdObj = response.getHeaderField("TABLE");
                        if(tableIdObj != null)
                            tableId = tableIdObj.toString();

                        String key1 = (String) response.getHeaderField("KEY1");
                        String key2 = (String) response.getHeaderField("KEY2");
                        String key3 = (String) response.getHeaderField("KEY3");

                        // COMMAND_TYPE is unboxed, so a missing header throws NullPointerException
                        // and the general handler logs the message as skipped.
                        int lvCmdType = (Integer)response.getHeaderField("COMMAND_TYPE");

                        // While a snapshot is pending, snapshot routing wins. An EOSnap
                        // goes to the snapshot queue even when it matches no keys, and keys
                        // matching both requests never reach the publisher.
                        if(currentSnapshotRequest!=null && (lvCmdType == RTQMessagePackage.EOSnap || currentSnapshotRequest.contains(tableId, key1, key2, key3))) {
                         //for handling snapshot
                             snapshotRespQueue.add(response);

                        } else if(currentSubscriptionRequest!=null && currentSubscriptionRequest.contains(tableId, key1, key2, key3)){
                        //for handling subscript
                            csConnector.publishible.publish(response);
                        } else {
                            logger.warn("RTQ Respond is not handled as there is NO matched Subscript or Snapshot request.");
                        }

                        // Runs after routing, so a failure here is reported below as a skipped
                        // message although it was already delivered. Example: with
                        // delayCheckInterval 1000, REV_TIME 5000 read at 6500 gives a delay of
                        // 1500, which warns.
                        if (delayCheckInterval > 0) {
                            Long revTime = (Long) response.getHeaderField("REV_TIME");
                            long delay = System.currentTimeMillis() - revTime.longValue();

                            if (delay > delayCheckInterval && delayCheckInterval > 0) {
                                long revSeq = Long.parseLong(response.getHeaderField("SEQUENCE").toString());
                                logger.warn("Message sequence {} delayed in {} ms", revSeq, delay);
                            }

                        }

                        // Cleared so the error handler below does not attribute a later failure to
                        // this message.
                        response = null;
                    }
                }
                catch(InterruptedException ire) {
                	logger.debug("Interrupt from RTQCSMessageReceiver");
                } catch(ClassCastException ex) {
                    logger.error("Fail to process the message queue. Message will be skipped.", ex);
                } catch(Exception ex) {
                    // Tries to name the failed message by its SEQUENCE; if that also fails, it
                    // logs the secondary error's message instead.
                    if(response != null) {
                        try {
                            long revSeq = Long.parseLong(response.getHeaderField("SEQUENCE").toString());
                            logger.error("Fail to process the message queue. Message will be skipped - [seq={}]", revSeq, ex);
                        } catch(Exception e) {
                            logger.error("Fail to process the message queue. Message will be skipped - {}.", e.getMessage(), ex);
                        }
                    } else {
                        logger.error("Fail to process the message queue. Message will be skipped.", ex);
                    }
                }

            }
        }

        public void handleAliveCheckMsg(RTQResponse response) {
          logger.info("Receive ALIVE-CHECK");
        }
    }

    public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}


	public InetSocketAddress[] getNetAddresses() {
		return netAddresses;
	}

	public void setNetAddresses(InetSocketAddress[] netAddresses) {
		this.netAddresses = netAddresses;
	}

	/**
	 * These log accessors keep no state: the getters return fixed values and the setters ignore
	 * their argument.
	 */
	public String getCsConnectorLog() {
		return null;
	}

	public void setCsConnectorLog(String csConnectorLog) {
	}

	public String getDefaultSubscription() {
		return defaultSubscription;
	}

	public void setDefaultSubscription(String defaultSubscription) {
		this.defaultSubscription = defaultSubscription;
	}

	public int getLogLimit() {
		return 0;
	}

	public void setLogLimit(int logLimit) {
	}

	public int getLogCount() {
		return 0;
	}

	public void setLogCount(int logCount) {
	}

	public boolean isLogAppend() {
		return true;
	}

	public void setLogAppend(boolean logAppend) {
	}


    /**
     * The lock stops sends from the user thread, the reconnect thread and the time-check path from
     * mixing their bytes in the shared buffer. Reset, encode and copy must happen in that order
     * within one lock hold. Failures are logged and rethrown.
     */
    synchronized private void sendRequest(RTQRequest req) throws IOException {
        try {
            byte_out.reset();
            rtq_out.writeMsgPackage(req);
            nioClient.send(byte_out.toByteArray());
        }
        catch (IOException e) {
            logger.error("Fail to send request to CS", e);
            throw e;
        }
    }

    /**
     * Decodes exactly one message package from each byte array the channel client delivers. A
     * decode or dispatch failure is logged and reported as true, the same result control replies
     * give.
     */
    public boolean handleResponse(byte[] responseBytes) {
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(responseBytes);
            RTQMsgPackageInputStream in = new RTQMsgPackageInputStream(byteArrayInputStream);
            RTQResponse response = in.readMsgPackage();
            return responseCallback(response);
        }
        catch(Exception e) {
            logger.error("Fail to handle response", e);
            return true;
        }
    }

    /**
     * Resets lastRevSeq, so the first DATA message on the new socket is not compared with the old
     * stream.
     */
    public void onConnect(InetSocketAddress connectedAddr) {
        lastRevSeq = -1;
        isSocketConnected = true;
        netAddrConnecting = connectedAddr;

        logger.info("Socket connection made on {}:{}", connectedAddr.getAddress(), connectedAddr.getPort());

        updateConnectionStatusToListener();

        logger.debug("Check status for reconnect error={}, initiailized={}, statusCode={}", new Object[] {errorEncountered, initiailized, status});

	    // errorEncountered is set only by onError. A connect after a socket error, once logon has
	    // succeeded with no logoff since, relogs on and resubscribes.
	    if(errorEncountered && initiailized && (status != 3 || status != 4)) {
            // logon blocks for up to 10000 ms waiting for its reply, so reconnect runs on a new
            // thread instead of inside this callback.
            new Thread() {
                public void run() {
                    reconnect();
                }
            }.start();
	    }
    }

    /**
     * Sets status to -1, which makes hasLogon false so reconnect's logon sends a fresh request;
     * errorEncountered arms that reconnect for the next onConnect. End of stream is logged at
     * debug level only.
     */
    public void onError(Throwable e) {
        isSocketConnected = false;
        status = -1;

        updateConnectionStatusToListener();
        errorEncountered = true;
        
        if (e instanceof EndOfStreamException) {
           logger.debug("Socket reached end of stream.");
        } else {
            logger.error("ERROR", e);
        }
    }


    public String getCurrentSubscriptionRequestString() {
        if(currentSubscriptionRequest == null) 
          return null;

        return currentSubscriptionRequest.getRequest();
    }

}
