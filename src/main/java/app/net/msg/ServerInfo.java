/*
 * Decodes the 180-byte server info reply, command 703. It reads three ints at 16, 20 and 24, then
 * strings of 128, 8 and 16 bytes at 28, 156 and 164, the last ending exactly at 180. Any other
 * length fails.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 服务器信息响应（固定180字节）
 */
public final class ServerInfo extends RequestPacket {

    public int code;
    public int version;
    public int flags;
    public String serverName;
    public String region;
    public String sessionKey;

    public ServerInfo() {
        command = 703;
    }

    public final boolean parse(byte[] data) {
        if (data == null || data.length != 180) {
            return false;
        }
        code = GameUtil.readInt(data, 16);
        version = GameUtil.readInt(data, 20);
        flags = GameUtil.readInt(data, 24);
        serverName = GameUtil.bytesToString(data, 28, 128);
        region = GameUtil.bytesToString(data, 156, 8);
        sessionKey = GameUtil.bytesToString(data, 164, 16);
        return true;
    }

    public final int serialize(byte[] data) {
        return 0;
    }
}
