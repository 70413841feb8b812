package app.net.message;

import app.res.GameUtil;
import protocol.EventPacket;

/**
 * Opponent's beat report (the relayed QuadMessage): low is the grade (3 = miss), high the score.
 */
public final class RangeMessage extends EventPacket {
	public int low;
	public int high;

	public RangeMessage() {
		this.command = 1028;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		if (data != null && data.length == 24) {
			this.low = GameUtil.readInt(data, 16);
			this.high = GameUtil.readInt(data, 20);
			return true;
		} else {
			return false;
		}
	}
}
