/*
 * Sends command 630 with roomIndex, a public field defaulting to 0, written at 16 after the header
 * for a 20-byte message.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class GiftRequest extends RequestPacket {

	public GiftRequest() {
		command = 630;
	}

	public final int serialize(byte[] messageData) {
		GameUtil.writeInt(type, messageData, 0);
		GameUtil.writeInt(command, messageData, 12);
		GameUtil.writeInt(roomIndex, messageData, 16);
		return 20;
	}

	public final boolean parse(byte[] messageData) {
		// Server only
		return false;
	}

	public int roomIndex = 0;
}
