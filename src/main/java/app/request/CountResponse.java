/*
 * Receive-only reply: parse takes a 20-byte buffer and reads the result at offset 16, and
 * serialize returns 0 without writing.
 */
package app.request;

import app.res.GameUtil;
import protocol.NotifyPacket;

/**
 * Reply to NameRequest (793): the result code.
 */
public final class CountResponse extends NotifyPacket {
	public int result;

	public CountResponse() {
		this.command = 794;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		if (data != null && data.length == 20) {
			this.result = GameUtil.readInt(data, 16);
			return true;
		} else {
			return false;
		}
	}
}
