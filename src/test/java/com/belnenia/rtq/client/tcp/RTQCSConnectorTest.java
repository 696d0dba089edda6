/*
 * Drives RTQCSConnector and RTQCSSnapshot over real TCP against a local RTQCacheServerStub, which
 * is started on a free port before each test and stopped after it. Updates reach the test through
 * a publishible that puts each RTQResponse on the published queue. The test thread polls that
 * queue with timeouts, so it waits for asynchronous delivery instead of sleeping. The properties
 * helper builds the cacheserver settings for one or more local ports. logonAndSubscribe runs
 * connect, logon and subscribe in the order that the delivery tests depend on.
 */
package com.belnenia.rtq.client.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belnenia.rtq.util.RTQProperties;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stub.RTQCacheServerStub;

/**
 * The connector's jobs against the quote server stand-in on 127.0.0.1.
 */
public class RTQCSConnectorTest {
	private RTQCacheServerStub server;
	private int port;
	private RTQCSConnector connector;
	/**
	 * This queue is filled from the connector's network thread and drained by the test thread.
	 * LinkedBlockingQueue lets the test wait for each item with a poll timeout.
	 */
	private LinkedBlockingQueue published = new LinkedBlockingQueue();

	@Before
	public void startServer() throws Exception {
		// Two records are seeded before start so that snapshots find them: table 100 with keys
		// 00005 and XHKG, and table 200 with key HSI. Fields are written as number=value, and
		// start(0) returns the port it bound.
		server = new RTQCacheServerStub("user", "secret");
		server.update("100|00005|XHKG||3=62.50|71=HSBC");
		server.update("200|HSI|||3=17420");
		port = server.start(0);
	}

	@After
	public void stopServer() {
		// connector stays null in tests that never build one, such as
		// snapshotReturnsStoredRecords, which disconnects its own object.
		if (connector != null) {
			connector.disconnect();
		}
		server.stop();
	}

	private RTQProperties properties(String password, int... ports) {
		RTQProperties props = new RTQProperties();
		props.setProperty("cacheserver.count", String.valueOf(ports.length));
		for (int i = 0; i < ports.length; i++) {
			props.setProperty("cacheserver.host" + (i + 1), "127.0.0.1");
			props.setProperty("cacheserver.port" + (i + 1), String.valueOf(ports[i]));
		}
		props.setProperty("cacheserver.userID", "user");
		props.setProperty("cacheserver.password", password);
		props.setProperty("cacheserver.reconnectInterval", "200");
		return props;
	}

	private void logonAndSubscribe(String request) {
		connector.setPublishible(new RTQDataPublishible() {
			public void publish(RTQResponse response) {
				published.add(response);
			}
		});
		assertTrue(connector.connect());
		assertTrue(connector.logon());
		RTQCSRequest req = new RTQCSRequest();
		req.setRequest(request);
		connector.subscribe(req);
	}

	/** Sends the update until the publishible is handed it, for at most ten seconds. */
	private RTQResponse updateAndWait(String line) throws Exception {
		// Fifty rounds of a 200 ms poll bound the wait to about ten seconds. The update is sent
		// again each round, so one the server handles before the subscription is in place does not
		// leave the test waiting.
		for (int i = 0; i < 50; i++) {
			server.update(line);
			RTQResponse response = (RTQResponse) published.poll(200, TimeUnit.MILLISECONDS);
			if (response != null) {
				return response;
			}
		}
		// null means nothing arrived. Callers use the result directly, so a timeout shows up as a
		// NullPointerException.
		return null;
	}

