/*
 * Reads a command-646 reply: on exactly 28 bytes parse fills gold, gems and rank from the ints at
 * 16, 20 and 24; otherwise all three keep their old values.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class PlayerStatsReply extends RequestPacket {
	public int gold;
	public int  gems;
	public int rank;
	public PlayerStatsReply() {
		this.command = 646;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		if (data != null && data.length == 28) {
			this.gold = GameUtil.readInt(data, 16);
			this.gems = GameUtil.readInt(data, 20);
			this.rank = GameUtil.readInt(data, 24);
			return true;
		} else {
			return false;
		}
	}
}
