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
 *   偏移 16: 16字节=账号
 *   偏移 32: 16字节=密码
 *   偏移 48: 32字节=Token3
 *   偏移 80: 4字节=Platform
 *   总共 92 字节
 */
public final class LoginRequest extends RequestPacket {

    private byte[] account;
    private byte[] password;
    private byte[] token3;
    private int platform;

    public LoginRequest() {
        command = 616;
    }

    /**
     * Each string is converted once here. serialize needs this called first, or the byte arrays
     * are null.
     */
    public final void setCredentials(String id, String pwd, String tk, int platform) {
        this.account = GameUtil.toBytes(id);
        this.password = GameUtil.toBytes(pwd);
        this.token3 = GameUtil.toBytes(tk);
        this.platform = platform;
    }

    public final boolean parse(byte[] data) {
        return false;
    }

    public final int serialize(byte[] data) {
        GameUtil.writeInt(type, data, 0);
        GameUtil.writeInt(command, data, 12);
        System.arraycopy(account, 0, data, 16, account.length > 16 ? 16 : account.length);
        // The account and the password are capped to their 16-byte fields and the token to 32, so
        // none runs into the next field.
        System.arraycopy(password, 0, data, 32, password.length > 16 ? 16 : password.length);
        System.arraycopy(token3, 0, data, 48, token3.length > 32 ? 32 : token3.length);
        GameUtil.writeInt(platform, data, 80);
        // Returns the documented 92. Platform ends at 84, and bytes after that are not written
        // here.
        return 92;
    }
}
