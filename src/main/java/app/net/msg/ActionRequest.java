/*
 * Builds a 28-byte command-621 request: reset stores three ints, and serialize writes type at 0,
 * command at 12, then the three ints at 16, 20 and 24.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class ActionRequest extends RequestPacket {
	private int target;
	private int mode;
	private int progress;

	public ActionRequest() {
		this.command = 621;
	}

	/**
	 * The arguments map out of order: id becomes mode, written first at 16, and param becomes
	 * target at 20.
	 */
	public final void reset(int id, int param, int flag) {
		this.mode = id;
		this.target = param;
		this.progress = flag;
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		GameUtil.writeInt(this.mode, data, 16);
		GameUtil.writeInt(this.target, data, 20);
		GameUtil.writeInt(this.progress, data, 24);
		return 28;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
