/*
 * Stand-in for the outside library com.htisec.rtq.common, which no registry serves: only the
 * members that this project calls, written from its callers. Real TCP over java.nio.
 */
package com.htisec.rtq.common.nio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Connects to the first server of a list that accepts, hands each package from "[$MH]" to the
 * next "[$MT]" to its RspHandler, and connects again after the connection is lost, until stop().
 */
public class NioChannelClient {

	private static final byte[] HEAD = { '[', '$', 'M', 'H', ']' };
	private static final byte[] TAIL = { '[', '$', 'M', 'T', ']' };
	private static final int ALIVE_CHECK = 1751478885;

	private InetSocketAddress[] servers;
	private RspHandler handler;
	private int retryInterval;
	private int receiveBufferSize = 0;
	private int keepAliveInterval = 0;

	private volatile SocketChannel channel = null;
	private volatile boolean stopped = false;
	private Object writeLock = new Object();
	private Thread reader;
	private Thread keepAlive;

	public NioChannelClient(InetSocketAddress[] servers, RspHandler handler, int retryInterval) {
		this.servers = servers;
		this.handler = handler;
		this.retryInterval = retryInterval;
	}

	public void setReceiveBufferSize(int receiveBufferSize) {
		this.receiveBufferSize = receiveBufferSize;
	}

	public void setKeepAliveInterval(int keepAliveInterval) {
		this.keepAliveInterval = keepAliveInterval;
	}

	/**
	 * Throws an IOException when no server of the list accepts.
	 */
	public void start() throws IOException {
		openChannel();

		reader = new Thread("NioChannelClient-reader") {
			public void run() {
				readLoop();
			}
		};
		reader.setDaemon(true);
		reader.start();

		if (keepAliveInterval > 0) {
			keepAlive = new Thread("NioChannelClient-keepalive") {
				public void run() {
					keepAliveLoop();
				}
			};
			keepAlive.setDaemon(true);
			keepAlive.start();
		}
	}

	/**
	 * Closes the channel and ends the threads without waiting for them and without onError.
	 */
	public void stop() {
		stopped = true;
		closeChannel();
		if (reader != null) {
			reader.interrupt();
		}
		if (keepAlive != null) {
			keepAlive.interrupt();
		}
	}

	public void send(byte[] data) throws IOException {
		synchronized (writeLock) {
			SocketChannel ch = channel;
			if (ch == null || !ch.isConnected()) {
				throw new IOException("Not connected");
			}
			ByteBuffer buf = ByteBuffer.wrap(data);
			while (buf.hasRemaining()) {
				ch.write(buf);
			}
		}
	}

	private void openChannel() throws IOException {
		for (int i = 0; i < servers.length; i++) {
			SocketChannel ch = SocketChannel.open();
			try {
				if (receiveBufferSize > 0) {
					ch.setOption(StandardSocketOptions.SO_RCVBUF, Integer.valueOf(receiveBufferSize));
				}
				ch.connect(servers[i]);
			} catch (IOException e) {
				ch.close();
				continue;
			}
			channel = ch;
			handler.onConnect(servers[i]);
			return;
		}
		throw new IOException("No server accepts the connection");
	}

	private void closeChannel() {
		SocketChannel ch = channel;
		channel = null;
		if (ch != null) {
			try {
				ch.close();
			} catch (IOException e) {
			}
		}
	}

	private void readLoop() {
		ByteArrayOutputStream pending = new ByteArrayOutputStream();
		ByteBuffer buf = ByteBuffer.allocate(8192);
		while (!stopped) {
			try {
				SocketChannel ch = channel;
				if (ch == null) {
					throw new IOException("Not connected");
				}
				buf.clear();
				if (ch.read(buf) < 0) {
					throw new EndOfStreamException();
				}
				pending.write(buf.array(), 0, buf.position());
				byte[] rest = handOnPackages(pending.toByteArray());
				pending.reset();
				pending.write(rest, 0, rest.length);
			} catch (IOException e) {
				if (stopped) {
					return;
				}
				closeChannel();
				pending.reset();
				handler.onError(e);
				reconnect();
			}
		}
	}

	/**
	 * Hands on each whole package in data and returns what is left for the next read.
	 */
	private byte[] handOnPackages(byte[] data) {
		int from = 0;
		while (true) {
			int head = indexOf(data, HEAD, from);
			if (head < 0) {
				// keep what may be the start of a head split across reads
				int keep = Math.min(HEAD.length - 1, data.length - from);
				return copy(data, data.length - keep, data.length);
			}
			int tail = indexOf(data, TAIL, head + HEAD.length);
			if (tail < 0) {
				return copy(data, head, data.length);
			}
			from = tail + TAIL.length;
			handler.handleResponse(copy(data, head, from));
		}
	}

	private void reconnect() {
		while (!stopped) {
			try {
				Thread.sleep(retryInterval);
				openChannel();
				return;
			} catch (InterruptedException e) {
				return;
			} catch (IOException e) {
			}
		}
	}

	private void keepAliveLoop() {
		while (!stopped) {
			try {
				Thread.sleep(keepAliveInterval);
				if (channel != null) {
					send(ByteBuffer.allocate(14).put(HEAD).putInt(ALIVE_CHECK).put(TAIL).array());
				}
			} catch (InterruptedException e) {
				return;
			} catch (IOException e) {
			}
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}

	private static byte[] copy(byte[] data, int from, int to) {
		byte[] result = new byte[to - from];
		System.arraycopy(data, from, result, 0, result.length);
		return result;
	}
}
