/*
 * Reads the guild reply for command 585, which must be exactly 36 bytes: a 16-byte name at 16-31
 * and the id at 32.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class GuildInfoResponse extends RequestPacket {

	public GuildInfoResponse() {
		command = 585;
	}

	public final int serialize(byte[] messageData) {
		// Client Only
		return 0;
	}

	public final boolean parse(byte[] messageData) {
		if (messageData == null || messageData.length != 36) {
			return false;
		}
		guildName = GameUtil.bytesToString(messageData, 16, 16); // name
		guildId = GameUtil.readInt(messageData, 32); // id

		return true;
	}

	public int guildId;
	public String guildName;

}
