/*
 * Reads a command-675 reply: exactly 32 bytes yields name decoded from the 16 bytes at 16; other
 * lengths leave name unchanged.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class NameReply2 extends RequestPacket {
	public String name;

	public NameReply2() {
		this.command = 675;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		if (data != null && data.length == 32) {
			this.name = GameUtil.bytesToString(data, 16, 16);
			return true;
		} else {
			return false;
		}
	}
}
