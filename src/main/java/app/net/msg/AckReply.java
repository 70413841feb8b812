/*
 * Accepts a command-529 reply by length alone: parse succeeds only on exactly 32 bytes and stores
 * nothing.
 */
package app.net.msg;

import protocol.RequestPacket;

public final class AckReply extends RequestPacket {
	public AckReply() {
		this.command = 529;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		return data != null && data.length == 32;
	}
}
