package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 登出/会话通知
 */
public final class LogoutRequest extends RequestPacket {

    public int page = 0;

    public LogoutRequest() {
        command = 554;
    }

    public final boolean parse(byte[] data) {
        return false;
    }

    public final int serialize(byte[] data) {
        GameUtil.writeInt(type, data, 0);
        GameUtil.writeInt(command, data, 12);
        // page is public and defaults to 0. Set it before serialize. The message is 20 bytes.
        GameUtil.writeInt(page, data, 16);
        return 20;
    }
}
