/*
 * Reads a command-520 reply. result starts at 2 and is replaced by the int at 16 only when parse
 * gets exactly 20 bytes.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class VersionReply2 extends RequestPacket {
	public int result = 2;

	public VersionReply2() {
		this.command = 520;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		if (data != null && data.length == 20) {
			this.result = GameUtil.readInt(data, 16);
			return true;
		} else {
			return false;
		}
	}
}
