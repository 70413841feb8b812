package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 设备信息请求 (558)
 */
public final class DeviceInfoRequest extends RequestPacket {

    private byte[] message;
    private byte[] recipient;
    private byte[] sender;

    public DeviceInfoRequest() {
        command = 558;
    }

    public final void setMessage(String message, String recipient, String sender) {
        this.message = GameUtil.toBytes(message);
        this.recipient = GameUtil.toBytes(recipient);
        this.sender = GameUtil.toBytes(sender);
    }

    public final boolean parse(byte[] data) {
        return false;
    }

    /**
     * Fields go at 24, 88 and 104, and bytes 16..23 are not written. Lengths are copied uncapped,
     * so the message must fit 64 bytes and the recipient and sender 16 each.
     */
    public final int serialize(byte[] data) {
        GameUtil.writeInt(type, data, 0);
        GameUtil.writeInt(command, data, 12);
        System.arraycopy(message, 0, data, 24, message.length);
        System.arraycopy(recipient, 0, data, 88, recipient.length);
        System.arraycopy(sender, 0, data, 104, sender.length);
        return 120;
    }
}
