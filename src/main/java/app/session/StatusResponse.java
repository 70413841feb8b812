/*
 * Receive-only reply: parse takes exactly 24 bytes, with status at offset 16 and code at 20, and
 * serialize returns 0.
 */
package app.session;

import app.res.GameUtil;
import protocol.ReplyPacket;

/**
 * Point-balance answer to KeyRequest (2053): status (0 = done), code = the balance.
 */
public final class StatusResponse extends ReplyPacket {
	public int status;
	public int code;

	public StatusResponse() {
		this.command = 2054;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		// Other lengths return false, so a caller must check the result before reading status or
		// code.
		if (data != null && data.length == 24) {
			this.status = GameUtil.readInt(data, 16);
			this.code = GameUtil.readInt(data, 20);
			return true;
		} else {
			return false;
		}
	}
}
