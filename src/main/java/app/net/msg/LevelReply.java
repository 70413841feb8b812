/*
 * Reads a command-534 reply: exactly 24 bytes yields roomIndex from the int at 16 and found from
 * the int at 20; other lengths change nothing.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class LevelReply extends RequestPacket {
	public int roomIndex;
	public int found;

	public LevelReply() {
		this.command = 534;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		if (data != null && data.length == 24) {
			this.roomIndex = GameUtil.readInt(data, 16);
			this.found = GameUtil.readInt(data, 20);
			return true;
		} else {
			return false;
		}
	}
}
