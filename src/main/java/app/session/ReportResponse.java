/*
 * Receive-only reply: parse takes exactly 28 bytes, the header plus three ints at 16, 20 and 24,
 * and serialize writes nothing.
 */
package app.session;

import app.res.GameUtil;
import protocol.ReplyPacket;

/**
 * Prop-purchase result: status (0 = done), total = points spent, count = points left.
 */
public final class ReportResponse extends ReplyPacket {
	public int status;
	public int total;
	public int count;

	public ReportResponse() {
		this.command = 2052;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		// Any other length fails and leaves all three fields as they were.
		if (data != null && data.length == 28) {
			this.status = GameUtil.readInt(data, 16);
			this.total = GameUtil.readInt(data, 20);
			this.count = GameUtil.readInt(data, 24);
			return true;
		} else {
			return false;
		}
	}
}
