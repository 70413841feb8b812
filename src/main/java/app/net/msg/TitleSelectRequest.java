package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class TitleSelectRequest extends RequestPacket {

	public TitleSelectRequest() {
		command = 667;
	}

	/**
	 * The page goes at offset 16 after the 16-byte header, making 20 bytes in total.
	 */
	public final int serialize(byte[] messageData) {
		GameUtil.writeInt(type, messageData, 0);
		GameUtil.writeInt(command, messageData, 12);
		GameUtil.writeInt(page, messageData, 16);
		return 20;
	}

	public final boolean parse(byte[] messageData) {
		// Server only
		return false;
	}

	public final void setPage(int page) {
		this.page = page;
	}

	private int page;
}
