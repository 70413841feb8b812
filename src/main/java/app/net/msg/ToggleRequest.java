package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class ToggleRequest extends RequestPacket {

	public ToggleRequest() {
		command = 537;
	}

	public final boolean parse(byte[] messageData) {
		// Server Only
		return false;
	}

	public final void setEnabled(int bool) {
		enabled = bool;
	}

	/**
	 * enabled is 0 until setEnabled runs, and its argument after that. It is written at offset 16
	 * for 20 bytes.
	 */
	public final int serialize(byte[] messageData) {
		GameUtil.writeInt(type, messageData, 0);
		GameUtil.writeInt(command, messageData, 12);
		GameUtil.writeInt(this.enabled, messageData, 16);
		return 20;
	}

	private int enabled;
}
