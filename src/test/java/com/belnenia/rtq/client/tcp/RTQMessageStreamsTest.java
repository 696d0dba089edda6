/*
 * Checks the byte format on both sides of the connection. RTQMsgPackageOutputStream writes each
 * package between the wrapper head and tail with fields in DataOutputStream encoding.
 * RTQMsgPackageInputStream finds and parses packages in such bytes, and RTQCSResponse splits a
 * body into fields. The test builds or reads the bytes with DataInput and DataOutput, so it spells
 * out the field order for each command type.
 */
package com.belnenia.rtq.client.tcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * The package streams and the response body.
 */
public class RTQMessageStreamsTest {

	/**
	 * readFully throws EOFException if the stream ends early, which fails the test.
	 */
	private void assertWrapper(DataInputStream in, byte[] expected) throws Exception {
		byte[] actual = new byte[expected.length];
		in.readFully(actual);
		assertArrayEquals(expected, actual);
	}

	@Test
	public void outputStreamWritesLogonAndSubscription() throws Exception {
		RTQCSRequest logon = new RTQCSRequest();
		logon.setHeaderField(RTQCSRequest.COMMAND_TYPE, Integer.valueOf(RTQMessagePackage.LOGON_REQUEST));
		logon.setHeaderField(RTQCSRequest.SOURCE_TYPE, Byte.valueOf(RTQMessagePackage.CLIENT));
		logon.setHeaderField(RTQCSRequest.USERNAME, "user");
		logon.setHeaderField(RTQCSRequest.PASSWORD, "secret");
		logon.setHeaderField(RTQCSRequest.USER_TYPE, Integer.valueOf(RTQMessagePackage.webUserType));
		RTQCSRequest subscription = new RTQCSRequest();
		subscription.setRequest("100:00005@XHKG;");
		subscription.setHeaderField(RTQCSRequest.COMMAND_TYPE, Integer.valueOf(RTQMessagePackage.SUBSCRIPTION_REQUEST));
		subscription.setHeaderField(RTQCSRequest.SOURCE_TYPE, Byte.valueOf(RTQMessagePackage.CLIENT));
		subscription.setHeaderField(RTQCSRequest.ACTION, Byte.valueOf(RTQMessagePackage.SNAPSHOT));

		// Both packages go to one stream, one after the other, to show that each one gets its own
		// head and tail.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		RTQMsgPackageOutputStream out = new RTQMsgPackageOutputStream(bytes);
		out.writeMsgPackage(logon);
		out.writeMsgPackage(subscription);

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertWrapper(in, RTQMessagePackage.WRAPPERHEAD_IN_BYTE);
		// The logon layout after the head is an int command, a byte source, a UTF user, a UTF
		// password and an int user type. Each readUTF reads the two-byte length in front of its
		// string.
		assertEquals(RTQMessagePackage.LOGON_REQUEST, in.readInt());
		assertEquals(RTQMessagePackage.CLIENT, in.readByte());
		assertEquals("user", in.readUTF());
		assertEquals("secret", in.readUTF());
		assertEquals(RTQMessagePackage.webUserType, in.readInt());
		assertWrapper(in, RTQMessagePackage.WRAPPERTAIL_IN_BYTE);
		assertWrapper(in, RTQMessagePackage.WRAPPERHEAD_IN_BYTE);
		// The subscription layout is an int command, a byte source, a byte action and then the
		// request string, with no user fields.
		assertEquals(RTQMessagePackage.SUBSCRIPTION_REQUEST, in.readInt());
		assertEquals(RTQMessagePackage.CLIENT, in.readByte());
		assertEquals(RTQMessagePackage.SNAPSHOT, in.readByte());
		assertEquals("100:00005@XHKG;", in.readUTF());
		assertWrapper(in, RTQMessagePackage.WRAPPERTAIL_IN_BYTE);
		// -1 shows that nothing follows the second tail.
		assertEquals(-1, in.read());
	}

	@Test
	public void inputStreamReadsDataAfterStrayBytesAndLogonReply() throws Exception {
		// The body is encoded as UTF-8 and holds one non-ASCII field. The header carries its byte
		// length, not its character count.
		byte[] body = "3\u001f62.50\u001e72\u001f\u6ed9\u8c50\u001e".getBytes("UTF-8");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// These bytes come before the first head and include a partial head, and the reader is
		// expected to skip them.
		out.writeBytes("xx[$M");
		out.write(RTQMessagePackage.WRAPPERHEAD_IN_BYTE);
		// The DATA layout is an int command, a long sequence, an int body length, an int 0, an int
		// table, three UTF keys, a byte 0, a long send time and then the body.
		out.writeInt(RTQMessagePackage.DATA);
		out.writeLong(7);
		out.writeInt(body.length);
		out.writeInt(0);
		// RTQMessagePackage.SECURITY is read back as table 100.
		out.writeInt(RTQMessagePackage.SECURITY);
		out.writeUTF("00005");
		out.writeUTF("XHKG");
		out.writeUTF("");
		out.writeByte(0);
		out.writeLong(123);
		out.write(body);
		out.write(RTQMessagePackage.WRAPPERTAIL_IN_BYTE);
		// The LOGON_REPLY layout is an int command, a byte source, a byte state and a UTF
		// parameters string.
		out.write(RTQMessagePackage.WRAPPERHEAD_IN_BYTE);
		out.writeInt(RTQMessagePackage.LOGON_REPLY);
		out.writeByte(RTQMessagePackage.CACHE_SERVER);
		out.writeByte(RTQMessagePackage.LOGON_CS_NOT_READY);
		out.writeUTF("");
		out.write(RTQMessagePackage.WRAPPERTAIL_IN_BYTE);

		RTQMsgPackageInputStream in = new RTQMsgPackageInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// Each call returns one package, in stream order.
		RTQResponse data = in.readMsgPackage();
		assertEquals(Integer.valueOf(RTQMessagePackage.DATA), data.getHeaderField(RTQCSResponse.COMMAND_TYPE));
		assertEquals(Long.valueOf(7), data.getHeaderField(RTQCSResponse.SEQUENCE));
		assertEquals(Integer.valueOf(100), data.getHeaderField(RTQCSResponse.TABLE));
		assertEquals("XHKG", data.getHeaderField(RTQCSResponse.KEY2));
		assertEquals(Long.valueOf(123), data.getHeaderField(RTQCSResponse.SEND_TIME));
		assertEquals("62.50", data.getResponseValue("3"));
		assertEquals("\u6ed9\u8c50", data.getResponseValue("72"));

		RTQResponse reply = in.readMsgPackage();
		assertEquals(Integer.valueOf(RTQMessagePackage.LOGON_REPLY), reply.getHeaderField(RTQCSResponse.COMMAND_TYPE));
		assertEquals(Byte.valueOf(RTQMessagePackage.LOGON_CS_NOT_READY), reply.getHeaderField(RTQCSResponse.STATE));
		assertEquals("", reply.getHeaderField(RTQCSResponse.PARAMETERS));
	}

	@Test
	public void responseBodySplitsFieldsAndGathersRepeatedKeys() {
		RTQCSResponse response = new RTQCSResponse();
		// The body holds one field with no separator, which is dropped, and field 6 twice. The two
		// values of field 6 come back as a list in order, so the map has two entries, 3 and 6.
		response.setResponse("3\u001f62.50\u001enoSeparator\u001e6\u001f100\u001e6\u001f200\u001e");

		assertEquals("62.50", response.getResponseValue("3"));
		assertEquals(Arrays.asList(new String[] { "100", "200" }), response.getResponseValue("6"));
		assertEquals(2, response.getMappedResponse().size());
	}
}