	@Test(timeout = 20000)
	public void connectLogonLogoffDisconnect() throws Exception {
		final LinkedBlockingQueue statuses = new LinkedBlockingQueue();
		connector = new RTQCSConnector(properties("secret", port));
		connector.addConnectionListener(new RTQConnectionListener() {
			public void updateConnectionStatus(RTQDataSubscriptible source, boolean connectionStatus) {
				statuses.add(Boolean.valueOf(connectionStatus));
			}
		});
		assertTrue(connector.connect());
		// The test expects connect() to tell its listeners before it returns, which is why a poll
		// without a timeout already finds TRUE.
		assertEquals(Boolean.TRUE, statuses.poll());
		assertTrue(connector.logon());
		assertTrue(connector.hasLogon());
		// The receiver thread is looked up before logoff, so the test can then check that logoff
		// ends it within five seconds.
		Thread receiver = receiverOf(connector);
		assertTrue(connector.logoff());
		assertFalse(connector.hasLogon());
		receiver.join(5000);
		assertFalse(receiver.isAlive());

		// a logon after the logoff starts a receiver again
		logonAndSubscribe("200:HSI;");
		// This calls connect() again on a connector that is still connected and expects true. A
		// new logon must deliver updates again.
		assertEquals("17600", updateAndWait("200|HSI|||3=17600").getResponseValue(RTQSecuritiesInfoFields.NOMINAL));
		// Earlier statuses are cleared so that the poll after disconnect sees only the FALSE from
		// that call.
		statuses.clear();
		connector.disconnect();
		assertFalse(connector.isConnected());
		assertEquals(Boolean.FALSE, statuses.poll());

		// With a wrong password the connection still succeeds, and only logon() returns false.
		RTQCSConnector wrongPassword = new RTQCSConnector(properties("wrong", port));
		assertTrue(wrongPassword.connect());
		assertFalse(wrongPassword.logon());
		wrongPassword.disconnect();
	}

