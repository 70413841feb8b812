package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class MoveRequest extends RequestPacket {

	public MoveRequest() {
		command = 697;
	}

	/**
	 * songId is written at 16, action at 20, and a type of 0 at 24, making 28 bytes.
	 */
	public final int serialize(byte[] messageData) {
		int type = 0;
		GameUtil.writeInt(this.type, messageData, 0);
		GameUtil.writeInt(command, messageData, 12);
		GameUtil.writeInt(songId, messageData, 16);
		GameUtil.writeInt(action, messageData, 20);
		GameUtil.writeInt(type, messageData, 24);
		return 28;
	}

	public final boolean parse(byte[] messageData) {
		// server only
		return false;
	}

	/**
	 * Stores the song and the action (0 asks for its link, 1 deletes it) that serialize writes at
	 * offsets 16 and 20.
	 */
	public final void setSong(int songId, int action) {
		this.songId = songId;
		this.action = action;
	}

	private int songId, action;
}
