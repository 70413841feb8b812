/*
 * Reads the status for command 635 from offset 16 of an exactly 20-byte message; null or any other
 * length gives false.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class StatusResponse extends RequestPacket {

	public StatusResponse() {
		command = 635;
	}

	public final boolean parse(byte[] messageData) {
		if (messageData == null || messageData.length != 20) {
			return false;
		}
		status = GameUtil.readInt(messageData, 16);
		return true;
	}

	public final int serialize(byte[] messageData) {
		// Client Only
		return 0;
	}

	public int status;
}
