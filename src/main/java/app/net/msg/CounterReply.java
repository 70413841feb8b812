/*
 * Reads a command-582 reply: exactly 20 bytes sets score from the int at 16; any other length
 * returns false and leaves score unchanged.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class CounterReply extends RequestPacket {
	public int score;

	public CounterReply() {
		this.command = 582;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		if (data != null && data.length == 20) {
			this.score = GameUtil.readInt(data, 16);
			return true;
		} else {
			return false;
		}
	}
}
