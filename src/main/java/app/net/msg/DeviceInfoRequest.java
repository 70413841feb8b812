package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

/**
 * 设备信息请求 (558)
 */
public final class DeviceInfoRequest extends RequestPacket {

    private byte[] deviceId;
    private byte[] deviceModel;
    private byte[] deviceOs;

    public DeviceInfoRequest() {
        command = 558;
    }

    public final void setDeviceInfo(String id, String model, String os) {
        deviceId = GameUtil.toBytes(id);
        deviceModel = GameUtil.toBytes(model);
        deviceOs = GameUtil.toBytes(os);
    }

    public final boolean parse(byte[] data) {
        return false;
    }

    /**
     * Fields go at 24, 88 and 104, and bytes 16..23 are not written. Lengths are copied uncapped,
     * so id must fit 64 bytes and model and os 16 each.
     */
    public final int serialize(byte[] data) {
        GameUtil.writeInt(type, data, 0);
        GameUtil.writeInt(command, data, 12);
        System.arraycopy(deviceId, 0, data, 24, deviceId.length);
        System.arraycopy(deviceModel, 0, data, 88, deviceModel.length);
        System.arraycopy(deviceOs, 0, data, 104, deviceOs.length);
        return 120;
    }
}
