/*
 * Stand-in for the outside library com.htisec.rtq.common, which no registry serves: only the
 * members that this project calls, written from its callers.
 */
package com.htisec.rtq.common.nio;

import java.io.IOException;

/**
 * Handed to RspHandler.onError when the server closes the connection.
 */
public class EndOfStreamException extends IOException {

	private static final long serialVersionUID = 1L;

	public EndOfStreamException() {
		super("End of stream");
	}
}
