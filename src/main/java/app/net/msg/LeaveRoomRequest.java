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
	 * The prop id goes at offset 16 after the 16-byte header, which gives the returned length of
	 * 20.
	 */
	public final int serialize(byte[] messageData) {
		GameUtil.writeInt(type, messageData, 0);
		GameUtil.writeInt(command, messageData, 12);
		GameUtil.writeInt(propId, messageData, 16);
		return 20;
	}

	public final void setPropId(int propId) {
		this.propId = propId;
	}

	private int propId;

}
