package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class ItemSellRequest extends RequestPacket {

	public ItemSellRequest() {
		command = 526;
	}

	public final void setKeyCount(int n) {
		keyCount = n;
	}

	public final boolean parse(byte[] messageData) {
		// Server Only
		return false;
	}

	/**
	 * The key count goes at offset 16 after the header; the returned 20 is the full length.
	 */
	public final int serialize(byte[] messageData) {
		GameUtil.writeInt(type, messageData, 0);
		GameUtil.writeInt(command, messageData, 12);
		GameUtil.writeInt(keyCount, messageData, 16);
		return 20;
	}

	private int keyCount;
}
