package app.net.hall;

import protocol.HeaderPacket;

public final class ProbeReply extends HeaderPacket {
	public ProbeReply() {
		this.command = 6;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	/**
	 * Logout reply (the dispatcher prints HALL_PLAYERLOGOUT_RET). No field is read; like AckResponse (550) only the 20-byte length decides success.
	 */
	public final boolean parse(byte[] data) {
		return data != null && data.length == 20;
	}
}
