/*
 * Encodes an RTQRequest as a framed package: the head marker, the int command code taken from the
 * COMMAND_TYPE header, that command's fields in a fixed order, and then the tail marker. Each
 * field value comes from the request's header through a typed cast, and the stream is flushed
 * after every package.
 */
package com.belnenia.rtq.client.tcp;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A class represents a message package output stream
 */
public class RTQMsgPackageOutputStream extends DataOutputStream {

    public RTQMsgPackageOutputStream(final OutputStream out) {
	super(out);
    }

    /**
     * Writes the request as a wrapped message package according to its
     * command type and flushes the stream.
     */
    public synchronized void writeMsgPackage(final RTQRequest req)
	    throws IOException {

	// writeMsgPackage is synchronized, so two threads calling it cannot interleave the bytes of
	// their packages.
	final int commandType = intValue(req, RTQCSResponse.COMMAND_TYPE);

	switch (commandType) {
	case RTQMessagePackage.ALIVE_CHECK:
	    super.write(RTQMessagePackage.WRAPPERHEAD_IN_BYTE);
	    super.writeInt(commandType);

	    super.write(RTQMessagePackage.WRAPPERTAIL_IN_BYTE);
	    break;
	case RTQMessagePackage.LOGON_REQUEST:
	    super.write(RTQMessagePackage.WRAPPERHEAD_IN_BYTE);
	    super.writeInt(commandType);

	    super.writeByte(byteValue(req, RTQCSResponse.SOURCE_TYPE));
	    // USERNAME and PASSWORD go out through writeUTF as a two-byte length followed by modified
	    // UTF-8 bytes.
	    super.writeUTF(stringValue(req, "USERNAME"));
	    super.writeUTF(stringValue(req, "PASSWORD"));
	    super.writeInt(intValue(req, "USER_TYPE"));

	    super.write(RTQMessagePackage.WRAPPERTAIL_IN_BYTE);
	    break;
	case RTQMessagePackage.SUBSCRIPTION_REQUEST:
	    super.write(RTQMessagePackage.WRAPPERHEAD_IN_BYTE);
	    super.writeInt(commandType);

	    super.writeByte(byteValue(req, RTQCSResponse.SOURCE_TYPE));
	    super.writeByte(byteValue(req, "ACTION"));
	    // The request string itself carries the subscription content, after the source and action
	    // bytes.
	    super.writeUTF(req.getRequest());

	    super.write(RTQMessagePackage.WRAPPERTAIL_IN_BYTE);
	    break;
	case RTQMessagePackage.LOGOUT_REQUEST:
	    super.write(RTQMessagePackage.WRAPPERHEAD_IN_BYTE);
	    super.writeInt(commandType);

	    super.writeByte(byteValue(req, RTQCSResponse.SOURCE_TYPE));

	    super.write(RTQMessagePackage.WRAPPERTAIL_IN_BYTE);
	    break;

	case RTQMessagePackage.MSG_TIME_CHECK:
	    super.write(RTQMessagePackage.WRAPPERHEAD_IN_BYTE);
	    super.writeInt(commandType);

	    super.writeLong(longValue(req, "TIME"));

	    super.write(RTQMessagePackage.WRAPPERTAIL_IN_BYTE);
	    break;
	// Any other code writes nothing, but the flush below still runs.
	default:
	    break;
	}

	flush();
    }

    private int intValue(final RTQRequest req, final Object key) {
	// A missing header entry makes this throw NullPointerException, and a value of another type
	// throws ClassCastException; the long and byte helpers behave the same way.
	return ((Integer) req.getHeaderField(key)).intValue();
    }

    private long longValue(final RTQRequest req, final Object key) {
	return ((Long) req.getHeaderField(key)).longValue();
    }

    private byte byteValue(final RTQRequest req, final Object key) {
	return ((Byte) req.getHeaderField(key)).byteValue();
    }

    private String stringValue(final RTQRequest req, final Object key) {
	return (String) req.getHeaderField(key);
    }
}
