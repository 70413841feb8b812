/*
 * Builds a 44-byte command-541 request: configure stores three ints and turns the key string into
 * bytes, and serialize lays them out after the header.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class LoginRequest3 extends RequestPacket {
	public static int instanceCount = 0;
	private int mode;
	private int slot;
	private String key;
	private byte[] keyBytes;
	private int level;

	public LoginRequest3() {
		this.key = "asdf";
		this.command = 541;
	}

	/**
	 * Parameter slot goes to 16, code becomes mode at 20, and flag becomes level at 40.
	 */
	public final void configure(int slot, int code, int flag) {
		this.slot = slot;
		this.mode = code;
		this.level = flag;
		this.keyBytes = GameUtil.toBytes(this.key);
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		GameUtil.writeInt(this.slot, data, 16);
		GameUtil.writeInt(this.mode, data, 20);
		// The key bytes go unclipped into the 16 bytes from 24, which end where level begins at
		// 40.
		System.arraycopy(this.keyBytes, 0, data, 24, this.keyBytes.length);
		GameUtil.writeInt(this.level, data, 40);
		return 44;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
