package app.request;

import app.res.GameUtil;
import protocol.NotifyPacket;

/**
 * Reply to SendMessageRequest (789): code is the result, text the player name it concerns.
 */
public final class ChatInfoResponse extends NotifyPacket {
	public int code;
	public String text;

	public ChatInfoResponse() {
		this.command = 790;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		// code at 16, a 16-byte name at 20 (like TitleReply's 36 bytes).
		if (data != null && data.length == 36) {
			this.code = GameUtil.readInt(data, 16);
			this.text = GameUtil.bytesToString(data, 20, 16);
			return true;
		} else {
			return false;
		}
	}
}
