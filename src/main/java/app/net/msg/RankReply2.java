package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

/**
 * Reply to HeartbeatRequest2 (522): rank is the result code (0 = set).
 */
public final class RankReply2 extends RequestPacket {
	public int rank;

	public RankReply2() {
		this.command = 523;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		// Header plus rank at 16, like the one-int replies (LevelResult, ExpResponse).
		if (data != null && data.length == 20) {
			this.rank = GameUtil.readInt(data, 16);
			return true;
		} else {
			return false;
		}
	}
}
