/*
 * Receive-only packet: parse takes exactly 20 bytes and reads reverseCount at offset 16, and
 * serialize writes nothing.
 */
package app.net.message;

import app.res.GameUtil;
import protocol.EventPacket;

/**
 * Opponent's reversed-note count for the next round (GameScene).
 */
public final class StatusMessage extends EventPacket {
	public int reverseCount;

	public StatusMessage() {
		this.command = 1029;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		// Null or any other length returns false and keeps the old count.
		if (data != null && data.length == 20) {
			this.reverseCount = GameUtil.readInt(data, 16);
			return true;
		} else {
			return false;
		}
	}
}
