/*
 * Builds a 36-byte command-581 request with flag at 16 and the public payload bytes at 20.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class TokenRequest extends RequestPacket {
	public int flag;
	public byte[] payload;

	public TokenRequest() {
		this.command = 581;
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		GameUtil.writeInt(this.flag, data, 16);
		// payload must be set before serialize, and it is copied unclipped into the 16-byte slot.
		System.arraycopy(this.payload, 0, data, 20, this.payload.length);
		return 36;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
