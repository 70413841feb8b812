/*
 * Builds an outgoing request. initialize turns the strings into bytes with GameUtil.toBytes and
 * stores them with the ints, and serialize then lays everything into a fixed 148-byte buffer.
 * initialize must run before serialize, because a field left null makes System.arraycopy throw.
 * parse returns false.
 */
package protocol.packet;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * Login after the gateway check. The strings use the fields of CreateAccountRequest (657); the
 * gender and the three constants fill its unused 16..31.
 */
public final class FullLoginRequest extends RequestPacket {
	private byte[] nick;
	private byte[] password;
	private byte[] area;
	private byte[] mood;
	private byte[] phone;
	private int gender;
	private int produceId;
	private int fid;
	private int version;

	public FullLoginRequest() {
		// serialize writes this command at offset 12.
		this.command = 531;
	}

	public final void initialize(String nick, String password, int gender, String area, String mood,
			int produceId, int fid, String phone, int version) {
		this.nick = GameUtil.toBytes(nick);
		this.password = GameUtil.toBytes(password);
		this.gender = gender;
		this.area = GameUtil.toBytes(area);
		this.mood = GameUtil.toBytes(mood);
		this.produceId = produceId;
		this.fid = fid;
		this.phone = GameUtil.toBytes(phone);
		this.version = version;
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		GameUtil.writeInt(this.gender, data, 16);
		GameUtil.writeInt(this.produceId, data, 20);
		GameUtil.writeInt(this.fid, data, 24);
		GameUtil.writeInt(this.version, data, 28);
		// Fields 32..47, 48..63, 64..79, 80..111, 112..147; each copy is capped to its field.
		System.arraycopy(this.nick, 0, data, 32, this.nick.length > 16 ? 16 : this.nick.length);
		System.arraycopy(this.password, 0, data, 48, this.password.length > 16 ? 16 : this.password.length);
		System.arraycopy(this.area, 0, data, 64, this.area.length > 16 ? 16 : this.area.length);
		// A longer mood is cut to 32 bytes, so a 40-byte mood fills 80..111. A shorter string
		// leaves the rest of its field as data held before.
		System.arraycopy(this.mood, 0, data, 80, this.mood.length > 32 ? 32 : this.mood.length);
		System.arraycopy(this.phone, 0, data, 112, this.phone.length > 36 ? 36 : this.phone.length);
		// 148 is where the phone field ends: 112 + 36.
		return 148;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
