/*
 * Reads a 516-byte command-687 reply, keeping result from the int at 16 and description from the
 * 32-byte string at 472. Any other length leaves both fields unchanged.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class ServerListReply extends RequestPacket {
	public int result;
	public String description;

	public ServerListReply() {
		this.command = 687;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		if (data != null && data.length == 516) {
			this.result = GameUtil.readInt(data, 16);
			GameUtil.bytesToString(data, 20, 256);
			GameUtil.bytesToString(data, 276, 32);
			GameUtil.bytesToString(data, 308, 128);
			GameUtil.bytesToString(data, 436, 32);
			this.description = GameUtil.bytesToString(data, 472, 32);
			return true;
		} else {
			return false;
		}
	}
}
