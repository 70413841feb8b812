package app.net.hall;

import protocol.HeaderPacket;

public final class ConfirmReply extends HeaderPacket {
	public ConfirmReply() {
		this.command = 8;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	/**
	 * Connected notice (the dispatcher prints it). No field is read; like AckResponse (550) only the 20-byte length decides success.
	 */
	public final boolean parse(byte[] data) {
		return data != null && data.length == 20;
	}
}
