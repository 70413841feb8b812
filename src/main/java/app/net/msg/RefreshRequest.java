/*
 * Builds a 16-byte message with type at 0 and command 606 at 12 and no body. parse always returns
 * false.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 刷新请求（仅命令字）
 */
public final class RefreshRequest extends RequestPacket {

    public RefreshRequest() {
        command = 606;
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
