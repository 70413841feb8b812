package app.session;

import app.res.GameUtil;
import protocol.ReplyPacket;

/**
 * Recharge request (billing module 7); the result comes back as ScoreResponse (2050).
 */
public final class TokenRequest extends ReplyPacket {
	private int amount;

	public TokenRequest() {
		// Command unknown: 2049 is unused and pairs with 2050 (request N -> reply N+1).
		this.command = 2049;
	}

	public final void init(int amount) {
		this.amount = amount;
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		GameUtil.writeInt(this.amount, data, 16);
		return 20;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
