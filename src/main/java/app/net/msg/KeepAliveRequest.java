/*
 * Builds a 16-byte message with type at 0 and command 595 at 12 and no body. parse always returns
 * false.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 保活请求
 */
public final class KeepAliveRequest extends RequestPacket {

    public KeepAliveRequest() {
        command = 595;
    }

    public final boolean parse(byte[] data) {
        return false;
    }

    public final int serialize(byte[] data) {
        GameUtil.writeInt(type, data, 0);
        GameUtil.writeInt(command, data, 12);
        return 16;
    }
}
