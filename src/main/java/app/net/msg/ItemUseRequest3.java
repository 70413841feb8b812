/*
 * Builds the 20-byte command-519 request carrying roomIndex at 16. roomIndex is public and starts
 * at 0, so it can be set directly before serialize.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class ItemUseRequest3 extends RequestPacket {
	public int roomIndex = 0;

	public ItemUseRequest3() {
		this.command = 519;
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		GameUtil.writeInt(this.roomIndex, data, 16);
		return 20;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
