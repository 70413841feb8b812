/*
 * Reads a 276-byte profile for command 601: the user id at 16, then a 128-byte nickname at 20-147
 * and a 128-byte signature at 148-275.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class ProfileResponse extends RequestPacket {
	public ProfileResponse() {
		command = 601;
	}

	public final int serialize(byte[] messageData) {
		// Client Only
		return 0;
	}

	public final boolean parse(byte[] messageData) {
		if (messageData == null || messageData.length != 276) {
			return false;
		}
		userId = GameUtil.readInt(messageData, 16);
		int index = 20;
		nickname = GameUtil.bytesToString(messageData, index, 128);
		index = index + 128;
		signature = GameUtil.bytesToString(messageData, index, 128);
		return true;
	}

	public int userId;
	public String nickname, signature;
}
