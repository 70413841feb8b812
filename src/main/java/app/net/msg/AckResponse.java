/*
 * Recognises the command 550 reply by length alone: parse accepts exactly 20 bytes and reads
 * nothing, and serialize writes nothing.
 */
package app.net.msg;

import protocol.RequestPacket;

public final class AckResponse extends RequestPacket {
	public AckResponse() {
		command = 550;
	}

	public final boolean parse(byte[] messageData) {
		if (messageData == null || messageData.length != 20)
			return false;
		else
			return true;
	}

	@Override
	public final int serialize(byte[] messageData) {
		// Server Only
		return 0;
	}
}
