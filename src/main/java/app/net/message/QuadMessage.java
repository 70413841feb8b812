/*
 * Send-only beat report: setValues stores four ints, serialize lays them out after the header, and
 * parse always returns false.
 */
package app.net.message;

import app.res.GameUtil;
import protocol.EventPacket;

/**
 * Beat report in a battle; the opponent receives it as RangeMessage (1028).
 */
public final class QuadMessage extends EventPacket {
	private int score;
	private int noteCount;
	private int reverseResult;
	private int result;

	public QuadMessage() {
		this.command = 1027;
	}

	public final void setValues(int score, int noteCount, int reverseResult, int result) {
		this.score = score;
		this.noteCount = noteCount;
		this.reverseResult = reverseResult;
		this.result = result;
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		// The four ints sit at 16, 20, 24 and 28, so the packet is 16 + 4*4 = 32 bytes.
		GameUtil.writeInt(this.score, data, 16);
		GameUtil.writeInt(this.noteCount, data, 20);
		GameUtil.writeInt(this.reverseResult, data, 24);
		GameUtil.writeInt(this.result, data, 28);
		return 32;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