	private Thread receiverOf(RTQCSConnector owner) {
		// Thread.activeCount is only an estimate, so the array gets ten spare slots. enumerate
		// returns how many slots it filled. The loop walks them from last to first and matches on
		// the receiver's csConnector field, which skips receivers that belong to other connectors.
		Thread[] threads = new Thread[Thread.activeCount() + 10];
		for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
			if (threads[i] instanceof RTQCSConnector.RTQCSMessageReceiver
					&& ((RTQCSConnector.RTQCSMessageReceiver) threads[i]).csConnector == owner) {
				return threads[i];
			}
		}
		return null;
	}

	@Test(timeout = 20000)
	public void connectsToSecondServerWhenFirstRefuses() throws Exception {
		// Binding port 0 and closing the socket again yields a port with no listener. The first
		// configured server therefore refuses, and connect() must fall back to the second.
		ServerSocket closed = new ServerSocket(0);
		int refusingPort = closed.getLocalPort();
		closed.close();

		connector = new RTQCSConnector(properties("secret", refusingPort, port));
		assertTrue(connector.connect());
		assertEquals(port, connector.getConnectedServer().getPort());
	}

	@Test(timeout = 30000)
	public void snapshotReturnsStoredRecords() throws Exception {
		RTQCSSnapshot snapshot = new RTQCSSnapshot(properties("secret", port));
		assertTrue(snapshot.connect());
		assertTrue(snapshot.logon());
		try {
			RTQCSRequest request = new RTQCSRequest();
			// Two requests in one string give two records, in request order. The request names
			// market HK while the seeded record holds XHKG, and the record still matches, as it
			// does in RTQCSRequest.contains.
			request.setRequest("100:00005@HK;200:HSI;");
			List records = snapshot.get(request);
			assertEquals(2, records.size());
			RTQResponse first = (RTQResponse) records.get(0);
			assertEquals("00005", first.getHeaderField(RTQCSResponse.KEY1));
			assertEquals("62.50", first.getResponseValue(RTQSecuritiesInfoFields.NOMINAL));
			assertEquals(Integer.valueOf(RTQMessagePackage.DATA), ((RTQResponse) records.get(1)).getHeaderField(RTQCSResponse.COMMAND_TYPE));

			request.setRequest("100:99999;");
			// An unknown key gives an empty list, not null, when get is called with the extra
			// arguments 2000 and 1.
			assertTrue(snapshot.get(request, 2000, 1).isEmpty());
		} finally {
			snapshot.disconnect();
		}
	}

	@Test(timeout = 30000)
	public void subscribeDeliversUpdatesUntilUnsubscribe() throws Exception {
		connector = new RTQCSConnector(properties("secret", port));
		logonAndSubscribe("100:00005@XHKG;");

		// The update carries only field 3, yet the seeded SEC_NAME is present. So the published
		// response holds the merged record, not just the field that changed.
		RTQResponse response = updateAndWait("100|00005|XHKG||3=63.00");
		assertEquals("63.00", response.getResponseValue(RTQSecuritiesInfoFields.NOMINAL));
		assertEquals("HSBC", response.getResponseValue(RTQSecuritiesInfoFields.SEC_NAME));

		RTQCSRequest request = new RTQCSRequest();
		request.setRequest("100:00005@XHKG;");
		// A new request object with the same text ends the subscription, which shows that
		// unsubscribe matches on the request string.
		connector.unsubscribe(request);
		server.update("100|00005|XHKG||3=64.00");
		// One second with nothing arriving after the update counts as no delivery.
		assertNull(published.poll(1000, TimeUnit.MILLISECONDS));
	}

	@Test(timeout = 30000)
	public void subscribesWhileTimeChecksAreSent() throws Exception {
		// 1000 extra records give each of the 1000 subscriptions below a record to update later.
		for (int i = 0; i < 1000; i++) {
			server.update("100|" + (10000 + i) + "|XHKG||3=1");
		}
		RTQProperties props = properties("secret", port);
		// With time checks on and a check interval of 1, the connector writes from its network
		// thread while the test thread writes subscriptions, so both threads share one connection.
		props.setProperty("cacheserver.timeCheckEnable", "1");
		props.setProperty("cacheserver.messageCheckInterval", "1");
		connector = new RTQCSConnector(props);
		logonAndSubscribe("200:HSI;");
		final boolean[] done = { false };
		Thread updates = new Thread() {
			public void run() {
				// each update received makes the connector send a time check from its network thread
				for (int i = 0; !done[0]; i++) {
					server.update("200|HSI|||3=" + i);
				}
			}
		};
		updates.start();
		for (int i = 0; i < 1000; i++) {
			RTQCSRequest req = new RTQCSRequest();
			req.setRequest("100:" + (10000 + i) + "@XHKG;");
			connector.subscribe(req);
		}
		done[0] = true;
		updates.join(5000);

		// the server answers the snapshot after every subscription sent before it
		RTQCSRequest first = new RTQCSRequest();
		first.setRequest("100:10000@XHKG;");
		// The test waits for this reply before sending the new values, so all 1000 subscriptions
		// are active when those values go out.
		assertEquals(1, connector.getSnapshot(first).size());
		for (int i = 0; i < 1000; i++) {
			server.update("100|" + (10000 + i) + "|XHKG||3=new");
		}
		// The counter moves only on responses whose value is "new". Leftover HSI updates from the
		// thread above can still be queued, and they are skipped. Each poll waits up to five
		// seconds, and a null fails with the count reached so far.
		for (int i = 0; i < 1000;) {
			RTQResponse response = (RTQResponse) published.poll(5000, TimeUnit.MILLISECONDS);
			assertNotNull("updates published: " + i, response);
			if ("new".equals(response.getResponseValue(RTQSecuritiesInfoFields.NOMINAL))) {
				i++;
			}
		}
	}

	@Test(timeout = 30000)
	public void relogsOnAndResubscribesAfterServerRestart() throws Exception {
		connector = new RTQCSConnector(properties("secret", port));
		logonAndSubscribe("100:00005;");

		// Restarting on the same port makes the connector lose its connection and then regain it.
		// It has to log on and subscribe again by itself for the update to arrive. The request
		// 100:00005; names no market, so the XHKG record matches.
		server.stop();
		server.start(port);

		RTQResponse response = updateAndWait("100|00005|XHKG||3=65.00");
		assertEquals("65.00", response.getResponseValue(RTQSecuritiesInfoFields.NOMINAL));
		assertTrue(connector.hasLogon());
	}

	@Test(timeout = 20000)
	public void connectorConfiguredBySettersDeliversUpdate() throws Exception {
		// Setters take the place of properties here, and no reconnect interval is set.
		connector = new RTQCSConnector();
		connector.setNetAddresses(new InetSocketAddress[] { new InetSocketAddress("127.0.0.1", port) });
		connector.setUid("user");
		connector.setPwd("secret");
		logonAndSubscribe("200:HSI;");

		RTQResponse response = updateAndWait("200|HSI|||3=17500");
		assertEquals("17500", response.getResponseValue(RTQSecuritiesInfoFields.NOMINAL));
	}
}
