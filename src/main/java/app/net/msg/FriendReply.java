/*
 * Reads a command-571 reply: exactly 20 bytes sets friendCount from the int at 16; other lengths
 * return false and change nothing.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class FriendReply extends RequestPacket {
	public int friendCount;

	public FriendReply() {
		this.command = 571;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		if (data != null && data.length == 20) {
			this.friendCount = GameUtil.readInt(data, 16);
			return true;
		} else {
			return false;
		}
	}
}
