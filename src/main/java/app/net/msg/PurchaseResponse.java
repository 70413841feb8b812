/*
 * Reads the 32-byte purchase reply for command 705: code at 16, amount at 24 and balance at 28,
 * leaving bytes 20-23 unread.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class PurchaseResponse extends RequestPacket {
	public PurchaseResponse() {
		command = 705;
	}

	public final int serialize(byte[] messageData) {
		// server only
		return 0;
	}

	public final boolean parse(byte[] messageData) {
		if (messageData == null
				|| messageData.length != 32) {
			// A wrong length is printed before rejection; null is rejected without output.
			if (messageData != null) {
				System.out.println(messageData.length + "messageData.length");
			}
			return false;
		}
		this.code = GameUtil.readInt(messageData, 16);
		this.amount = GameUtil.readInt(messageData, 24);
		this.balance = GameUtil.readInt(messageData, 28);
		return true;
	}

	public int code, amount, balance;
}
