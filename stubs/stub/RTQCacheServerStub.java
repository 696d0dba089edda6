/*
 * Stand-in for the real-time quote cache server, which cannot be had here: a small TCP server
 * that speaks the package format of RTQMessagePackage. It takes logons, subscriptions and
 * snapshots, and sends each update line it is given to the connections subscribed to the record.
 *
 * Usage: RTQCacheServerStub <port> <user> <password> <quotes file>
 * Each line then read on standard input is a live update: TABLE|KEY1|KEY2|KEY3|code=value|...
 */
package stub;

import com.belnenia.rtq.client.tcp.RTQCSRequest;
import com.belnenia.rtq.client.tcp.RTQCSResponse;
import com.belnenia.rtq.client.tcp.RTQMessagePackage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RTQCacheServerStub {
	private static Logger logger = LoggerFactory.getLogger(RTQCacheServerStub.class);

	private String user;
	private String password;
	/** "TABLE|KEY1|KEY2|KEY3" -> Record, in the order first seen */
	private Map records = new LinkedHashMap();
	private List connections = new ArrayList();
	private ServerSocket serverSocket = null;
	private Thread acceptor = null;

	public RTQCacheServerStub(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/**
	 * Listens on the loopback address; port 0 takes a free port. Returns the port.
	 */
	public synchronized int start(int port) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		final ServerSocket listening = serverSocket;
		acceptor = new Thread("RTQCacheServerStub-accept") {
			public void run() {
				try {
					while (true) {
						Connection conn = new Connection(listening.accept());
						synchronized (RTQCacheServerStub.this) {
							connections.add(conn);
						}
						conn.start();
					}
				} catch (IOException e) {
					logger.info("Stopped listening");
				}
			}
		};
		acceptor.start();
		logger.info("Listening on {}", serverSocket.getLocalSocketAddress());
		return serverSocket.getLocalPort();
	}

	/**
	 * Stops listening and closes every connection; the records stay for the next start.
	 */
	public synchronized void stop() {
		try {
			serverSocket.close();
			// the port is free only once the accepting thread has left accept()
			acceptor.join(5000);
		} catch (Exception e) {
		}
		for (Iterator it = connections.iterator(); it.hasNext();) {
			((Connection) it.next()).close();
		}
		connections.clear();
	}

	/**
	 * Merges the line's fields into its record and sends the record to each logged-on connection
	 * whose subscription contains it.
	 */
	public synchronized void update(String line) {
		String[] parts = line.trim().split("\\|", -1);
		if (parts.length < 4) {
			logger.warn("Ignored line [{}]: TABLE|KEY1|KEY2|KEY3|code=value|...", line);
			return;
		}
		String recordKey = parts[0] + '|' + parts[1] + '|' + parts[2] + '|' + parts[3];
		Record record = (Record) records.get(recordKey);
		if (record == null) {
			record = new Record(parts);
			records.put(recordKey, record);
		}
		for (int i = 4; i < parts.length; i++) {
			int pos = parts[i].indexOf('=');
			if (pos > 0) {
				record.fields.put(parts[i].substring(0, pos), parts[i].substring(pos + 1));
			}
		}
		for (Iterator it = connections.iterator(); it.hasNext();) {
			Connection conn = (Connection) it.next();
			if (conn.logon && record.isIn(conn.subscription)) {
				conn.sendData(record);
			}
		}
	}

	private synchronized void snapshot(Connection conn, String request) {
		RTQCSRequest snapshotRequest = new RTQCSRequest();
		snapshotRequest.setRequest(request);
		for (Iterator it = records.values().iterator(); it.hasNext();) {
			Record record = (Record) it.next();
			if (record.isIn(snapshotRequest)) {
				conn.sendData(record);
			}
		}
	}

	class Record {
		int table;
		String key1;
		String key2;
		String key3;
		Map fields = new LinkedHashMap();

		Record(String[] parts) {
			table = Integer.parseInt(parts[0]);
			key1 = parts[1];
			key2 = parts[2];
			key3 = parts[3];
		}

		boolean isIn(RTQCSRequest request) {
			return request.contains(String.valueOf(table), key1, key2, key3);
		}
	}

	class Connection extends Thread {
		Socket socket;
		DataOutputStream out;
		RTQCSRequest subscription = new RTQCSRequest();
		boolean logon = false;
		long sequence = 0;

		Connection(Socket socket) throws IOException {
			super("RTQCacheServerStub-" + socket.getRemoteSocketAddress());
			this.socket = socket;
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		public void run() {
			logger.info("Connection from {}", socket.getRemoteSocketAddress());
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (true) {
					skipTo(in, RTQMessagePackage.WRAPPERHEAD_IN_BYTE);
					handle(in, in.readInt());
					skipTo(in, RTQMessagePackage.WRAPPERTAIL_IN_BYTE);
				}
			} catch (IOException e) {
				logger.info("Connection from {} closed", socket.getRemoteSocketAddress());
			}
			synchronized (RTQCacheServerStub.this) {
				connections.remove(this);
			}
			close();
		}

		private void handle(DataInputStream in, int cmdType) throws IOException {
			switch (cmdType) {
			case RTQMessagePackage.LOGON_REQUEST: {
				in.readByte();
				String uid = in.readUTF();
				String pwd = in.readUTF();
				in.readInt();
				synchronized (RTQCacheServerStub.this) {
					logon = user.equals(uid) && password.equals(pwd);
				}
				logger.info("Logon of {}: {}", uid, logon ? "ready" : "refused");
				synchronized (out) {
					writeHead(RTQMessagePackage.LOGON_REPLY);
					out.writeByte(RTQMessagePackage.CACHE_SERVER);
					out.writeByte(logon ? RTQMessagePackage.LOGON_CS_READY : RTQMessagePackage.LOGON_CS_NOT_READY);
					out.writeUTF("");
					writeTail();
				}
				break;
			}
			case RTQMessagePackage.SUBSCRIPTION_REQUEST: {
				in.readByte();
				byte action = in.readByte();
				String request = in.readUTF();
				logger.info("Subscription action {} [{}]", new Byte(action), request);
				if (action == RTQMessagePackage.SNAPSHOT) {
					snapshot(this, request);
					synchronized (out) {
						writeHead(RTQMessagePackage.EOSnap);
						out.writeByte(RTQMessagePackage.CACHE_SERVER);
						writeTail();
					}
					break;
				}
				synchronized (RTQCacheServerStub.this) {
					if (action == RTQMessagePackage.ADD) {
						subscription.addRequest(request);
					} else if (action == RTQMessagePackage.REMOVE) {
						subscription.removeRequest(request);
					}
				}
				writeReady(RTQMessagePackage.SUBSCRIPTION_REPLY);
				break;
			}
			case RTQMessagePackage.LOGOUT_REQUEST:
				in.readByte();
				synchronized (RTQCacheServerStub.this) {
					logon = false;
				}
				writeReady(RTQMessagePackage.LOGOUT_REPLY);
				break;
			case RTQMessagePackage.ALIVE_CHECK:
				synchronized (out) {
					writeHead(RTQMessagePackage.ALIVE_CHECK);
					writeTail();
				}
				break;
			case RTQMessagePackage.MSG_TIME_CHECK: {
				long time = in.readLong();
				logger.info("Message time check: {} ms since {}", new Long(System.currentTimeMillis() - time), new Long(time));
				break;
			}
			default:
				logger.warn("Unknown command type {}", new Integer(cmdType));
			}
		}

		/**
		 * Body: code, char 31, value, char 30 for each field.
		 */
		void sendData(Record record) {
			StringBuffer body = new StringBuffer();
			for (Iterator it = record.fields.entrySet().iterator(); it.hasNext();) {
				Map.Entry field = (Map.Entry) it.next();
				body.append(field.getKey()).append(RTQCSResponse.DOWN_ARROW).append(field.getValue()).append(RTQCSResponse.UP_ARROW);
			}
			try {
				byte[] bodyBytes = body.toString().getBytes("UTF-8");
				synchronized (out) {
					writeHead(RTQMessagePackage.DATA);
					out.writeLong(++sequence);
					out.writeInt(bodyBytes.length);
					out.writeInt(0);
					out.writeInt(record.table);
					out.writeUTF(record.key1);
					out.writeUTF(record.key2);
					out.writeUTF(record.key3);
					out.writeByte(RTQMessagePackage.IMMEDIATE);
					out.writeLong(System.currentTimeMillis());
					out.write(bodyBytes);
					writeTail();
				}
			} catch (IOException e) {
				logger.warn("Fail to send to {}", socket.getRemoteSocketAddress());
			}
		}

		/**
		 * A reply of source CACHE_SERVER and state READY.
		 */
		private void writeReady(int cmdType) throws IOException {
			synchronized (out) {
				writeHead(cmdType);
				out.writeByte(RTQMessagePackage.CACHE_SERVER);
				out.writeByte(RTQMessagePackage.READY);
				writeTail();
			}
		}

		private void writeHead(int cmdType) throws IOException {
			out.write(RTQMessagePackage.WRAPPERHEAD_IN_BYTE);
			out.writeInt(cmdType);
		}

		private void writeTail() throws IOException {
			out.write(RTQMessagePackage.WRAPPERTAIL_IN_BYTE);
			out.flush();
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static void skipTo(DataInputStream in, byte[] expected) throws IOException {
		int loc = 0;
		while (loc < expected.length) {
			byte b = in.readByte();
			loc = (b == expected[loc]) ? loc + 1 : (b == expected[0] ? 1 : 0);
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 4) {
			System.err.println("Usage: RTQCacheServerStub <port> <user> <password> <quotes file>");
			System.exit(1);
		}
		RTQCacheServerStub server = new RTQCacheServerStub(args[1], args[2]);
		BufferedReader quotes = new BufferedReader(new FileReader(args[3]));
		String line;
		while ((line = quotes.readLine()) != null) {
			if (line.trim().length() > 0) {
				server.update(line);
			}
		}
		quotes.close();
		server.start(Integer.parseInt(args[0]));

		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		while ((line = stdin.readLine()) != null) {
			if (line.trim().length() > 0) {
				server.update(line);
			}
		}
	}
}
