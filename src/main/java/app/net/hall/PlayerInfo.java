package app.net.hall;

import protocol.HeaderPacket;

public final class PlayerInfo extends HeaderPacket {
	public PlayerInfo() {
		this.command = 38;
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
