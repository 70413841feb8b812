package app.net.message;

import protocol.EventPacket;

public final class PongMessage extends EventPacket {
	public PongMessage() {
		this.command = 1026;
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
