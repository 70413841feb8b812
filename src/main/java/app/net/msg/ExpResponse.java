/*
 * Reads the experience value for command 538 from offset 16 of an exactly 20-byte message; null or
 * any other length is rejected.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class ExpResponse extends RequestPacket {
	public ExpResponse() {
		command = 538;
	}

	public final int serialize(byte[] messageData) {
		// Server Only
		return 0;
	}

	public final boolean parse(byte[] messageData) {
		if (messageData == null
				|| messageData.length != 20) {
			return false;
		}
		exp = GameUtil.readInt(messageData, 16);
		return true;
	}

	public int exp;
}
