/*
 * Sends command 590 as a 16-byte header only, with type at 0 and command at 12; parse returns
 * false.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class QuitRequest extends RequestPacket {

	public QuitRequest() {
		command = 590;
	}

	public final int serialize(byte[] messageData) {
		GameUtil.writeInt(type, messageData, 0);
		GameUtil.writeInt(command, messageData, 12);
		return 16;
	}

	public final boolean parse(byte[] messageData) {
		// Server only
		return false;
	}
}
