/*
 * Reads a command-658 reply: exactly 20 bytes sets level from the int at 16; any other length
 * returns false.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class LevelUpReply extends RequestPacket {
	public int level;

	public LevelUpReply() {
		this.command = 658;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		if (data != null && data.length == 20) {
			this.level = GameUtil.readInt(data, 16);
			return true;
		} else {
			return false;
		}
	}
}
