/*
 * Send-only request: setValue stores one int, serialize writes the header and then that int, and
 * parse always returns false.
 */
package app.net.message;

import app.res.GameUtil;
import protocol.EventPacket;

/**
 * Sent at game end to ask for the battle outcome, LeaderboardMessage (1031).
 */
public final class NotifyMessage extends EventPacket {
	private int value;

	public NotifyMessage() {
		this.command = 1030;
	}

	public final void setValue(int value) {
		this.value = value;
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		// The value goes right after the 16-byte header, so the packet is 20 bytes.
		GameUtil.writeInt(this.value, data, 16);
		return 20;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
