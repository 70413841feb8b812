package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 选择角色请求 (535)
 */
public final class SelectRoleRequest extends RequestPacket {

    private int roleId;

    public SelectRoleRequest() {
        command = 535;
    }

    public final void setRoleId(int slot1) {
        this.roleId = slot1;
    }

    public final boolean parse(byte[] data) {
        return false;
    }

    /**
     * The role ID is at 16, right after the header. The message is 20 bytes.
     */
    public final int serialize(byte[] data) {
        GameUtil.writeInt(type, data, 0);
        GameUtil.writeInt(command, data, 12);
        GameUtil.writeInt(roleId, data, 16);
        return 20;
    }
}
