package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class ExchangeRequest extends RequestPacket {
	public ExchangeRequest() {
		command = 636;
	}

	/**
	 * The kind goes at 16 and the item id at 20, after the header, making 24 bytes in total.
	 */
	public final int serialize(byte[] messageData) {
		GameUtil.writeInt(type, messageData, 0);
		GameUtil.writeInt(command, messageData, 12);
		GameUtil.writeInt(kind, messageData, 16);
		GameUtil.writeInt(itemId, messageData, 20);
		return 24;
	}

	public final boolean parse(byte[] messageData) {
		// Server only
		return false;
	}

	/**
	 * Stores the kind (0 clothes, 1 prop) and item id that serialize writes.
	 */
	public final void setItem(int kind, int itemId) {
		this.kind = kind;
		this.itemId = itemId;
	}

	private int kind, itemId;
}
