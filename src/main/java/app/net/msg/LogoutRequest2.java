/*
 * Sends command 593 as a bare 16-byte header, with type at 0 and command at 12; parse returns
 * false.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class LogoutRequest2 extends RequestPacket {
	public LogoutRequest2() {
		command = 593;
	}

	public final int serialize(byte[] messageData) {
		GameUtil.writeInt(type, messageData, 0);
		GameUtil.writeInt(command, messageData, 12);
		return 16;
	}

	public final boolean parse(byte[] messageData) {
		return false;
	}
}
