/*
 * Reads a command-552 reply: parse needs exactly 28 bytes but reads only the int at 16, into slot.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class GiftReply extends RequestPacket {
	public int slot;

	public GiftReply() {
		this.command = 552;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		if (data != null && data.length == 28) {
			this.slot = GameUtil.readInt(data, 16);
			return true;
		} else {
			return false;
		}
	}
}
