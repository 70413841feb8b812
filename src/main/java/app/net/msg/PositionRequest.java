/*
 * Builds the 24-byte position message, command 655, with x at 16 and y at 20 after the header.
 * setPosition sets both. parse always returns false.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 位置请求
 * 发送位置X/Y坐标
 */
public final class PositionRequest extends RequestPacket {

    private int posX;
    private int posY = 0;

    public PositionRequest() {
        command = 655;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final boolean parse(byte[] data) {
        return false;
    }

    public final int serialize(byte[] data) {
        GameUtil.writeInt(type, data, 0);
        GameUtil.writeInt(command, data, 12);
        GameUtil.writeInt(posX, data, 16);
        GameUtil.writeInt(posY, data, 20);
        return 24;
    }
}
