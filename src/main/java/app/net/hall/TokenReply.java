package app.net.hall;

import protocol.HeaderPacket;

public final class TokenReply extends HeaderPacket {
	public TokenReply() {
		this.command = 74;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	/**
	 * No field is read; like AckResponse (550) only the 20-byte length decides success.
	 */
	public final boolean parse(byte[] data) {
		return data != null && data.length == 20;
	}
}
