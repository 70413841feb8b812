/*
 * Checks a 484-byte player record for command 691 and keeps only the id at offset 16.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class PlayerInfoResponse extends RequestPacket {
	
	public PlayerInfoResponse() {
		command = 691;
	}

	public final int serialize(byte[] messageData) {
		// Client Only
		return 0;
	}

	public final boolean parse(byte[] messageData) {
		if (messageData == null || messageData.length != 484) {
			return false;
		}
		this.playerId = GameUtil.readInt(messageData, 16);
		int index = 24;
		// These four strings, at 24-279, 280-311, 312-439 and 440-471, are decoded and discarded.
		GameUtil.bytesToString(messageData, index, 256);
		index = index + 256;
		GameUtil.bytesToString(messageData, index, 32);
		index = index + 32;
		GameUtil.bytesToString(messageData, index, 128);
		index = index + 128;
		GameUtil.bytesToString(messageData, index, 32);
		return true;
	}

	public int playerId;
}
