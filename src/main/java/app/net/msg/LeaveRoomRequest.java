package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class LeaveRoomRequest extends RequestPacket {

	public LeaveRoomRequest() {
		command = 704;
	}

	public final boolean parse(byte[] messageData) {
		// Server only
		return false;
	}

	/**
	 * The room id goes at offset 16 after the 16-byte header, which gives the returned length of
	 * 20.
	 */
	public final int serialize(byte[] messageData) {
		GameUtil.writeInt(type, messageData, 0);
		GameUtil.writeInt(command, messageData, 12);
		GameUtil.writeInt(roomId, messageData, 16);
		return 20;
	}

	public final void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	private int roomId;

}
