package app.net.msg;

import protocol.RequestPacket;

public final class SessionReply extends RequestPacket {
	public SessionReply() {
		command = 627;
	}

	/**
	 * No payload is read; like AckResponse only the 20-byte length decides success.
	 */
	public final boolean parse(byte[] messageData) {
		return messageData != null && messageData.length == 20;
	}

	public final int serialize(byte[] messageData) {
		return 0;
	}
}
