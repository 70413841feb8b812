package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class MonsterInfoResponse extends RequestPacket {
	public MonsterInfoResponse() {
		command = 631;
	}

	/**
	 * 60 bytes: result at 16, songId at 20, a 32-byte song name at 24-55, and roomIndex at 56,
	 * which ends the message.
	 */
	public final boolean parse(byte[] messageData) {
		if (messageData == null || messageData.length != 60)
			return false;

		result = GameUtil.readInt(messageData, 16);
		songId = GameUtil.readInt(messageData, 20);
		songName = GameUtil.bytesToString(messageData, 24, 32);
		roomIndex = GameUtil.readInt(messageData, 56); // roomIndex
		return true;
	}

	public final int serialize(byte[] messageData) {
		return 0;
	}

	public int result, songId, roomIndex;
	public String songName;
}
