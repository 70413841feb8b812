package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class ExchangeRequest extends RequestPacket {
	public ExchangeRequest() {
		command = 636;
	}

	/**
	 * The item id goes at 16 and the count at 20, after the header, making 24 bytes in total.
	 */
	public final int serialize(byte[] messageData) {
		GameUtil.writeInt(type, messageData, 0);
		GameUtil.writeInt(command, messageData, 12);
		GameUtil.writeInt(itemId, messageData, 16);
		GameUtil.writeInt(count, messageData, 20);
		return 24;
	}

	public final boolean parse(byte[] messageData) {
		// Server only
		return false;
	}

	/**
	 * Stores the item id and count that serialize writes.
	 */
	public final void setCredentials(int id, int c) {
		this.itemId = id;
		this.count = c;
	}

	private int itemId, count;
}
