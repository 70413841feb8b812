/*
 * Reads a command-611 reply: on exactly 28 bytes parse fills hp, mp and exp from the ints at 16,
 * 20 and 24; otherwise all three keep their old values.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class InventoryReply extends RequestPacket {
	public int  hp;
	public int mp;
	public int exp;

	public InventoryReply() {
		this.command = 611;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		if (data != null && data.length == 28) {
			this.hp = GameUtil.readInt(data, 16);
			this.mp = GameUtil.readInt(data, 20);
			this.exp = GameUtil.readInt(data, 24);
			return true;
		} else {
			return false;
		}
	}
}
