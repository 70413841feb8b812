/*
 * Builds a 92-byte command-513 request from the account strings set by setAccount, the token, and
 * four fixed ints at 76 to 88. setAccount must run before serialize.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class HandshakeRequest extends RequestPacket {
	private long token;
	private byte[] name;
	private byte[] password;

	public HandshakeRequest() {
		this.command = 513;
	}

	public final void setToken(long token) {
		this.token = token;
	}

	/**
	 * 登录帐号: nickname s@16[16] and password s@32[16], the fields the reply 514 echoes at 20 and 36.
	 */
	public final void setAccount(String name, String password) {
		this.name = GameUtil.toBytes(name);
		this.password = GameUtil.toBytes(password);
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		// Clips name and password to 16 bytes each, so neither runs into the field after it.
		System.arraycopy(this.name, 0, data, 16, this.name.length > 16 ? 16 : this.name.length);
		System.arraycopy(this.password, 0, data, 32, this.password.length > 16 ? 16 : this.password.length);
		// Only the low 32 bits of the long token are sent.
		GameUtil.writeInt((int)this.token, data, 72);
		GameUtil.writeInt(162, data, 76);
		GameUtil.writeInt(20801, data, 80);
		GameUtil.writeInt(1000, data, 84);
		GameUtil.writeInt(2, data, 88);
		return 92;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
