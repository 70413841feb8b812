/*
 * Builds a 16-byte message with type at 0 and command 528 at 12, leaving bytes 4..11 unwritten and
 * carrying no body. parse always returns false.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 空请求包（仅命令字，不携带数据）
 */
public final class EmptyRequest extends RequestPacket {

    public EmptyRequest() {
        command = 528;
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
