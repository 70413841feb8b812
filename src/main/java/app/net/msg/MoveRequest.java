package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class MoveRequest extends RequestPacket {

	public MoveRequest() {
		command = 697;
	}

	/**
	 * posX is written at 16, posY at 20, and a type of 0 at 24, making 28 bytes.
	 */
	public final int serialize(byte[] messageData) {
		int type = 0;
		GameUtil.writeInt(this.type, messageData, 0);
		GameUtil.writeInt(command, messageData, 12);
		GameUtil.writeInt(posX, messageData, 16);
		GameUtil.writeInt(posY, messageData, 20);
		GameUtil.writeInt(type, messageData, 24);
		return 28;
	}

	public final boolean parse(byte[] messageData) {
		// server only
		return false;
	}

	/**
	 * Stores the position that serialize writes at offsets 16 and 20.
	 */
	public final void setCredentials(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

	private int posX, posY;
}
