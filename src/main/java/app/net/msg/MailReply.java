/*
 * Reads a command-677 reply: parse needs exactly 24 bytes but keeps only the int at 16, as amount.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class MailReply extends RequestPacket {
	public int amount;

	public MailReply() {
		this.command = 677;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		if (data != null && data.length == 24) {
			this.amount = GameUtil.readInt(data, 16);
			return true;
		} else {
			return false;
		}
	}
}
