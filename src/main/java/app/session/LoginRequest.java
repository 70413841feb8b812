package app.session;

import app.res.GameUtil;
import protocol.ReplyPacket;

/**
 * Recharge-record query, one page; the answer is ServerList (2056).
 */
public final class LoginRequest extends ReplyPacket {
	private int page;
	private byte[] from;
	private byte[] to;
	private int timeIndex;

	public LoginRequest() {
		// One below its reply 2056: a request and its reply pair up as N and N+1.
		this.command = 2055;
	}

	public final void init(int page, String from, String to, int timeIndex) {
		this.page = page;
		this.from = GameUtil.toBytes(from);
		this.to = GameUtil.toBytes(to);
		this.timeIndex = timeIndex;
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		GameUtil.writeInt(this.page, data, 16);
		// Dates such as "20090101" fit the 16-byte fields 20..35 and 36..51; copies are capped.
		System.arraycopy(this.from, 0, data, 20, this.from.length > 16 ? 16 : this.from.length);
		System.arraycopy(this.to, 0, data, 36, this.to.length > 16 ? 16 : this.to.length);
		GameUtil.writeInt(this.timeIndex, data, 52);
		return 56;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
