/*
 * Receive-only reply: parse accepts a 24-byte buffer, reading status at 16 and rank at 20, and
 * serialize writes nothing.
 */
package app.session;

import app.res.GameUtil;
import protocol.ReplyPacket;

/**
 * Recharge result: status (0 = done), rank = the new point balance.
 */
public final class ScoreResponse extends ReplyPacket {
	public int status;
	public int rank;

	public ScoreResponse() {
		this.command = 2050;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		// Null or a wrong length returns false without touching the fields.
		if (data != null && data.length == 24) {
			this.status = GameUtil.readInt(data, 16);
			this.rank = GameUtil.readInt(data, 20);
			return true;
		} else {
			return false;
		}
	}
}
