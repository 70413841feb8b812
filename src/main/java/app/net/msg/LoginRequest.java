package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 登录请求 (616)
 *
 * 数据分布:
 *   偏移 0:  4字节=type
 *   偏移 4:  8字节空
 *   偏移 12: 4字节=command(616)
 *   偏移 16: 16字节=昵称
 *   偏移 32: 16字节=地区
 *   偏移 48: 32字节=心情
 *   偏移 80: 4字节=性别
 *   总共 92 字节
 */
public final class LoginRequest extends RequestPacket {

    private byte[] nick;
    private byte[] area;
    private byte[] mood;
    private int gender;

    public LoginRequest() {
        command = 616;
    }

    /**
     * Each string is converted once here. serialize needs this called first, or the byte arrays
     * are null.
     */
    public final void setProfile(String nick, String area, String mood, int gender) {
        this.nick = GameUtil.toBytes(nick);
        this.area = GameUtil.toBytes(area);
        this.mood = GameUtil.toBytes(mood);
        this.gender = gender;
    }

    public final boolean parse(byte[] data) {
        return false;
    }

    public final int serialize(byte[] data) {
        GameUtil.writeInt(type, data, 0);
        GameUtil.writeInt(command, data, 12);
        System.arraycopy(nick, 0, data, 16, nick.length > 16 ? 16 : nick.length);
        // The nickname and the area are capped to their 16-byte fields and the mood to 32, so
        // none runs into the next field.
        System.arraycopy(area, 0, data, 32, area.length > 16 ? 16 : area.length);
        System.arraycopy(mood, 0, data, 48, mood.length > 32 ? 32 : mood.length);
        GameUtil.writeInt(gender, data, 80);
        // Returns the documented 92. Gender ends at 84, and bytes after that are not written
        // here.
        return 92;
    }
}
