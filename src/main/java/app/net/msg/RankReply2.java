package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

/**
 * Reply to HeartbeatRequest2 (522): the result code (0 = set).
 */
public final class RankReply2 extends RequestPacket {
	public int result;

	public RankReply2() {
		this.command = 523;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		// Header plus result at 16, like the one-int replies (LevelResult, ExpResponse).
		if (data != null && data.length == 20) {
			this.result = GameUtil.readInt(data, 16);
			return true;
		} else {
			return false;
		}
	}
}
