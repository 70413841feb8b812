package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class RegisterRequest extends RequestPacket {

	public RegisterRequest() {
		command = 543;
	}

	/**
	 * setCredentials must run first. The account goes at 16 and the password at 80, and the
	 * returned 96 counts 16 password bytes; each is cut to its field.
	 */
	public final int serialize(byte[] messageData) {
		GameUtil.writeInt(type, messageData, 0);
		GameUtil.writeInt(command, messageData, 12);
		System.arraycopy(this.account, 0, messageData, 16,
				this.account.length > 64 ? 64 : this.account.length);
		System.arraycopy(this.password, 0, messageData, 80,
				this.password.length > 16 ? 16 : this.password.length);
		return 96;
	}

	public final boolean parse(byte[] messageData) {
		// Server Only
		return false;
	}

	public final void setCredentials(String auth, String session) {
		this.account = GameUtil.toBytes(auth);
		this.password = GameUtil
				.toBytes(session);
	}

	private byte[] account;
	private byte[] password;

}
