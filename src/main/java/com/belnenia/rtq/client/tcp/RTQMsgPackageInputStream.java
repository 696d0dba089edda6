/*
 * Decodes the server's framed packages from a byte stream into RTQCSResponse objects.
 * readMsgPackage skips input up to the head marker, reads the int command code, and then reads
 * that command's fields in a fixed order into header entries. For DATA it also reads a body whose
 * length came from the SIZE field. It then skips up to the tail marker and stamps REV_TIME with
 * the local clock; field order must match the sender byte for byte.
 */
package com.belnenia.rtq.client.tcp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A class represents a message package input stream
 */
public class RTQMsgPackageInputStream extends DataInputStream {

    public RTQMsgPackageInputStream(final InputStream in) {
	super(in);
    }

    /**
     * Reads one wrapped message package and returns its header fields and
     * body as a response.
     */
    public RTQResponse readMsgPackage() throws IOException {
	final RTQResponse response = new RTQCSResponse();

	// Bytes before the head marker are discarded, which lets reading resume after leftover or
	// corrupt input.
	readBytes(RTQMessagePackage.WRAPPERHEAD_IN_BYTE);

	final int cmdType = readInt();
	int size = 0;

	switch (cmdType) {
	case RTQMessagePackage.ALIVE_CHECK:
	    response.setHeaderField(RTQCSResponse.COMMAND_TYPE, new Integer(
		    cmdType));
	    break;
	case RTQMessagePackage.LOGON_REPLY:
	    response.setHeaderField(RTQCSResponse.COMMAND_TYPE, new Integer(
		    cmdType));
	    response.setHeaderField(RTQCSResponse.SOURCE_TYPE, new Byte(
		    readByte()));
	    response.setHeaderField(RTQCSResponse.STATE, new Byte(readByte()));
	    response.setHeaderField(RTQCSResponse.PARAMETERS, readUTF());
	    break;
	case RTQMessagePackage.SUBSCRIPTION_REPLY:
	    response.setHeaderField(RTQCSResponse.COMMAND_TYPE, new Integer(
		    cmdType));
	    response.setHeaderField(RTQCSResponse.SOURCE_TYPE, new Byte(
		    readByte()));
	    response.setHeaderField(RTQCSResponse.STATE, new Byte(readByte()));
	    break;
	case RTQMessagePackage.DATA:
	    response.setHeaderField(RTQCSResponse.COMMAND_TYPE, new Integer(
		    cmdType));
	    // SEQUENCE, SIZE, GROUP and TABLE come before the three keys. SIZE is also kept in size
	    // because the body is read last, after the keys, flag and send time.
	    response.setHeaderField(RTQCSResponse.SEQUENCE, new Long(
		    readLong()));
	    response.setHeaderField(RTQCSResponse.SIZE, new Integer(
		    (size = readInt())));
	    response.setHeaderField(RTQCSResponse.GROUP, new Integer(
		    readInt()));
	    response.setHeaderField(RTQCSResponse.TABLE, new Integer(
		    readInt()));
	    // readUTF takes a two-byte length followed by that many modified UTF-8 bytes.
	    response.setHeaderField(RTQCSResponse.KEY1, readUTF());
	    response.setHeaderField(RTQCSResponse.KEY2, readUTF());
	    response.setHeaderField(RTQCSResponse.KEY3, readUTF());
	    response.setHeaderField(RTQCSResponse.FLAG1, new Byte(readByte()));
	    response.setHeaderField(RTQCSResponse.SEND_TIME, new Long(
		    readLong()));
	    response.setResponse(readResponseBody(size));
	    break;

	case RTQMessagePackage.LOGOUT_REPLY:
	    response.setHeaderField(RTQCSResponse.COMMAND_TYPE, new Integer(
		    cmdType));
	    response.setHeaderField(RTQCSResponse.SOURCE_TYPE, new Byte(
		    readByte()));
	    response.setHeaderField(RTQCSResponse.STATE, new Byte(readByte()));
	    break;


		case RTQMessagePackage.EOSnap:
			response.setHeaderField(RTQCSResponse.COMMAND_TYPE, new Integer(cmdType));
			response.setHeaderField(RTQCSResponse.SOURCE_TYPE, new Byte(readByte()));
			break;

	// An unknown code sets no header at all, not even COMMAND_TYPE, and its fields are skipped by
	// the tail scan below.
	default:
	    break;
	}

	// Scanning to the tail also discards any bytes of a known command that the case above did not
	// read.
	readBytes(RTQMessagePackage.WRAPPERTAIL_IN_BYTE);
	response.setHeaderField(RTQCSResponse.REV_TIME, new Long(System
		.currentTimeMillis()));

	return response;
    }

    /**
     * Skips input until the given byte sequence has been read.
     */
    private void readBytes(final byte[] expected) throws EOFException,
	    IOException {
	byte b = 0;
	int loc = 0;
	boolean ok = false;

	while (!ok) {
	    b = readByte();
	    // loc counts the marker bytes matched so far, and on a mismatch only the first marker byte
	    // is rechecked. For marker [$MH] and input [[$MH], the second [ sets loc back to 1, and
	    // the final ] brings loc to 5.
	    if (b == expected[loc]) {
		loc++;
	    } else if (b == expected[0]) {
		loc = 1;
	    } else {
		loc = 0;
	    }

	    if (loc >= expected.length) {
		ok = true;
	    }
	}
    }

    /**
     * Reads exactly size bytes and decodes them as UTF-8.
     */
    private String readResponseBody(final int size) throws IOException {
	// A size of zero skips the loop and yields an empty string.
	if (size < 0) {
	    throw new IOException("Invalid body size: " + size);
	}

	// The buffer is capped at 8192 bytes, so a 20000-byte body is read in calls of at most 8192,
	// 8192 and 3616 bytes.
	final int chunkSize = Math.min(size, 8192);
	final byte[] buf = new byte[chunkSize];
	final ByteArrayOutputStream body = new ByteArrayOutputStream(chunkSize);

	int bytesRemaining = size;
	int count = 0;

	while (bytesRemaining > 0) {
	    // read may return fewer bytes than asked for, so the loop repeats until bytesRemaining
	    // reaches zero or the stream ends with -1.
	    count = read(buf, 0, Math.min(buf.length, bytesRemaining));
	    if (count > 0) {
		body.write(buf, 0, count);
		bytesRemaining -= count;
	    }
	    if (count == -1) {
		throw new EOFException();
	    }
	}

	return new String(body.toByteArray(), "UTF-8");
    }
}
