package app.net.account;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * Registration with a chosen nickname. The ints sit where FullLoginRequest puts them (mode at 16,
 * 20801 at 20, 1000 at 24, 162 at 28); the three strings follow in 16-byte fields.
 */
public final class ExtendedRegisterRequest extends RequestPacket {
	private byte[] label;
	private byte[] name;
	private byte[] password;
	private int mode;
	private int fid;
	private int produceId;
	private int version;

	public ExtendedRegisterRequest() {
		this.command = 567;
	}

	public final void initialize(String label, String name, String password, int mode, int fid,
			int produceId, int version) {
		this.label = GameUtil.toBytes(label);
		this.name = GameUtil.toBytes(name);
		this.password = GameUtil.toBytes(password);
		this.mode = mode;
		this.fid = fid;
		this.produceId = produceId;
		this.version = version;
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		GameUtil.writeInt(this.mode, data, 16);
		GameUtil.writeInt(this.produceId, data, 20);
		GameUtil.writeInt(this.fid, data, 24);
		GameUtil.writeInt(this.version, data, 28);
		// Fields 32..47, 48..63, 64..79; each copy is capped to its field.
		System.arraycopy(this.label, 0, data, 32, this.label.length > 16 ? 16 : this.label.length);
		System.arraycopy(this.name, 0, data, 48, this.name.length > 16 ? 16 : this.name.length);
		System.arraycopy(this.password, 0, data, 64, this.password.length > 16 ? 16 : this.password.length);
		return 80;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
