/*
 * Reads a 36-byte time reply for command 516 into two private longs, widening each 32-bit read to
 * its unsigned value.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class TimeResponse extends RequestPacket {

	public TimeResponse() {
		command = 516;
	}

	public final boolean parse(byte[] messageData) {
		if (messageData == null || messageData.length != 36)
			return false;
		else {
			// values are unsigned 32-bit
			timestamp = GameUtil.readInt(messageData, 20);
			if (timestamp < 0) {
				// Adding 2^32 turns a negative read such as -2 into 4294967294.
				timestamp = timestamp + 4294967296L;
			}
			expireTime = GameUtil.readInt(messageData, 20);
			if (expireTime < 0) {
				expireTime = expireTime + 4294967296L;
			}

			// The 8-byte string at 28-35 is decoded and discarded.
			GameUtil.bytesToString(messageData, 28, 8);

			return true;
		}
	}

	public final int serialize(byte[] messageData) {
		// Server Only
		return 0;
	}

	private long timestamp, expireTime;
}
