/*
 * Reads a 96-byte command-654 reply: playerId at 16, a 64-byte name at 20, then three ints at 84,
 * 88 and 92.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class ShopReply extends RequestPacket {
	public int playerId;
	public String playerName;
	public int guildId;
	public int gold;
	public int crystals;

	public ShopReply() {
		this.command = 654;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		if (data != null && data.length == 96) {
			this.playerId = GameUtil.readInt(data, 16);
			this.playerName = GameUtil.bytesToString(data, 20, 64);
			// gold comes before guildId on the wire, the reverse of the field order.
			this.gold = GameUtil.readInt(data, 84);
			this.guildId = GameUtil.readInt(data, 88);
			this.crystals = GameUtil.readInt(data, 92);
			return true;
		} else {
			return false;
		}
	}
}
