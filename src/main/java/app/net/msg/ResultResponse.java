/*
 * Reads the result code for command 566 from offset 16 of a message that must be exactly 20 bytes
 * long.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class ResultResponse extends RequestPacket {
	public ResultResponse() {
		command = 566;
	}

	public final boolean parse(byte[] messageData) {
		if (messageData == null || messageData.length != 20) {
			return false;
		}
		result = GameUtil.readInt(messageData, 16);
		return true;
	}

	public final int serialize(byte[] messageData) {
		// server only
		return 0;
	}

	public int result;
}
