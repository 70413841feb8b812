/*
 * Reads the level for command 633 from offset 16 of an exactly 20-byte message, rejecting null or
 * any other length.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class LevelResponse extends RequestPacket {
	public LevelResponse() {
		command = 633;
	}

	public final int serialize(byte[] messageData) {
		// server only
		return 0;
	}

	public final boolean parse(byte[] messageData) {
		if (messageData == null
				|| messageData.length != 20) {
			return false;
		}
		level = GameUtil.readInt(messageData, 16);
		return true;
	}

	public int level;
}
