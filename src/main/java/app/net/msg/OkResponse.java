/*
 * Accepts the command 562 reply when it is exactly 20 bytes, reading no fields; serialize writes
 * nothing and returns 0.
 */
package app.net.msg;

import protocol.RequestPacket;

public final class OkResponse extends RequestPacket {
	public OkResponse() {
		command = 562;
	}

	public final boolean parse(byte[] messageData) {
		if (messageData == null || messageData.length != 20)
			return false;
		else
			return true;
	}

	@Override
	public final int serialize(byte[] messageData) {
		// Client Only
		return 0;
	}
}
