/*
 * Stand-in for the outside library com.htisec.rtq.common, which no registry serves: only the
 * members that this project calls, written from its callers.
 */
package com.htisec.rtq.common.nio;

import java.net.InetSocketAddress;

/**
 * Told by NioChannelClient of each whole package, each connection made and each error.
 */
public interface RspHandler {

	public boolean handleResponse(byte[] onePackage);

	public void onConnect(InetSocketAddress connectedAddr);

	public void onError(Throwable e);
}
