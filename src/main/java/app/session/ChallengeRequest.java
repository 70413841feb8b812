package app.session;

import app.res.GameUtil;
import protocol.ReplyPacket;

/**
 * Consumption-record query, one page; the answer is GroupList (2058). Same layout as
 * LoginRequest (2055) plus typeIndex at 56.
 */
public final class ChallengeRequest extends ReplyPacket {
	private int page;
	private byte[] from;
	private byte[] to;
	private int timeIndex;
	private int typeIndex;

	public ChallengeRequest() {
		// One below its reply 2058: a request and its reply pair up as N and N+1.
		this.command = 2057;
	}

	public final void init(int page, String from, String to, int timeIndex, int typeIndex) {
		this.page = page;
		this.from = GameUtil.toBytes(from);
		this.to = GameUtil.toBytes(to);
		this.timeIndex = timeIndex;
		this.typeIndex = typeIndex;
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		GameUtil.writeInt(this.page, data, 16);
		System.arraycopy(this.from, 0, data, 20, this.from.length > 16 ? 16 : this.from.length);
		System.arraycopy(this.to, 0, data, 36, this.to.length > 16 ? 16 : this.to.length);
		GameUtil.writeInt(this.timeIndex, data, 52);
		GameUtil.writeInt(this.typeIndex, data, 56);
		return 60;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
