/*
 * Writes the command 573 ping as type at 0 and command at 12, returning 16; parse returns false.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class PingRequest extends RequestPacket {

	public PingRequest() {
		command = 573;
	}

	public final int serialize(byte[] messageData) {
		// header only, no body
		GameUtil.writeInt(type, messageData, 0);
		GameUtil.writeInt(command, messageData, 12);
		return 16;
	}

	public final boolean parse(byte[] messageData) {
		// Server only
		return false;
	}
}
