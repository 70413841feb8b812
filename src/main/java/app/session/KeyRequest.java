package app.session;

import app.res.GameUtil;
import protocol.ReplyPacket;

/**
 * Point-balance query; the answer is StatusResponse (2054).
 */
public final class KeyRequest extends ReplyPacket {
	public KeyRequest() {
		// One below its reply 2054: a request and its reply pair up as N and N+1.
		this.command = 2053;
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		return 16;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
