/*
 * Builds the 16-byte command-570 request, a bare header with type at 0 and command at 12.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class LogoutRequest3 extends RequestPacket {
	public LogoutRequest3() {
		this.command = 570;
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		return 16;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
