package app.net.message;

import app.res.GameUtil;
import protocol.EventPacket;

/**
 * Opponent's beat report (the relayed QuadMessage): the grade (3 = miss) and the score.
 */
public final class RangeMessage extends EventPacket {
	public int grade;
	public int score;

	public RangeMessage() {
		this.command = 1028;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		if (data != null && data.length == 24) {
			this.grade = GameUtil.readInt(data, 16);
			this.score = GameUtil.readInt(data, 20);
			return true;
		} else {
			return false;
		}
	}
}
