/*
 * Builds a 28-byte command-686 request with magic at 16, timeout at 20 and sequence at 24.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class SyncRequest extends RequestPacket {
	private int timeout;
	private int magic;
	private int sequence;

	public SyncRequest() {
		this.command = 686;
	}

	/**
	 * Only value3 is kept, as sequence. timeout and magic are set to the fixed values 1000 and
	 * 20801 on every call.
	 */
	public final void configure(int value1, int value2, int value3) {
		this.timeout = 1000;
		this.magic = 20801;
		this.sequence = value3;
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		GameUtil.writeInt(this.magic, data, 16);
		GameUtil.writeInt(this.timeout, data, 20);
		GameUtil.writeInt(this.sequence, data, 24);
		return 28;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
