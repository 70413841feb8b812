package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 选择角色请求 (535)
 */
public final class SelectRoleRequest extends RequestPacket {

    private int locked;

    public SelectRoleRequest() {
        command = 535;
    }

    public final void setLocked(int locked) {
        this.locked = locked;
    }

    public final boolean parse(byte[] data) {
        return false;
    }

    /**
     * The lock flag (0 open, 1 locked) is at 16, right after the header. The message is 20 bytes.
     */
    public final int serialize(byte[] data) {
        GameUtil.writeInt(type, data, 0);
        GameUtil.writeInt(command, data, 12);
        GameUtil.writeInt(locked, data, 16);
        return 20;
    }
}
