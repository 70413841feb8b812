/*
 * Reads a command-700 reply: parse needs exactly 20 bytes and takes balance from the int at 16; on
 * any other length balance keeps its old value.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class BalanceReply extends RequestPacket {
	public int balance;

	public BalanceReply() {
		this.command = 700;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		if (data != null && data.length == 20) {
			this.balance = GameUtil.readInt(data, 16);
			return true;
		} else {
			return false;
		}
	}
}
