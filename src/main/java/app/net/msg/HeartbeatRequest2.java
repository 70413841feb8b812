/*
 * Send-only request carrying one token: setToken stores it, serialize writes the header and the
 * token at offset 16 for 20 bytes, and parse always returns false.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class HeartbeatRequest2 extends RequestPacket {
	private int token;

	public HeartbeatRequest2() {
		this.command = 522;
	}

	public final void setToken(int token) {
		this.token = token;
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		GameUtil.writeInt(this.token, data, 16);
		return 20;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
