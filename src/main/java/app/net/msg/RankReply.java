/*
 * Reads a command-598 reply: parse needs exactly 28 bytes and keeps only the int at 16, as rank.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class RankReply extends RequestPacket {
	public int rank;

	public RankReply() {
		this.command = 598;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		if (data != null && data.length == 28) {
			this.rank = GameUtil.readInt(data, 16);
			return true;
		} else {
			return false;
		}
	}
}
