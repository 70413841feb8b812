/*
 * Builds a 44-byte command-645 request with an int id at 16 and the device code bytes in the
 * 24-byte slot from 20.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;
import midlet.Dance;

public final class AuthRequest2 extends RequestPacket {
	private int propId;
	private byte[] key;

	public AuthRequest2() {
		this.key = new byte[24];
		this.command = 645;
	}

	/**
	 * Reads Dance.deviceCodeA at call time, so the packet picks up a later change only if this
	 * runs again; serialize copies it unclipped, so it must fit 24 bytes.
	 */
	public final void setPropId(int propId) {
		this.propId = propId;
		this.key = GameUtil.toBytes(Dance.deviceCodeA);
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		GameUtil.writeInt(this.propId, data, 16);
		System.arraycopy(this.key, 0, data, 20, this.key.length);
		return 44;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
