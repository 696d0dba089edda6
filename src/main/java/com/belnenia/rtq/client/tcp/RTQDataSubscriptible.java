/*
 * Describes a data source's lifecycle: connect to one of the preferred servers, log on, subscribe
 * or unsubscribe requests, then log off and disconnect. Status changes go to registered
 * RTQConnectionListener objects, and received data goes to the RTQDataPublishible given to
 * setPublishible.
 */
package com.belnenia.rtq.client.tcp;

import java.net.InetSocketAddress;

public interface RTQDataSubscriptible {

  public abstract boolean connect(InetSocketAddress[] pPreferedServers);
  
  public abstract void disconnect();
  
  public abstract boolean isConnected();
  
  public abstract boolean logon(String pUsername, String pPassword);
  
  public abstract boolean logoff();
  
  public abstract boolean hasLogon();
  
  public void setConnectionTry(int tries) ;
  
  public int getRetryInterval() ;
  
  public void setRetryInterval(int pRetryInterval);
  
  public int getRetry();
  
  public InetSocketAddress getConnectedServer();
  
  public void addConnectionListener(RTQConnectionListener listener);
  
  public void removeConnectionListener(RTQConnectionListener listener);
  
  
  public void setPublishible(RTQDataPublishible pPublishible);
  
  
  public void subscribe(RTQRequest rtqRequest);
  
  public void unsubscribe(RTQRequest rtqRequest);
  
}
