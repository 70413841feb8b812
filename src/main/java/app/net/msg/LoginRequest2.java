package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class LoginRequest2 extends RequestPacket {

	public LoginRequest2() {
		command = 565;
	}

	public final boolean parse(byte[] messageData) {
		// Server Only
		return false;
	}

	public final void setCredentials(String auth, String session) {
		this.account = GameUtil.toBytes(auth);
		this.password = GameUtil.toBytes(session);
	}

	/**
	 * The account bytes start at 16 and the password at 80, for 100 bytes. setCredentials must run
	 * first, or arraycopy throws on the null arrays.
	 */
	public final int serialize(byte[] messageData) {
		GameUtil.writeInt(type, messageData, 0);
		GameUtil.writeInt(command, messageData, 12);
		System.arraycopy(this.account, 0, messageData, 16, this.account.length);
		System.arraycopy(this.password, 0, messageData, 80, this.password.length);
		return 100;
	}

	private byte[] account, password;
}
